/*
 * Robolectric tests of the runner's two return screens, ReturnOrder and CashReturn, driven against
 * the in-process test server from AppTestBase. Most tests start from assigned, which has the
 * server assign an order to runner db3 and returns the screen the app opens for it. The PIN is
 * handed over through pinDialog, then submit, then returning, and the expected PIN is read back
 * from the server's stores collection, so the tests follow whatever the server holds. Server
 * records are edited in the middle of a flow to force a refusal, a short ETA or a lost server.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Tests read and write the inherited server's collections directly, and the app sees each change
 * on its next call.
 */
public class ReturnsTest extends AppTestBase {

    /** Runner db3 signed in with a good location, on the main screen with his shift on; the hub gives him the order. */
    private Activity assigned(String orderId) throws Exception {
        // The order is assigned before follow, so follow has the order's screen to return; pausing
        // the Choreographer only afterwards lets sign-in and the main screen settle first.
        assign(orderId);
        Activity screen = follow();
        // frames only as the clock goes: else Robolectric runs the ETA ring's animation to its end at once, and the clock with it
        ShadowChoreographer.setPaused(true);
        return screen;
    }

    private void assign(String orderId) throws Exception {
        // A fix the server accepts; ShiftTest shows a far one, 28.70, 77.10, refused as out of
        // range.
        goodFix(28.4630, 77.0410);
        mainScreen("db3");
        // db3 starts with his shift on (ShiftTest waits for the same), and the order is assigned
        // only once the app has the shift active.
        waitFor(() -> MainActivity.isShiftActive);
        server.orders.assign(orderId, "db3");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toast(String text) throws InterruptedException {
        // The expected text is compared with equals on the latest toast only: a null latest toast
        // keeps the wait going, and an earlier toast a later one replaced is never seen.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Slides the bar: the store PIN dialog it opens. */
    private static AlertDialog pinDialog(Activity screen) {
        slide((UnlockBar) screen.findViewById(R.id.unlock));
        // The latest AlertDialog is read for both the check and the return value, so the dialog
        // asserted as showing is the one handed back.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void submit(AlertDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.storepin)).setText(pin);
        // Only the positive button sends the PIN; the tests pass short, wrong and correct PINs
        // through it alike.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String storePin(String storeId) {
        // org.json's optString gives an empty string when the store has no pin.
        return server.collection("stores").get(storeId).optString("pin");
    }

    /** Waits, the clock running, for the return's own call, once the PIN is verified. */
    private static void returning() throws InterruptedException {
        // All three must hold together, so a progress dialog with any other message, or one
        // already dismissed, does not end the wait.
        until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                && "Please wait...".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    /** The return refused once (the hub changed the runner's key meanwhile), then tried again as the server goes away. */
    private Activity refusedThenServerGone(String orderId, String storeId) throws Exception {
        Activity screen = assigned(orderId);
        JSONObject runner = server.collection("deliveryBoyUsers").get("db3");
        // The real key is kept aside so it can be put back for the second try.
        String key = runner.getString("secret_key");
        submit(pinDialog(screen), storePin(storeId));
        returning();
        // The key changes only once the return call's dialog is up, so the PIN check passes and
        // just the return is refused; the app reports that refusal with its network message.
        runner.put("secret_key", "changed");
        toast("Please check you network connection and try again!");
        // With the key restored, nothing but the stopped server can fail the second try.
        runner.put("secret_key", key);
        submit(pinDialog(screen), storePin(storeId));
        returning();
        // The server stops after the second return's dialog shows; callers then wait for the
        // screen's client to report it has no connection.
        server.stop();
        return screen;
    }

    @Test
    public void theHubsReturnOrderOpensWithItsStoreAndEtaCountdown() throws Exception {
        // ord6 opens ReturnOrder while ord3 opens CashReturn, so the screen class follows the
        // order, and the title carries the order's display number.
        Activity screen = assigned("ord6");
        assertEquals(ReturnOrder.class, screen.getClass());
        assertEquals("Return Order - D1006", screen.getTitle().toString());
        assertTrue(texts(screen).containsAll(List.of("City Pharmacy", "DLF Phase 1, City Pharmacy, DLF Phase 1, Gurgaon", "₹320 to be taken from the store")));
        // Only the minutes are fixed; the seconds are left open because the clock moves between
        // assignment and the check.
        until(() -> text(screen, R.id.timerText).matches("24:\\d\\d mins to reach"));
    }

    @Test
    public void theHubsCashReturnCountsItsLastSecondsThenRunsLate() throws Exception {
        // The ETA is shortened on the server before assignment, so the countdown starts near its
        // end and the late notice comes within the wait.
        server.collection("orderDelivery").get("ord3").put("eta", "0.5");
        Activity screen = assigned("ord3");
        assertEquals(CashReturn.class, screen.getClass());
        assertEquals("# D1003", screen.getTitle().toString());
        assertTrue(texts(screen).containsAll(List.of("Fresh Mart Sector 14", "Shop 12, Sector 14 Market, Gurgaon ,Sector 14",
                "₹ 1800.0 to be returned to the Store", "1.2 km")));
        // The last countdown value is seen before the late label turns visible.
        until(() -> text(screen, R.id.timerText).equals("20 secs to reach"));
        until(() -> screen.findViewById(R.id.late).getVisibility() == View.VISIBLE);
        assertEquals("You are running late for the delivery", text(screen, R.id.late));
    }

    @Test
    public void aReturnOrderIsHandedToTheStoreWithItsPin() throws Exception {
        Activity screen = assigned("ord6");
        // Calling, sending the location and the network check are each tried on the same screen
        // before any PIN.
        screen.findViewById(R.id.callStore).performClick();
        assertEquals("tel:0124400002", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.sendLocation).performClick();
        toast("Location submitted successfully");
        screen.findViewById(R.id.networkCheck).performClick();
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Internet speed"));
        // A two-digit PIN is refused with a length message, and the dialog is opened again by a
        // new slide.
        submit(pinDialog(screen), "87");
        toast("Please enter 4 digit pin");
        submit(pinDialog(screen), storePin("st2"));
        // The correct PIN leads to the success screen and the server marks ord6 Delivered; its
        // button then goes back to the main screen.
        Activity done = next();
        assertEquals(CashReturnSuccessfull.class, done.getClass());
        assertEquals("Delivered", server.collection("orderDelivery").get("ord6").getString("status"));
        done.findViewById(R.id.delivered).performClick();
        assertEquals(MainActivity.class, next().getClass());
    }

    @Test
    public void aWrongPinIsRefusedAndThePinIsMadeAnewAtMostThreeTimes() throws Exception {
        Activity screen = assigned("ord3");
        submit(pinDialog(screen), "1");
        toast("Please enter 4 digit pin");
        AlertDialog dialog = pinDialog(screen);
        // pins holds the store's PIN before any reset; each reset appends the new one.
        List<String> pins = new ArrayList<>(List.of(storePin("st1")));
        // The wrong PIN is chosen to differ from the real one whatever that is.
        submit(dialog, pins.get(0).equals("0000") ? "1111" : "0000");
        toast("Incorrect pin, please enter correct pin");
        View reset = dialog.findViewById(R.id.resetPin);
        List<String> said = new ArrayList<>();
        // The loop runs while the reset link shows; the asserts below expect it gone after three
        // clicks.
        while (reset.getVisibility() == View.VISIBLE) {
            // Clearing the toast shadow lets said record null when a click shows no toast at once,
            // as the first one does.
            ShadowToast.reset();
            reset.performClick();
            said.add(ShadowToast.getTextOfLatestToast());
            // The success toast comes after the server's answer, so it is waited for apart from
            // the immediate one.
            toast("New pin sent successfully");
            pins.add(storePin("st1"));
        }
        assertEquals(Arrays.asList(null, "You have one more attempt left to reset the pin", "This was your last attempt to reset pin"), said);
        // Four distinct PINs, the original and three resets, show that each reset changed it.
        assertEquals(4, new HashSet<>(pins).size());
        // The first PIN no longer works after the resets; only the last, pins.get(3), completes
        // the return.
        submit(dialog, pins.get(0));
        toast("Incorrect pin, please enter correct pin");
        submit(dialog, pins.get(3));
        assertEquals(CashReturnSuccessfull.class, next().getClass());
    }

    @Test
    public void theHubCancelsTheReturn() throws Exception {
        Activity screen = assigned("ord3");
        // Waiting for the countdown makes sure the screen is running before the hub cancels.
        until(() -> text(screen, R.id.timerText).contains("to reach"));
        server.orders.cancel("ord3");
        answer("OOPS!!! This order has been already processed");
        assertEquals(MainActivity.class, next().getClass());
        // The runner's id stays in preferences, so the cancel does not sign him out.
        assertEquals("db3", PreferenceManager.getDefaultSharedPreferences(screen).getString("deliveryBoy_id", ""));
    }

    @Test
    public void aReturnTheServerRefusesSaysWhy() throws Exception {
        Activity screen = assigned("ord6");
        // Marking the runner inactive after the screen opened makes the server refuse the return
        // with a reason shown as a toast; the order stays undelivered.
        server.collection("deliveryBoyUsers").get("db3").put("is_active", "no");
        submit(pinDialog(screen), storePin("st2"));
        toast("Inactive runner");
        assertEquals(MainActivity.class, next().getClass());
        assertNotEquals("Delivered", server.collection("orderDelivery").get("ord6").getString("status"));
    }

    @Test
    public void aReturnTriedAgainWithTheServerGoneSaysSo() throws Exception {
        ReturnOrder screen = (ReturnOrder) refusedThenServerGone("ord6", "st2");
        // The two screens word the same failure differently, so each test waits for its own client
        // to report no connection and checks its own message.
        waitFor(() -> !screen.updateReturnOrderMethod.isConnected());
        toast("Could not make a connection to the server");
    }

    @Test
    public void aCashReturnTriedAgainWithTheServerGoneSaysSo() throws Exception {
        CashReturn screen = (CashReturn) refusedThenServerGone("ord3", "st1");
        waitFor(() -> !screen.updateCashReturnOrderMethod.isConnected());
        toast("Could not make a connection with the server, please try again!");
    }

    @Test
    public void leavingAndComingBackKeepsOneOfEachReceiverAndClosingDisconnects() throws Exception {
        // The screen is built from the intent the app started, not followed, so the test holds its
        // ActivityController and drives the lifecycle itself.
        assign("ord6");
        Intent[] next = new Intent[1];
        // A one-cell array lets the lambda keep the intent it polls for.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<ReturnOrder> screen = Robolectric.buildActivity(ReturnOrder.class, next[0]).setup();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receivers for connectivity changes are counted before pause, stop, start, resume; the
        // same count afterwards shows coming back registered no duplicate.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        screen.pause().stop().start().resume();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
        waitFor(() -> screen.get().runnerCurrentStatusMeteor.isConnected());
        screen.pause().stop().destroy();
        // Destroying the screen must leave its status client disconnected.
        assertFalse(screen.get().runnerCurrentStatusMeteor.isConnected());
    }
}
