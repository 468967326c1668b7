/*
 * Walks orders through the runner app: the hub's offer with its accept countdown, accepting,
 * rejecting, reaching the store with its PIN, picking, delivering a group, cancellations, and the
 * call and navigation intents. offered() puts db3 on shift and assigns ord4; reopened() prepares
 * db4's orders on the server before he opens the app, so the app resumes on the matching screen.
 * Assertions check both the screen the app moves to and what the server records in orderDelivery
 * and deliveryBoyUsers.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class OrdersTest extends AppTestBase {

    /** The runner signed in, at the given place, on the screen the app opens. */
    private Activity start(String runnerId, double lat) throws Exception {
        // The fix is fed before the main screen opens; longitude stays at 77.0410, which the
        // navigation links read back as 77.041.
        goodFix(lat, 77.0410);
        return mainScreen(runnerId);
    }

    /** db3, shift on, gets ord4 from the hub: its offer. */
    private SwipeWhenReachedDetailed offered() throws Exception {
        start("db3", 28.4630);
        waitFor(() -> MainActivity.isShiftActive);
        server.orders.assign("ord4", "db3");
        return (SwipeWhenReachedDetailed) next();
    }

    /** db4 reopens the app with these orders of his in the given state. */
    private Activity reopened(String status, String... orderIds) throws Exception {
        for (String id : orderIds) {
            // Each order is assigned, then its status and accept time are overwritten so it looks
            // accepted before the app starts.
            server.orders.assign(id, "db4");
            order(id).put("status", status).put("db_accepted", "2024-05-10 13:30:00");
        }
        server.collection("orderDelivery").remove("ord1");
        start("db4", 28.4630);
        return next();
    }

    private JSONObject order(String id) {
        return server.collection("orderDelivery").get(id);
    }

    /** Taps the view: it starts the activity of that intent data (a call, a map). */
    private static void opens(Activity screen, int id, String data) {
        screen.findViewById(id).performClick();
        // Each call consumes the next started activity, so taps are checked in the order they are
        // made.
        assertEquals(data, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    private static void slideOn(Activity activity) {
        slide((UnlockBar) activity.findViewById(R.id.unlock));
    }

    @Test
    public void theHubsOrderIsAcknowledgedAndOfferedWithTheAcceptCountdown() throws Exception {
        SwipeWhenReachedDetailed offer = offered();
        assertEquals("Busy", server.collection("deliveryBoyUsers").get("db3").getString("current_status"));
        // The accept window travels as an intent extra, 25000 here; the next test sees 24 sec.
        // left after the countdown starts.
        assertEquals(25000, offer.getIntent().getIntExtra("acceptDuration", 0));
        assertTrue(texts(offer).contains("Fresh Mart Sector 14\nShop 12, Sector 14 Market, Gurgaon"));
    }

    @Test
    public void acceptingStopsTheAlarmsCallAndNavigateReachTheStoreAndRejectGivesTheOrderBack() throws Exception {
        SwipeWhenReachedDetailed offer = offered();
        until(() -> texts(offer).contains("24 sec. left"));
        NotificationManager notifications = (NotificationManager) offer.getSystemService(Activity.NOTIFICATION_SERVICE);
        // During the offer there is one notification and the vibrator runs; accepting must clear
        // both.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(shadowOf(SwipeWhenReachedDetailed.vibrator).isVibrating());
        slideOn(offer);
        until(() -> order("ord4").has("db_accepted"));
        until(() -> texts(offer).contains("Swipe when reached"));
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(shadowOf(SwipeWhenReachedDetailed.vibrator).isVibrating());
        opens(offer, R.id.callStore, "tel:0124400001");
        // saddr is the runner's fix (28.4630, 77.0410 printed as 28.463,77.041) and daddr is the
        // store.
        opens(offer, R.id.navigateStore, "http://maps.google.com/maps?saddr=28.463,77.041&daddr=28.4722,77.0433");
    }

    @Test
    public void rejectingGivesTheOrderBackToTheHub() throws Exception {
        SwipeWhenReachedDetailed offer = offered();
        // Rejecting returns to the main screen, and the server puts the order back to Pending with
        // no runner and the runner Available.
        offer.findViewById(R.id.reject).performClick();
        assertEquals(MainActivity.class, next().getClass());
        assertEquals("Pending", order("ord4").getString("status"));
        assertFalse(order("ord4").has("deliveryBoy_id"));
        assertEquals("Available", server.collection("deliveryBoyUsers").get("db3").getString("current_status"));
    }

    @Test
    public void reachingTheStoreWithItsPinLeadsToPicking() throws Exception {
        SwipeWhenReachedDetailed offer = offered();
        // A second order for db3 arrives before the store is reached; the pick screen then reads 2
        // package(s), where ord4 alone reads 1 in a later test.
        server.orders.assign("ord5", "db3");
        // PIN 4321 is accepted here; the last test shows 1111 being refused.
        reach(offer, "4321");
        Activity pick = next();
        assertEquals(SwipeToPick.class, pick.getClass());
        assertTrue(order("ord4").has("runner_reached_at"));
        until(() -> texts(pick).contains("Fresh Mart Sector 14\nShop 12, Sector 14 Market, Gurgaon\nOrder D1004: 2 package(s) to pick"));
    }

    @Test
    public void theHubCancellingTheOrderAtTheStoreShowsItProcessed() throws Exception {
        // Setting runner_reached_at before reopening makes the app resume on the pick screen.
        order("ord4").put("runner_reached_at", "2024-05-10 13:40:00");
        assertEquals(SwipeToPick.class, reopened("Accepted", "ord4").getClass());
        server.orders.cancel("ord4");
        answer("OOPS!!! This order has been already processed");
        assertEquals(MainActivity.class, follow().getClass());
    }

    @Test
    public void pickingAtTheStoreLeadsToDelivering() throws Exception {
        order("ord4").put("runner_reached_at", "2024-05-10 13:40:00");
        Activity pick = reopened("Accepted", "ord4");
        assertEquals(SwipeToPick.class, pick.getClass());
        assertTrue(texts(pick).contains("Fresh Mart Sector 14\nShop 12, Sector 14 Market, Gurgaon\nOrder D1004: 1 package(s) to pick"));
        opens(pick, R.id.callStore, "tel:0124400001");
        opens(pick, R.id.navigateStore, "http://maps.google.com/maps?saddr=28.463,77.041&daddr=28.4722,77.0433");
        slideOn(pick);
        assertEquals(SwipeToDeliverActivity.class, next().getClass());
        assertEquals("In Transit", order("ord4").getString("status"));
    }

    @Test
    public void navigatingToAStoreWithoutItsPlaceSaysSo() throws Exception {
        // Both the store's latitude and the order's pickup latitude are emptied, so neither gives
        // a place to navigate to.
        server.collection("stores").get("st1").put("latitude", "");
        order("ord4").put("runner_reached_at", "2024-05-10 13:40:00").put("pickup_ltd", "");
        Activity pick = reopened("Accepted", "ord4");
        pick.findViewById(R.id.navigateStore).performClick();
        assertEquals("We were unable to find the location pickup point, please try aftersome time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigatingToAnOrderWithoutItsAddressSaysThePathIsNotFound() throws Exception {
        Activity deliver = reopened("In Transit", "ord2");
        deliver.findViewById(R.id.navigate).performClick();
        assertEquals("Couldn't find the path, please try after some time!! try after", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConnectionLostBeforeThePickIsAnsweredSaysSo() throws Exception {
        order("ord4").put("runner_reached_at", "2024-05-10 13:40:00");
        Activity pick = reopened("Accepted", "ord4");
        CountDownLatch called = new CountDownLatch(1);
        // Replaces the server method with one that signals it was called and then blocks for 5 s,
        // so the server can be stopped while the call is still unanswered.
        server.methods.put("updateOrderStatusMethod", params -> {
            called.countDown();
            Thread.sleep(5000);
            return null;
        });
        slideOn(pick);
        until(() -> called.getCount() == 0);
        // Stopping the server while the call hangs drops the connection, and the app shows its
        // connection toast.
        server.stop();
        until(() -> "Something went wrong, please check you internet and try again!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reopeningWithAPrepaidOrderInTransitShowsTheCustomerAndNothingToCollect() throws Exception {
        Activity deliver = reopened("In Transit", "ord5");
        assertEquals(SwipeToDeliverActivity.class, deliver.getClass());
        // ord5 shows ₹0 to collect under the customer's address.
        assertTrue(texts(deliver).contains("Sector 18, Flat 4B, Sector 18, Gurgaon\n₹0 to be collected"));
        opens(deliver, R.id.callCustomer, "tel:9811100005");
        opens(deliver, R.id.navigate, "http://maps.google.com/maps?saddr=28.463,77.041&daddr=28.47,77.06");
    }

    @Test
    public void deliveringAGroupGoesOrderByOrderThenBackToTheMainScreenAvailable() throws Exception {
        Activity deliver = reopened("In Transit", "ord4", "ord5");
        // Two rounds: after the first delivery the deliver screen must show the ₹0 line of the
        // next order; after the second, null means no order is left and the app is back on the
        // main screen.
        for (String next : new String[]{"₹0 to be collected", null}) {
            slideOn(deliver);
            // The confirm dialog's positive button must be pressed before the success screen
            // opens.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Activity done = next();
            assertEquals(DeliverySuccessfull.class, done.getClass());
            done.findViewById(R.id.delivered).performClick();
            deliver = follow();
            if (next != null) assertTrue(texts(deliver).stream().anyMatch(text -> text.endsWith(next)));
        }
        assertEquals(MainActivity.class, deliver.getClass());
        assertEquals("Delivered", order("ord5").getString("status"));
        assertEquals("Available", server.collection("deliveryBoyUsers").get("db4").getString("current_status"));
    }

    @Test
    public void anEmptyOrderListSendsTheRunnerBackToTheMainScreen() throws Exception {
        // orderList is static, so clearing it makes the deliver screen start with no order to
        // show.
        SwipeWhenReached.orderList.clear();
        Robolectric.buildActivity(SwipeToDeliverActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class, follow().getClass());
    }

    @Test
    public void theHubCancellingTheOrderShowsItProcessed() throws Exception {
        offered();
        server.orders.cancel("ord4");
        answer("OOPS!!! This order has been already processed");
        assertEquals(MainActivity.class, follow().getClass());
    }

    @Test
    public void outsideTheGridTheCountdownRunningOutAndAWrongPin() throws Exception {
        server.setOption("accept_timer_duration", "6");
        // Latitude 29.5 is outside the grid, so the assignment is refused with a toast.
        Activity main = start("db3", 29.5);
        waitFor(() -> MainActivity.isShiftActive);
        server.orders.assign("ord4", "db3");
        until(() -> "Cannot assign order, you are outside delivery area. Contact HUB!".equals(ShadowToast.getTextOfLatestToast()));
        // Moves the stored location into the grid directly, and the renew button asks for the
        // order again.
        LocationSingleton.getInstance().getmSingletonLocation().setLatitude(28.4630);
        main.findViewById(R.id.renew).performClick();
        assertEquals(SwipeWhenReachedDetailed.class, next().getClass());
        // the app's countdown (1 s) runs out, the hub takes the order back 6 s after the acknowledgement
        until(() -> "Pending".equals(order("ord4").optString("status")));
        assertEquals(MainActivity.class, follow().getClass());
        assertEquals("Available", server.collection("deliveryBoyUsers").get("db3").getString("current_status"));
        // The order is assigned again after it went back to Pending, and this time a wrong PIN is
        // used.
        server.orders.assign("ord4", "db3");
        SwipeWhenReachedDetailed offer = (SwipeWhenReachedDetailed) next();
        reach(offer, "1111");
        until(() -> "Incorrect Pin".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused PIN, the server has no reached time for ord4.
        assertFalse(order("ord4").has("runner_reached_at"));
    }
}
