package com.nordavex.runner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordavex.data.UrlOfApi;
import com.nordavex.server.NordavexServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app against the stand-in server, as a runner drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A fresh server per test; its socket URL goes into UrlOfApi.socketUrl before any activity
     * starts, so the app connects to it.
     */
    protected NordavexServer server;

    @Before
    public void startServer() {
        server = new NordavexServer();
        UrlOfApi.socketUrl = server.start();
        // Robolectric's MediaPlayer plays only sources it has media info for: without it RingtoneManager.getRingtone gives null
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        // the closed connections' last messages land in this test's main looper, which is cleared after it
        Thread.sleep(300);
    }

    /** Idles the main looper until the condition holds, for at most 30 s (the first screens of a run load slowly). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round runs the tasks the app has posted before the condition is checked; the 20
            // ms sleep gives the server thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails the test once 30 s have passed instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** waitFor, the app's clock running 100 ms a round (its calls wait 2 s for the socket). */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Moving the looper clock 100 ms a round lets delayed app tasks fire; a 2 s socket
            // wait takes about 20 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The seed's runner as Login and OtpC leave him once signed in. */
    protected void signedIn(String deliveryBoyId) throws Exception {
        // Writes the runner's record under the preference keys the app reads, so screens skip
        // sign-in; commit stores them before the next step reads them.
        JSONObject runner = server.collection("deliveryBoyUsers").get(deliveryBoyId);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("deliveryBoy_id", deliveryBoyId).putString("secret_key", runner.getString("secret_key"))
                .putString("deliveryBoy_name", runner.getString("name")).putString("deliveryBoy_num", runner.getString("phone"))
                .putString("dbCity", runner.getString("city")).putString("acceptArgreement", runner.getString("agreement_accept"))
                .putString("total_earned", runner.getString("total_earned")).putBoolean("signedIn", true).commit();
    }

    /** Waits for the next activity the app starts and opens it with its intent. */
    protected static Activity follow() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda; getNextStartedActivity also takes it off
        // the queue.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // Builds the class named in the intent with that intent as its extras, taken by setup
            // to the resumed state.
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** follow(), the clock running until the app starts the activity. */
    protected static Activity next() throws InterruptedException {
        // peek leaves the intent queued, so follow can still take it.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow();
    }

    /** The runner signed in, on the main screen Splash opens. */
    protected MainActivity mainScreen(String deliveryBoyId) throws Exception {
        signedIn(deliveryBoyId);
        // Splash picks the next screen from the preferences just written; the cast expects
        // MainActivity.
        Robolectric.buildActivity(Splash.class).setup();
        return (MainActivity) follow();
    }

    /** The phone at 80 % battery. */
    protected static void charged() {
        // Sticky, so a receiver registered later still reads level 80 of scale 100.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** A good fix at lat, lng, as LocationServiceTime keeps it, on a charged phone. */
    protected static void goodFix(double lat, double lng) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        LocationSingleton.getInstance().setmSingletonLocation(fix);
        // Each coordinate is stored as the raw long bits of its double; faultyLocation false is
        // what lets the reached swipe go on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("faultyLocation", false)
                .putLong("locationLatitude", Double.doubleToLongBits(lat)).putLong("locationLongitude", Double.doubleToLongBits(lng)).commit();
        charged();
    }

    /** Waits, the clock running, for the dialog showing the message and taps its positive button. */
    protected static void answer(String message) throws InterruptedException {
        // Only the latest dialog is looked at, and its message must match exactly.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Accepts the order offered, reaches its store and types the store PIN. */
    protected static void reach(Activity offer, String pin) throws InterruptedException {
        // The first slide accepts the offer; the second, once the bar reads "Swipe when reached",
        // is expected to open the store pin popup.
        slide((UnlockBar) offer.findViewById(R.id.unlock));
        until(() -> texts(offer).contains("Swipe when reached"));
        slide((UnlockBar) offer.findViewById(R.id.unlock));
        // Taken straight after the slide without waiting, so the unlock must show the popup
        // synchronously.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) popup.findViewById(R.id.storepin)).setText(pin);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Slides the bar from its start to its end, as a runner's finger does. */
    protected static void slide(UnlockBar bar) {
        float y = bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Moves step 40 px from x = 10 and the up lands on the last pixel; on a 300 px bar that is
        // 8 moves, 10 to 290.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 10; x < bar.getWidth(); x += 40) bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
    }

    /** The texts of the visible TextViews (buttons too) on the activity's screen. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view not VISIBLE hides its whole subtree; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
