/*
 * Drives sign-in from Splash through Login and the OTP screen to the main screen, using
 * Robolectric and the test server: number checks, server refusals, OTP checks, the rider
 * agreement, the OTP push and the courier-partner flag. The @Before method resets static fields,
 * which outlive a single test in the same JVM. The helpers chain: loginScreen opens Splash and
 * follows it to Login, otpScreen types a number and follows on to OtpC, and next fills in and
 * submits an OTP.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordavex.gcm.MyGcmListenerService;
import com.nordavex.gcm.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private SharedPreferences prefs;

    @Before
    public void freshInstall() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Every test starts with no device id and the chat hidden; tests that need a device id set
        // their own.
        RegistrationIntentService.gcm_device_id = null;
        Splash.show_chat = "no";
    }

    /** Opens the app on the Login screen. */
    private static Login loginScreen() throws Exception {
        // setup() runs Splash through its lifecycle; follow() is used to obtain the activity it
        // starts, and the cast fails if that is not Login.
        Robolectric.buildActivity(Splash.class).setup();
        return (Login) follow();
    }

    private static void typeAndLogin(Login login, String number) {
        ((EditText) login.findViewById(R.id.loginNumber)).setText(number);
        login.findViewById(R.id.login).performClick();
    }

    private static OtpC otpScreen(String number) throws Exception {
        typeAndLogin(loginScreen(), number);
        return (OtpC) follow();
    }

    private static void next(OtpC otp, String text) {
        ((EditText) otp.findViewById(R.id.otp)).setText(text);
        otp.findViewById(R.id.next).performClick();
    }

    private static MainActivity assertTurnOnShift(OtpC otp) throws Exception {
        // Waits for the OTP screen to finish before taking the activity it started.
        until(otp::isFinishing);
        MainActivity main = (MainActivity) follow();
        assertEquals("Turn On Shift", ((UnlockBar) main.findViewById(R.id.unlock)).getText());
        // The static shift flag is still false right after sign-in; the shift is only turned on
        // later by sliding the bar.
        assertFalse(MainActivity.isShiftActive);
        return main;
    }

    @Test
    public void aRunnersNumberStoresHisDetailsAndOpensTheOtpScreen() throws Exception {
        Login login = loginScreen();
        EditText number = (EditText) login.findViewById(R.id.loginNumber);
        // An empty number and a 5-digit one are refused with field errors, read back from the same
        // EditText each time.
        typeAndLogin(login, "");
        assertEquals("Please enter your mobile number", number.getError().toString());
        typeAndLogin(login, "98765");
        assertEquals("Number must be of 10 digits", number.getError().toString());
        typeAndLogin(login, "9876500001");
        assertEquals(OtpC.class, follow().getClass());
        // Only the accepted 10-digit number stores the runner's id, number and earnings, all as
        // strings.
        assertEquals("db1", prefs.getString("deliveryBoy_id", ""));
        assertEquals("9876500001", prefs.getString("deliveryBoy_num", ""));
        assertEquals("1250.50", prefs.getString("total_earned", ""));
    }

    @Test
    public void theServerRefusesUnknownInactiveOnlineAndOtherDeviceRunners() throws Exception {
        Login login = loginScreen();
        // Set before typing, so every request below carries this device id; the last refusal is
        // the changed-device one.
        RegistrationIntentService.gcm_device_id = "gcm-another-phone";
        String[][] refusals = {{"9999999999", "This number is not registered with Nordavex"},
                {"9876500005", "You are currently INACTIVE on the system, please contact hub to Login"},
                {"9876500002", "Please contact HUB, you need to be OFFLINE to login into the app"},
                {"9876500006", "You have changed the device, please contact HUB for help"}};
        for (String[] refusal : refusals) {
            typeAndLogin(login, refusal[0]);
            // Each number must bring up its own refusal message before the next number is typed.
            answer(refusal[1]);
        }
        // None of the four refusals started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theOtpMadeAtLoginOpensTheMainScreenWhereTheShiftTurnsOnAndBindsThePushToken() throws Exception {
        // A good fix is fed before sign-in, so the main screen already has a location.
        goodFix(28.46, 77.03);
        OtpC otp = otpScreen("9876500001");
        // Two digits fail the local length check and produce a toast.
        next(otp, "12");
        assertEquals("Please enter a 4-digit OTP", ShadowToast.getTextOfLatestToast());
        String made = server.login.otp("db1");
        // Adds one to the server's OTP modulo 10000 and pads it to four digits, so the code always
        // differs from the real one: 0042 becomes 0043, 9999 becomes 0000.
        next(otp, String.format("%04d", (Integer.parseInt(made) + 1) % 10000));
        until(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        next(otp, made);
        MainActivity main = assertTurnOnShift(otp);
        // the options Splash read before Login show the chat
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat).getVisibility());
        // The Chat entry sits at index 3 of the drawer list.
        assertEquals("Chat", ((ListView) main.findViewById(R.id.drawerList)).getItemAtPosition(3));
        // The next service the app started after sign-in is the push-token registration.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // the first runner_data has him Online (his data usage is sent), and the shift turns on
        until(() -> server.collection("deliveryBoyUsers").get("db1").has("data_usage"));
        slide((UnlockBar) main.findViewById(R.id.unlock));
        until(() -> ((UnlockBar) main.findViewById(R.id.unlock)).getText().equals("Turn Off Shift"));
        server.shift.setStatus("db1", "Offline");
        // The registration service is run by hand while the runner is Offline on the server, ahead
        // of the second sign-in.
        Robolectric.buildIntentService(RegistrationIntentService.class).handleIntent();
        // the next sign-in sends the token, and its verified OTP binds it as the runner's device
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        typeAndLogin(again, "9876500001");
        otp = (OtpC) follow();
        next(otp, server.login.otp("db1"));
        until(otp::isFinishing);
        // After the second verified OTP, the server's device_id equals the static token the
        // registration left.
        assertEquals(RegistrationIntentService.gcm_device_id, server.collection("deliveryBoyUsers").get("db1").getString("device_id"));
    }

    @Test
    public void theRiderAgreementIsDeclinedOrAcceptedBeforeTheOtpIsVerified() throws Exception {
        RegistrationIntentService.gcm_device_id = "gcm-db6-phone";
        OtpC otp = otpScreen("9876500006");
        next(otp, server.login.otp("db6"));
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement.isShowing());
        // Declining closes the agreement without going on, so the OTP is entered again and the
        // agreement is shown anew.
        agreement.findViewById(R.id.decline).performClick();
        assertFalse(agreement.isShowing());
        next(otp, server.login.otp("db6"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.accept).performClick();
        assertTurnOnShift(otp);
        assertEquals("no", server.collection("deliveryBoyUsers").get("db6").getString("agreement_accept"));
    }

    @Test
    public void theOtpPushShowsTheOtpAndVerifiesItOnTheOpenOtpScreen() throws Exception {
        OtpC otp = otpScreen("9876500001");
        String made = server.login.otp("db1");
        // Delivers the test server's OTP push intent for db1 to the listener service.
        Robolectric.buildService(MyGcmListenerService.class, server.login.otpPush("db1")).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification text carries the code, and the same code is filled into the open OTP
        // field, which then verifies it without a tap.
        assertEquals("Your OTP to login is " + made, shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
        assertEquals(made, ((EditText) otp.findViewById(R.id.otp)).getText().toString());
        assertTurnOnShift(otp);
    }

    @Test
    public void aCourierPartnerGetsNoEarningSlip() throws Exception {
        // Starts with the slip on, so the assertion below shows that the courier-partner data
        // turned it off.
        Splash.showEarningSlip = "yes";
        RegistrationIntentService.gcm_device_id = "gcm-db6-phone";
        otpScreen("9876500006");
        // Waits until courier_partners 1 has been stored, and only then checks the static flag.
        waitFor(() -> prefs.getString("courier_partners", "").equals("1"));
        assertEquals("no", Splash.showEarningSlip);
    }
}
