/*
 * Drives the Edit Delivery screen (UpdateOrderActivity) that opens once runner db3 reaches the
 * store of ord2, an order booked without an address, against the test server. reopen puts the
 * order and runner on the server as already accepted and reached. form finds a package's fields by
 * its index inside linearLayout, and pick answers the place search by hand. toast and confirmation
 * return what a tap produces. The tests cover the form's checks and limits, the server's refusals,
 * the optional store-PIN path, and what is saved on the order and its extra package. They also
 * cover the screen's location receiver and connection across its lifecycle.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class EditDeliveryTest extends AppTestBase {

    // places around the store of ord2 (City Pharmacy, DLF Phase 1): one 2.3 km away, one 24 km away
    static final double[] NEAR = {28.4950, 77.0890}, FAR = {28.5700, 77.3210};

    /** db3 signed in at his place, on the main screen. */
    private void mainScreen() throws Exception {
        // A good fix sets faultyLocation to false, which the reached swipe needs, and charges the
        // phone.
        goodFix(28.4630, 77.0410);
        mainScreen("db3");
    }

    /** db3 reopens the app with ord2 (booked without an address) accepted and the store reached. */
    private Activity edit() throws Exception {
        // The app starts with the order already reached, so the first activity it starts is Edit
        // Delivery, not an offer.
        reopen();
        return next();
    }

    private void reopen() throws Exception {
        // The order is set as accepted by db3 with a reached time before the main screen loads, so
        // the app resumes at the step after the store.
        server.collection("orderDelivery").get("ord2").put("deliveryBoy_id", "db3").put("status", "Accepted")
                .put("db_accepted", "2024-05-10 12:50:00").put("runner_reached_at", "2024-05-10 13:00:00");
        server.collection("deliveryBoyUsers").get("db3").put("current_status", "Busy");
        mainScreen();
    }

    private static View form(Activity edit, int i) {
        // Each package's form is a child of linearLayout in order, so index 0 is the first package
        // and 3 the fourth.
        return ((ViewGroup) edit.findViewById(R.id.linearLayout)).getChildAt(i);
    }

    /** Taps the area field of package i and answers the place search with the place. */
    private static void pick(Activity edit, int i, String address, double[] place) {
        form(edit, i).findViewById(R.id.area).performClick();
        // The place search started by the area tap is answered with an OK result carrying the
        // address and coordinates, as the picker would return them.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("place_address", address).putExtra("place_lat", place[0]).putExtra("place_lng", place[1]));
    }

    private static void type(Activity edit, int i, int field, String text) {
        ((TextView) form(edit, i).findViewById(field)).setText(text);
    }

    /** Fills package i: mobile, COD, change, address and the area picked. */
    private static void fill(Activity edit, int i, String mobile, String cod, String change, double[] place) {
        type(edit, i, R.id.mobile_no, mobile);
        type(edit, i, R.id.cod, cod);
        type(edit, i, R.id.change, change);
        // The house number follows the index: package 0 gets "H.No 1", which the delivery screen
        // shows later.
        type(edit, i, R.id.address, "H.No " + (i + 1) + ", DLF Cyber City");
        pick(edit, i, "DLF Cyber City, Gurgaon", place);
    }

    private static String toast(View button) throws InterruptedException {
        // The count is taken before the click, so an older toast with the same text isn't taken
        // for the new one.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        // until runs the app's clock, because the toast may only come after a server call.
        until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The confirmation popup's YES, after the button that leads to it. */
    private static View confirmation(View button) throws InterruptedException {
        button.performClick();
        // The popup is known by its submit view, so an earlier dialog still counted as the latest
        // isn't taken for it.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit) != null);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit);
    }

    private static String submit(Activity edit) throws InterruptedException {
        return toast(confirmation(edit.findViewById(R.id.save)));
    }

    @Test
    public void theOrderWithoutAddressOpensEditDeliveryOnceTheStoreIsReached() throws Exception {
        mainScreen();
        // The order is assigned only once the shift is active.
        waitFor(() -> MainActivity.isShiftActive);
        server.orders.assign("ord2", "db3");
        Activity offer = next();
        assertEquals(SwipeWhenReached.class, offer.getClass());
        // 8765 is ord2's store PIN on the test server; the PIN test below refuses 1234.
        reach(offer, "8765");
        Activity edit = next();
        assertEquals(UpdateOrderActivity.class, edit.getClass());
        assertTrue(texts(edit).containsAll(List.of("Edit Delivery", "Package details")));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.save).getVisibility());
        // Without the edit-PIN option, the plain save button shows and the PIN row is hidden; the
        // PIN test below checks the opposite.
        assertEquals(View.GONE, edit.findViewById(R.id.pinLayout).getVisibility());
    }

    @Test
    public void theAreaFieldTakesThePlacePicked() throws Exception {
        UpdateOrderActivity edit = (UpdateOrderActivity) edit();
        pick(edit, 0, "DLF Cyber City, Gurgaon", NEAR);
        assertEquals("DLF Cyber City, Gurgaon", ((TextView) form(edit, 0).findViewById(R.id.area)).getText().toString());
        // The picked coordinates are kept on the activity exactly, with a tolerance of 0.
        assertEquals(NEAR[0], edit.lat, 0);
        assertEquals(NEAR[1], edit.lng, 0);
    }

    @Test
    public void packagesAreAddedAndRemovedAfterTheFormChecks() throws Exception {
        Activity edit = edit();
        View add = edit.findViewById(R.id.add_package);
        // The add button checks in this order: empty form, area not picked, mobile not 10 digits,
        // COD over 25000, change over 1000. Each step below fixes one field to reach the next
        // message.
        assertEquals("Please complete the form first", toast(add));
        // Area coordinates of 0,0 count as not picked, so the area must be chosen again.
        fill(edit, 0, "98111", "30000", "1500", new double[]{0, 0});
        assertEquals("Please reselect the area in first package", toast(add));
        pick(edit, 0, "DLF Cyber City, Gurgaon", NEAR);
        assertEquals("Please enter a 10 digit number", toast(add));
        type(edit, 0, R.id.mobile_no, "9811100002");
        assertEquals("COD amount cannot exceed Rs.25000", toast(add));
        // COD 25000 passes, so the limit is inclusive, and the change check comes next.
        type(edit, 0, R.id.cod, "25000");
        assertEquals("Change amount cannot exceed Rs.1000", toast(add));
        type(edit, 0, R.id.change, "1");
        add.performClick();
        fill(edit, 1, "9811100001", "25000", "1", new double[]{0, 0});
        assertEquals("Please reselect the area in second package", toast(add));
        pick(edit, 1, "DLF Cyber City, Gurgaon", NEAR);
        // Packages 3 and 4 (i = 2 and 3) are added and filled with a real place at once.
        for (int i = 2; i < 4; i++) {
            add.performClick();
            fill(edit, i, "981110000" + i, "25000", "1", NEAR);
        }
        assertTrue(texts(edit).containsAll(List.of("Package 2 details", "Package 3 details", "Package 4 details")));
        // Four packages is the most allowed, so a fifth add is refused.
        assertEquals("You cannot add more packages", toast(add));
        // The four packages pass one by one, but save refuses them together on the total check.
        assertEquals("Total amount cannot exceed Rs.100000", toast(edit.findViewById(R.id.save)));
        // Only the last package can be removed: removing package 2 while 3 and 4 exist is refused,
        // while removing package 4 works.
        assertEquals("Please remove below packages first", toast(form(edit, 1).findViewById(R.id.remove)));
        form(edit, 3).findViewById(R.id.remove).performClick();
        assertFalse(texts(edit).contains("Package 4 details"));
    }

    @Test
    public void savedDestinationsGoOnTheOrderAndItsPackageThenToThePickUp() throws Exception {
        Activity edit = edit();
        // Blank change, and later a blank COD, pass the form.
        fill(edit, 0, "9811100002", "300", "", NEAR);
        edit.findViewById(R.id.add_package).performClick();
        fill(edit, 1, "9811100003", "", "", NEAR);
        confirmation(edit.findViewById(R.id.save)).performClick();
        Activity pick = next();
        // The pick screen's line ends with the order id and the package count, 2 after the extra
        // package.
        until(() -> texts(pick).stream().anyMatch(text -> text.endsWith("Order D1002: 2 package(s) to pick")));
        slide((UnlockBar) pick.findViewById(R.id.unlock));
        Activity deliver = next();
        // The delivery screen joins the area and the address and shows the first package's COD.
        assertTrue(texts(deliver).contains("DLF Cyber City, Gurgaon, H.No 1, DLF Cyber City\n₹300 to be collected"));
        deliver.findViewById(R.id.callCustomer).performClick();
        assertEquals("tel:9811100002", shadowOf(deliver).getNextStartedActivity().getDataString());
        // The first package's destination goes onto ord2 itself, and the second becomes order
        // ord2-2 with ord2 as parent_id.
        JSONObject order = server.collection("orderDelivery").get("ord2"), second = server.collection("orderDelivery").get("ord2-2");
        assertEquals("DLF Cyber City, Gurgaon", order.getString("destination_location"));
        // 28.495 is NEAR's latitude 28.4950 as the server stores it, with the trailing zero
        // dropped.
        assertEquals("28.495", order.getString("destination_ltd"));
        assertEquals("300", order.getString("store_billing_amount"));
        assertEquals("9811100003", second.getString("destination_phone"));
        assertEquals("ord2", second.getString("parent_id"));
    }

    @Test
    public void anOrderAlreadyGivenItsAddressGoesOnToThePickUp() throws Exception {
        Activity edit = edit();
        fill(edit, 0, "9811100002", "", "", NEAR);
        // The address is set on the server after the form is filled, and saving then goes on to
        // pick-up rather than being refused.
        server.collection("orderDelivery").get("ord2").put("destination_location", "Sector 24, Gurgaon");
        confirmation(edit.findViewById(R.id.save)).performClick();
        assertEquals(SwipeToPick.class, next().getClass());
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        Activity edit = edit();
        // The server checks in this order: balance (a COD of 2000 is refused, 300 passes),
        // distance (FAR, about 24 km from the store, is refused, NEAR is accepted), runner active,
        // and order still his.
        fill(edit, 0, "9811100002", "2000", "", NEAR);
        assertEquals("Delivery balance low. Please recharge.", submit(edit));
        type(edit, 0, R.id.cod, "300");
        pick(edit, 0, "Sector 18, Noida", FAR);
        assertEquals("You have exceeded the maximum distance range for orders!", submit(edit));
        pick(edit, 0, "DLF Cyber City, Gurgaon", NEAR);
        server.collection("deliveryBoyUsers").get("db3").put("is_active", "no");
        assertEquals("Delivery boy is not active", submit(edit));
        server.collection("deliveryBoyUsers").get("db3").put("is_active", "yes");
        // Reassigning the order to db1 makes the save find it processed; OK on that popup returns
        // to the main screen.
        server.orders.assign("ord2", "db1");
        confirmation(edit.findViewById(R.id.save)).performClick();
        answer("OOPS!!! This order has been processed.");
        assertEquals(MainActivity.class, next().getClass());
    }

    @Test
    public void withTheEditPinOptionTheStorePinLeadsToTheConfirmation() throws Exception {
        server.setOption("address_details_pin", "1");
        mainScreen();
        // The address_details_pin option reaches the app as edit_screen_pin "yes", which the test
        // awaits before the order is assigned.
        until(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("edit_screen_pin", "").equals("yes"));
        server.orders.assign("ord2", "db3");
        reach(next(), "8765");
        Activity edit = next();
        // With the option on, the plain save is invisible and img_package_layout acts as the PIN
        // save.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.save).getVisibility());
        View pinSave = edit.findViewById(R.id.img_package_layout);
        TextView pin = edit.findViewById(R.id.pin);
        // The PIN is checked before the form: empty first, then "87" for being under 4 digits,
        // then a wrong PIN. Only the right PIN lets the form's COD limit come up.
        assertEquals("Please enter 4 digit pin", toast(pinSave));
        pin.setText("87");
        assertEquals("Pin should be of 4 digits", toast(pinSave));
        fill(edit, 0, "9811100002", "30000", "", NEAR);
        pin.setText("1234");
        assertEquals("Incorrect Pin", toast(pinSave));
        pin.setText("8765");
        assertEquals("COD amount cannot exceed Rs.25000", toast(pinSave));
        type(edit, 0, R.id.cod, "");
        assertTrue(confirmation(pinSave).isShown());
    }

    @Test
    public void theHubCancellingTheOrderTakesTheRunnerBackToTheMainScreen() throws Exception {
        Activity edit = edit();
        // Cancelling on the server while the screen is open brings the already-processed popup,
        // and its OK finishes the screen and starts the main screen.
        server.orders.cancel("ord2");
        answer("OOPS!!! This order has been already processed");
        assertEquals(MainActivity.class, next().getClass());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void leavingAndComingBackKeepsOneLocationReceiverAndClosingDisconnects() throws Exception {
        reopen();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The screen is built by hand from the started intent, to keep its controller for the
        // lifecycle calls.
        ActivityController<UpdateOrderActivity> edit = Robolectric.buildActivity(UpdateOrderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Intent change = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Receivers for the location providers' change are counted before a stop and restart,
        // which must not add another one.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        edit.pause().stop().start().resume();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
        // The connection is awaited first, so the disconnect checked after destroy isn't just a
        // connection that never opened.
        waitFor(() -> edit.get().runnerCurrentStatusMeteor.isConnected());
        edit.pause().stop().destroy();
        assertFalse(edit.get().runnerCurrentStatusMeteor.isConnected());
    }
}
