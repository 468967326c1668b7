/*
 * Robolectric tests of the runner's main screen: turning the shift on and off with the unlock bar,
 * status changes from the server and hub, hub options landing in preferences, the drawer, and the
 * location, network and help actions. Each test opens a runner's main screen with a good fix, then
 * changes the inherited server either through its shift calls, which reach the app, or by writing
 * a collection silently, which the app sees only when it fetches again. The bar's label and the
 * action bar title stand for the app's view of the shift, and the server's current_status for the
 * truth.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bar labels differ in case: "Turn on shift" follows a slide or a shift-over popup, "Turn On
 * Shift" follows a status from the hub or a fetch, so waits must use the matching one.
 */
public class ShiftTest extends AppTestBase {

    // the runner signed in, with the good fix LocationServiceTime keeps, on the main screen Splash opens
    private MainActivity open(String runnerId) throws Exception {
        // open may be called more than once in a test, to start again with another runner or a
        // fresh screen.
        goodFix(28.46, 77.03);
        return mainScreen(runnerId);
    }

    private static UnlockBar bar(MainActivity main) {
        return (UnlockBar) main.findViewById(R.id.unlock);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // the message of the last dialog shown
    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string, not null, when no dialog was ever shown, so callers can use equals on
        // it directly.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private String status(String runnerId) {
        // optString gives an empty string if the runner has no current_status.
        return server.collection("deliveryBoyUsers").get(runnerId).optString("current_status");
    }

    // a silent change of the server's state: nobody is told
    private void silently(String runnerId, String status) throws Exception {
        // Only a later fetch, such as renew or pulling the list, shows the change in the app.
        server.collection("deliveryBoyUsers").get(runnerId).put("current_status", status);
    }

    // the runner slides his shift on and the options come; the status the server publishes may reach the app before
    // the call's answer, and the app then turns the shift on once more: the clock runs past that second call
    private static void shiftOn(MainActivity main) throws InterruptedException {
        slide(bar(main));
        // Presence of isClickable, not its value, marks that the options came back.
        until(() -> PreferenceManager.getDefaultSharedPreferences(main).contains("isClickable"));
        // Three seconds of SystemClock uptime past that point give the second shift-on call time
        // to finish before the caller goes on.
        long settled = SystemClock.uptimeMillis() + 3000;
        until(() -> SystemClock.uptimeMillis() > settled);
    }

    // the shift-over popup turns the shift off
    private void shiftTimeIsOver(MainActivity main, String runnerId) throws Exception {
        answer("OOPS!!! Your shift time is over.");
        // The bar goes to its off label while the server keeps the runner Online, not Offline, so
        // he stays signed in.
        until(() -> bar(main).getText().equals("Turn on shift"));
        assertEquals("Online", status(runnerId));
    }

    // the runner leaves the main screen and comes back to it
    private static void back(MainActivity main) {
        // Pause then resume through the instrumentation, then idling the main looper so work
        // posted on resume runs before the caller asserts.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a finger pulling the list down
    private static void pull(View view) {
        // All four events share one timestamp; the finger goes down at y 10 and moves to 400 in
        // two steps before lifting, far enough for the list's refresh to start.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void theMainScreenShowsTheRunnerHisShiftHoursAndAvailableDeliveries() throws Exception {
        goodFix(28.46, 77.03);
        signedIn("db2");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("total_earned").commit(); // none stored yet
        // The app starts from Splash here, so the sign-in state and the removed total_earned are
        // what it reads on the way to the main screen.
        Robolectric.buildActivity(Splash.class).setup();
        MainActivity main = (MainActivity) follow();
        // until keeps polling because the hours line fills in after the screen opens.
        until(() -> texts(main).contains("10h 00m left to earn ₹500 today"));
        assertEquals("Amit Singh (Gurgaon)", text(main, R.id.drawer_header));
        assertEquals("+91 9876500002", text(main, R.id.drawer_email));
        assertEquals("Ver: 1.0(1)", text(main, R.id.version));
        // The available list is found by its fragment tag, the same tag the drawer test waits for.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("available"));
    }

    @Test
    public void slidingTurnsTheShiftOn() throws Exception {
        MainActivity main = open("db2");
        // db2 starts with his shift off, unlike db3 in the next test.
        slide(bar(main));
        until(() -> bar(main).getText().equals("Turn Off Shift"));
        assertEquals("Available Deliveries", main.getActionBar().getTitle());
        assertEquals("Available", status("db2"));
        // The server stores the latitude sent with the shift-on, here the fix from open, within
        // 0.001.
        assertEquals(28.46, server.collection("deliveryBoyUsers").get("db2").getDouble("current_ltd"), 0.001);
        // The location service must be among the services the screen started.
        assertTrue(shadowOf(main).getAllStartedServices().stream().anyMatch(s -> s.getComponent().getClassName().equals(LocationService.class.getName())));
    }

    @Test
    public void slidingTurnsTheShiftOff() throws Exception {
        MainActivity main = open("db3");
        // db3 starts with his shift on, so the bar must show that before the slide.
        waitFor(() -> bar(main).getText().equals("Turn Off Shift"));
        slide(bar(main));
        until(() -> bar(main).getText().equals("Turn on shift"));
        assertEquals("Shift Turned Off", main.getActionBar().getTitle());
        assertEquals("Online", status("db3"));
        // The data_usage record may land after the bar changes, hence the wait.
        waitFor(() -> server.collection("deliveryBoyUsers").get("db3").has("data_usage"));
    }

    @Test
    public void theHubSetsTheStatus() throws Exception {
        MainActivity main = open("db2");
        // Each status the hub sets moves the app: Available turns the shift on, Online turns it
        // off, Offline brings a dialog and then the Login screen.
        server.shift.setStatus("db2", "Available");
        until(() -> bar(main).getText().equals("Turn Off Shift"));
        server.shift.setStatus("db2", "Online");
        waitFor(() -> bar(main).getText().equals("Turn On Shift"));
        assertEquals("Shift Turned Off", main.getActionBar().getTitle());
        server.shift.setStatus("db2", "Offline");
        answer("You have been marked offline from the system, please contact HUB!!");
        assertEquals(Login.class, follow().getClass());
    }

    @Test
    public void theServerRefusesToChangeTheShift() throws Exception {
        MainActivity db3 = open("db3");
        // With ord2 tied to db3 on the server, turning off is refused: the shift stays on and the
        // status stays Available.
        server.collection("orderDelivery").get("ord2").put("deliveryBoy_id", "db3");
        slide(bar(db3));
        until(() -> "You cannot turn off your shift, an order has been assigned to you!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MainActivity.isShiftActive);
        assertEquals("Available", status("db3"));

        MainActivity main = open("db2");
        // A far fix makes the server refuse the shift as out of range, and db2 stays Online.
        goodFix(28.70, 77.10);
        slide(bar(main));
        until(() -> "Either your location isn't accurate or you are out of range, please try after some time or contact HUB".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Online", status("db2"));
        // A changed secret key makes the next slide end in the offline dialog.
        server.collection("deliveryBoyUsers").get("db2").put("secret_key", "sk-new");
        slide(bar(main));
        until(() -> dialog().equals("You have been marked offline from the system, please contact HUB!!"));

        MainActivity busy = open("db2");
        // A runner silently marked Busy can still slide, and the app ends with his shift on.
        silently("db2", "Busy");
        slide(bar(busy));
        until(() -> MainActivity.isShiftActive);
        assertEquals("Turn Off Shift", bar(busy).getText());
        assertEquals("Available Deliveries", busy.getActionBar().getTitle());
    }

    @Test
    public void theHubsOptionsLandInThePreferences() throws Exception {
        // Options are set before opening: mobile_accept 0 lands as isClickable no, and
        // app_version_code 2 brings the update dialog.
        server.setOption("mobile_accept", "0");
        server.setOption("app_version_code", "2");
        open("db3");
        waitFor(() -> dialog().equals("Please update your app from Playstore"));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("no", prefs.getString("isClickable", ""));
        assertEquals("yes", prefs.getString("show_timer", ""));
        assertEquals(60000, prefs.getLong("timer_time", 0));
        assertEquals(50, prefs.getInt("tracker_distance", 0));
    }

    @Test
    public void whenTheShiftIsOverTheShiftTurnsOff() throws Exception {
        MainActivity main = open("db2");
        shiftOn(main);
        // After the shift-over popup a new slide is refused with the off toast, and the status
        // stays Online.
        server.shift.setShiftOver(true);
        shiftTimeIsOver(main, "db2");
        slide(bar(main));
        until(() -> "Nordavex is off right now".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Online", status("db2"));
    }

    @Test
    public void aShiftScheduleThatEndedTurnsTheShiftOff() throws Exception {
        // Reflection resets a private static flag, so the test does not hang on whether an earlier
        // test in the process already subscribed.
        java.lang.reflect.Field subscribed = MainActivity.class.getDeclaredField("isCourierPublisherSubscribed");
        subscribed.setAccessible(true);
        subscribed.set(null, false); // a fresh process: MainActivity subscribes display_earnings once per process
        // The schedule end is one minute before now, formatted HH:mm, so the schedule has already
        // ended when the charges come back.
        String end = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis() - 60000));
        // The vc2 record is taken out and edited, so the runner's shift turns on with no charges
        // present.
        JSONObject charges = server.collection("vehicleCharges").remove("vc2").put("schedule_end", end);
        MainActivity main = open("db2");
        shiftOn(main);
        server.collection("vehicleCharges").put("vc2", charges); // the hub sets his charges after his status changed
        // refresh after putting the charges back lets the app see the ended schedule, which brings
        // the same shift-over popup as the previous test.
        server.refresh();
        shiftTimeIsOver(main, "db2");
    }

    @Test
    public void renewAndPullingFetchTheRunnersStateAgain() throws Exception {
        MainActivity main = open("db3");
        waitFor(() -> bar(main).getText().equals("Turn Off Shift"));
        // Changing the status silently leaves only the renew fetch to turn the shift off in the
        // app.
        silently("db3", "Online");
        main.findViewById(R.id.renew).performClick();
        waitFor(() -> dialog().equals("Fetching new orders..."));
        until(() -> bar(main).getText().equals("Turn On Shift"));
        main.findViewById(R.id.renew).performClick();
        // With the shift off, renew only shows a toast, checked at once with no waiting.
        assertEquals("Please turn on your shift first", ShadowToast.getTextOfLatestToast());

        server.shift.setStatus("db3", "Available");
        until(() -> bar(main).getText().equals("Turn Off Shift"));
        silently("db3", "Online");
        // Pulling the swipe-refresh list fetches the state the way renew does.
        pull(main.findViewById(R.id.swipeRefreshAvailable));
        until(() -> bar(main).getText().equals("Turn On Shift"));
    }

    @Test
    public void theDrawerListsTheRunnersItemsAndOpensThem() throws Exception {
        MainActivity main = open("db2");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Clicking every ImageButton in the toolbar reaches its navigation button, which opens the
        // drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        ListView items = (ListView) main.findViewById(R.id.drawerList);
        waitFor(() -> items.getChildCount() > 0);
        List<Object> shown = new ArrayList<>();
        // Every adapter item is read, not just the visible rows, so the whole list is compared.
        for (int i = 0; i < items.getAdapter().getCount(); i++) shown.add(items.getAdapter().getItem(i));
        assertEquals(Arrays.asList("Available Deliveries", "History", "Earning Slip", "Chat", "Leaderboard", "Deliveries History", "Payments"), shown);
        // By the list above, item 3 is Chat, item 1 History and item 0 Available Deliveries.
        shadowOf(items).performItemClick(3);
        back(main); // from the chat
        shadowOf(items).performItemClick(1);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("history") != null);
        // On History the bar is hidden, and after coming back the title stays History.
        assertEquals(View.GONE, bar(main).getVisibility());
        back(main);
        assertEquals("History", main.getActionBar().getTitle());
        shadowOf(items).performItemClick(0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("available") != null);
        // Back on Available Deliveries the title shows the shift off, as db2's shift never turned
        // on.
        assertEquals("Shift Turned Off", main.getActionBar().getTitle());
    }

    @Test
    public void currentLocationShowsSendsAndLooksUpWhereTheRunnerIs() throws Exception {
        MainActivity main = open("db2");
        main.findViewById(R.id.current_location).performClick();
        CurrentActivity current = (CurrentActivity) follow();
        // The coordinates shown are those of the fix open set.
        assertTrue(texts(current).contains("Latitude : 28.46\nLongitude : 77.03"));
        current.findViewById(R.id.send_current_location).performClick();
        until(() -> "Location submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        current.findViewById(R.id.get_current_address).performClick();
        // The address lookup fails in this environment, and the screen says so.
        waitFor(() -> texts(current).contains("Unable to get the address of this location"));

        // Clearing both the location singleton and the saved coordinates leaves the app no
        // location, so sending is refused at once.
        LocationSingleton.getInstance().setmSingletonLocation(null);
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("locationLatitude").remove("locationLongitude").commit();
        main.findViewById(R.id.current_location).performClick();
        follow().findViewById(R.id.send_current_location).performClick();
        assertEquals("We could not locate you, please try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpens() throws Exception {
        open("db2").findViewById(R.id.help).performClick();
        assertEquals(HelpFragment.class, follow().getClass());
    }

    @Test
    public void theNetworkSpeedIsMeasuredSentAndShown() throws Exception {
        open("db2").findViewById(R.id.sendNetworkSpeed).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Internet speed : our server answered in "));
        // The server records internet_speed alongside the toast showing the measured answer time.
        assertTrue(server.collection("deliveryBoyUsers").get("db2").has("internet_speed"));
    }

    @Test
    public void losingTheConnectionOrTheLocationTellsTheRunner() throws Exception {
        MainActivity main = open("db2");
        // No active network plus the connectivity broadcast brings the connection dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> dialog().equals("Please check your internet connection."));
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Disabling both GPS and network providers and broadcasting the change brings the
        // confirmation dialog and sets faultyLocation in preferences.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        waitFor(() -> dialog().equals("Are you sure?"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("faultyLocation", false));
    }
}
