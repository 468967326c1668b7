/*
 * Exercises the runner app's location handling under Robolectric: GPS fixes fed through the shadow
 * LocationManager, the alarm that resends the location, the order screen's send-location button,
 * and push messages handled by the GCM listener service. Most tests first call main(), which signs
 * db3 in with the shift on and runs LocationServiceTime. fix() then feeds that service. Assertions
 * read what the app leaves in the default SharedPreferences, the location singleton, the shown
 * notifications and the test server's collections. All fields share one application and preference
 * store, and time moves on one second per fix so each simulated fix is newer than the one before.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.nordavex.gcm.MyGcmListenerService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Starts at the wall clock when the test object is made; fix() adds 1000 ms before each fix,
     * so the first fix is stamped start + 1000 and every later one is strictly newer.
     */
    private long time = System.currentTimeMillis();

    /** The seed's runner db3 (Available) on the main screen with his shift on, his phone at 80 % battery;
     *  LocationServiceTime, which the main screen starts, runs. */
    private MainActivity main() throws Exception {
        // The battery state is set before the screen is built, so the screen's start-up already
        // sees the charged phone.
        charged();
        MainActivity main = mainScreen("db3");
        // LocationServiceTime is only run once the bar reads Turn Off Shift, so the service starts
        // against an active shift.
        waitFor(() -> ((UnlockBar) main.findViewById(R.id.unlock)).getText().equals("Turn Off Shift"));
        service(LocationServiceTime.class);
        return main;
    }

    /** Runs the service the app started (the last start of that class). */
    private <T extends Service> void service(Class<T> type) {
        Intent found = null;
        // Keeps overwriting found, so when the class was started more than once the last start's
        // intent wins.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(type.getName())) found = started;
        }
        // Fails with the service's simple name when the app never started that class.
        assertTrue(type.getSimpleName() + " not started", found != null);
        // Builds the service from the app's own intent and delivers one start command (flags 0,
        // start id 1), which Robolectric does not do by itself.
        Robolectric.buildService(type, found).create().startCommand(0, 1);
    }

    /** The phone's GPS finds the runner at lat, lng. */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A fixed 10 m accuracy on every fix means only position and time differ from one fix to
        // the next.
        location.setAccuracy(10);
        location.setTime(time += 1000);
        // simulateLocation hands the fix to the registered listeners; idling the main looper then
        // runs whatever they posted, so the fix's effects are visible when fix() returns.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fixes at lat, lng until LocationServiceTime, which judges a fix against the last four, takes them as good. */
    private void goodFixes(double lat, double lng) {
        for (int i = 0; i < 4; i++) fix(lat, lng);
    }

    private static boolean toasted(String text) {
        // Checks only the latest toast, so an earlier matching toast stops counting once another
        // one is shown.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The order screen the runner is on once the hub assigns him ord4. */
    private Activity orderScreen() throws Exception {
        // Assigning on the test server pushes the order to the runner; next() is used to obtain
        // the screen the app opens in response.
        server.orders.assign("ord4", "db3");
        return next();
    }

    private Notification notification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null when nothing is shown, which the first test relies on, and otherwise only
        // the first notification.
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void theTimeServiceKeepsGoodFixesMarksFarOnesFaultyAndSoundsTheHooter() throws Exception {
        main();
        // Marks the location as just sent, so the good fixes below raise no notification; a later
        // step backdates this value to trigger one.
        prefs.edit().putLong("lastLocationSentAt", new Date().getTime()).commit();
        goodFixes(28.4650, 77.0450);
        assertEquals(28.465, LocationSingleton.getInstance().getmSingletonLocation().getLatitude(), 1e-9);
        // The latitude is stored as the raw long bits of the double, so it is read back with
        // longBitsToDouble; the default of 0 bits would decode to 0.0 and fail.
        assertEquals(28.465, Double.longBitsToDouble(prefs.getLong("locationLatitude", 0)), 1e-9);
        assertFalse(prefs.getBoolean("faultyLocation", true));
        assertEquals(null, notification());
        // A jump of 0.02 degrees north, about 2.2 km, is flagged faulty, and the singleton keeps
        // the last good latitude.
        fix(28.4850, 77.0450);
        assertTrue(prefs.getBoolean("faultyLocation", false));
        assertEquals(28.465, LocationSingleton.getInstance().getmSingletonLocation().getLatitude(), 1e-9);
        // Backdates the last send by 11 × 60000 = 660000 ms; the next fix back at the good spot
        // then brings up the shift-off notification and the vibration.
        prefs.edit().putLong("lastLocationSentAt", new Date().getTime() - 11 * 60000).commit();
        fix(28.4650, 77.0450);
        assertEquals("Nordavex - SHIFT OFF", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating()); // after the sound started
    }

    @Test
    public void theTimeServiceOnceStoppedTakesNoMoreFixes() throws Exception {
        // The service is started directly rather than through the main screen; after its start-up
        // work runs on the looper, destroy() stops it, and the four fixes that follow must store
        // no latitude.
        ServiceController<LocationServiceTime> timeService = Robolectric.buildService(LocationServiceTime.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        timeService.destroy();
        goodFixes(28.4700, 77.0500);
        assertFalse(prefs.contains("locationLatitude"));
    }

    @Test
    public void whileTheShiftIsOnAFixThatMovedIsSentWithTheServersCounter() throws Exception {
        // Set before main() so the option is already on when the app signs in.
        server.setOption("send_location_offline", "1");
        main();
        // Runs LocationService as well; it is the one whose sends land on db3's server record.
        service(LocationService.class);
        JSONObject db3 = server.collection("deliveryBoyUsers").get("db3");
        fix(28.4700, 77.0500);
        // Polls the live db3 object until the server has updated its counter and, with it,
        // current_ltd.
        until(() -> db3.optInt("location_counter") == 13);
        assertEquals(28.47, db3.getDouble("current_ltd"), 1e-9);
        // A fix about 0.23 degrees from the first is outside the delivery area, and the send is
        // answered with the outside-area toast.
        fix(28.7041, 77.1025);
        until(() -> toasted("You are outside the delivery area, please contact hub!"));
    }

    @Test
    public void theAlarmSendsTheLocationEveryTimerTimeUntilCancelled() throws Exception {
        MainActivity main = main();
        goodFixes(28.4700, 77.0500);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Waits for the repeating alarm with a 60000 ms (one minute) interval, then fires it by
        // hand instead of waiting a minute.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm().getIntervalMs() == 60000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        until(() -> server.collection("deliveryBoyUsers").get("db3").optInt("location_counter") == 13);
        // Cancelling through the main screen's receiver must clear every scheduled alarm.
        main.alarmReceiver.cancelAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A second cancel, on a new receiver with nothing scheduled, must not throw.
        new AlarmReceiver().cancelAlarm();
    }

    @Test
    public void sendLocationOnAnOrderScreenSubmitsIt() throws Exception {
        main();
        goodFixes(28.4700, 77.0500);
        orderScreen().findViewById(R.id.sendLocation).performClick();
        until(() -> toasted("Location submitted successfully"));
        assertEquals(13, server.collection("deliveryBoyUsers").get("db3").getInt("location_counter"));
    }

    @Test
    public void sendLocationWithoutAGoodFixOrOutsideTheGridTellsTheRunner() throws Exception {
        main();
        goodFixes(28.4700, 77.0500);
        Activity order = orderScreen();
        // One far fix after the good ones makes the location faulty, so the refusal toast is
        // already there right after the click, with no waiting.
        fix(28.4900, 77.0500);
        order.findViewById(R.id.sendLocation).performClick();
        assertTrue(toasted("We do not have your accurate location, please try again or contact HUB!"));
        // Four fixes at the far spot become good, so this time the refusal comes from the area
        // check.
        goodFixes(28.7041, 77.1025);
        order.findViewById(R.id.sendLocation).performClick();
        until(() -> toasted("You are outside the delivery area, please contact hub!"));
        // The latest dialog must be closed once the answer has come back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendLocationWithTheServerDownGivesUpAndTellsTheRunner() throws Exception {
        main();
        goodFixes(28.4700, 77.0500);
        Activity order = orderScreen();
        // With the server stopped the send cannot complete, and the app reports that it gave up.
        server.stop();
        order.findViewById(R.id.sendLocation).performClick();
        until(() -> toasted("Unable to reach our servers, please check your internet or contact HUB!"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewOrderWithoutAGoodFixTellsTheRunner() throws Exception {
        main();
        // No fixes were fed in this test, so the new order arrives without a good location.
        server.orders.assign("ord4", "db3");
        until(() -> toasted("We do not have your accurate location, please try again or contact HUB!"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMainScreenSendsTheGcmHeartbeats() throws Exception {
        main();
        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast sent so far; both heartbeat actions must be among
        // them.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) actions.add(sent.getAction());
        assertTrue(actions.contains("com.google.android.intent.action.GTALK_HEARTBEAT"));
        assertTrue(actions.contains("com.google.android.intent.action.MCS_HEARTBEAT"));
    }

    /** The hub's push reaches the phone; returns the text of the notification it shows, which opens Splash. */
    private String push(String gcm) {
        // The push arrives as a start command carrying the sender in from and the JSON payload in
        // the gcm extra.
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("from", "hub").putExtra("gcm", gcm)).create().startCommand(0, 1);
        Notification shown = notification();
        // Each push's notification must open Splash through its content intent.
        assertEquals(Splash.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushMessagesShowNotificationsAndAnAssignedOrderFetchesTheOrdersAgain() throws Exception {
        main();
        assertEquals("Your order has been cancelled", push("{\"status\":\"cancelled\"}"));
        assertEquals("Your shift has been turned off", push("{\"status\":\"online\"}"));
        server.collection("deliveryBoyUsers").get("db3").put("current_status", "Busy"); // not published yet
        // This push has to make the app fetch again; that fetch is the only way Busy can reach
        // dbStatusOnServer.
        assertEquals("An order has been assigned to you", push("{\"delivery_id\":\"D1004\"}"));
        waitFor(() -> "Busy".equals(prefs.getString("dbStatusOnServer", "")));
        assertEquals("Reach the store by 5 pm", push("{\"message\":\"Reach the store by 5 pm\"}"));
    }
}
