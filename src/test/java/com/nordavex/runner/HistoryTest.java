/*
 * Checks db2's history screens against orders and payments on the test server. Drawer item 1 is
 * the daily history, 2 the single-day and weekly earning slip, 4 the leaderboard, 5 paid and
 * unpaid deliveries, and 6 payments; the rate card sits under help. Dates are built relative to
 * today with day(), so the expected texts follow the real date. Items 1, 2 and 4 show on the main
 * screen, while 5 and 6 open activities reached with follow.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

/**
 * The tall screen gives the lists room to lay out more rows, so the list assertions find them.
 */
@Config(qualifiers = "h1200dp")
public class HistoryTest extends AppTestBase {

    /**
     * Formats today plus offset days as dd/MM/yyyy, the form the screens show. For example, -1 is
     * yesterday, and Calendar rolls over month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /** The main screen, then the drawer's item at the position. */
    private MainActivity drawer(int position) throws Exception {
        MainActivity main = mainScreen("db2");
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(position);
        return main;
    }

    private static List<String> shows(Activity activity, String... texts) throws InterruptedException {
        // Waits until every text shows, then returns all texts so the caller can also check what
        // is absent.
        waitFor(() -> texts(activity).containsAll(List.of(texts)));
        return texts(activity);
    }

    private static void tap(Activity activity, String text) throws InterruptedException {
        waitFor(() -> texts(activity).contains(text));
        // Clicks every touchable TextView whose text matches exactly, such as a tab label.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) v.performClick();
        }
    }

    @Test
    public void historyShowsTheOrdersOfADayAndThePreviousDay() throws Exception {
        MainActivity main = drawer(1);
        List<String> today = shows(main, day(0), "D2001", "10:30AM", "5 kms", "\u20B946", "TIME ADDED", "0h 15m", "D2002");
        // The customer's address is not among the list's texts.
        assertFalse(today.contains("H.No 88, Sector 23, Gurgaon"));
        TextView pending = (TextView) ((ListView) main.findViewById(R.id.historyList)).getChildAt(0).findViewById(R.id.deliveryId);
        // The first row's order id is drawn in the pending colour.
        assertEquals(main.getColor(R.color.pending_orders), pending.getCurrentTextColor());
        main.findViewById(R.id.prevDay).performClick();
        shows(main, day(-1), "D2003", "06:00PM", "TIME LOST", "0h 15m", "D2004", "\u20B934");
        // Going back a day and then forward returns to today's orders.
        main.findViewById(R.id.nextDay).performClick();
        shows(main, day(0), "D2001");
    }

    @Test
    public void earningSlipSingleDayTab() throws Exception {
        // ord2 is assigned and then cancelled, so today's slip also lists it as D1002.
        server.orders.assign("ord2", "db2");
        server.orders.cancel("ord2");
        MainActivity main = drawer(2);
        // Today's slip total ₹46 is the sum of ₹30 and ₹16.
        shows(main, "Single Day", "Weekly", day(0), "D2001", "\u20B930", "\u20B916", "\u20B946", "D1002");
        main.findViewById(R.id.prevDayEarning).performClick();
        shows(main, day(-1), "D2003", "D2004", "\u20B94", "\u20B934");
    }

    @Test
    public void earningSlipWeeklyTab() throws Exception {
        MainActivity main = drawer(2);
        tap(main, "Weekly");
        // The week shown is the seven days before today, -7 to -1. Its total ₹114 is the sum of
        // ₹50 and ₹64.
        shows(main, day(-7) + " - " + day(-1), day(-1), "2", "\u20B950", "\u20B964", "\u20B9114");
        assertEquals("Earning Slip", main.getTitle());
        main.findViewById(R.id.prevWeek).performClick();
        // A progress dialog shows while the previous week loads.
        assertEquals("Fetching details...", shadowOf((android.app.ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage());
        // The previous week runs from -14 to -8.
        shows(main, day(-14) + " - " + day(-8), day(-9), "1", "\u20B938");
    }

    @Test
    public void theDateGuards() throws Exception {
        MainActivity main = drawer(1);
        shows(main, "D2001");
        main.findViewById(R.id.nextDay).performClick();
        // Going past today is refused with a toast. The slip's forward arrow refuses too, which
        // brings the count to 2.
        assertEquals("Please don't try to go into future!!", ShadowToast.getTextOfLatestToast());
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(2);
        shows(main, "D2001", "\u20B916");
        main.findViewById(R.id.nextDayEarning).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        tap(main, "Weekly");
        main.findViewById(R.id.nextWeek).performClick();
        // The weekly tab has its own message for going forward.
        assertEquals("No history available for further dates!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderboard() throws Exception {
        // Rows are numbered and ranked by delivery count, 4 before 1.
        shows(drawer(4), "1. Amit Singh - 4 deliveries", "2. Manoj Sharma - 1 deliveries");
    }

    @Test
    public void paidDeliveriesOpenTheirWeeklyOrderReport() throws Exception {
        // A rate of 10 per km and a distance of 3.6 on h5 set up the report's fare breakdown.
        server.collection("rateCards").get("Gurgaon").put("per_km", 10);
        server.collection("orderDelivery").get("h5").put("distance", "3.6");
        drawer(5);
        Activity history = follow();
        shows(history, "via NEFT");
        shadowOf((ListView) history.findViewById(R.id.paidList)).performItemClick(0);
        Activity report = follow();
        assertEquals(DetailedHistory.class, report.getClass());
        // 3.6 km shows as "(0.60 + 3)kms", and the expected ₹36 is the sum 0 + 6 + 30 + 0 shown
        // beside it.
        shows(report, "Weekly Order Report", "D2005", "H.No 3, Sector 4, Gurgaon", "Time Added", "10.0 mins", "\u20B936", "0 + 6 + 30 + 0", "(0.60 + 3)kms");
    }

    @Test
    public void unpaidShiftsExpandAndCollapse() throws Exception {
        drawer(5);
        Activity history = follow();
        tap(history, "Unpaid");
        shows(history, day(-1), "\u20B9114");
        ListView unpaid = (ListView) history.findViewById(R.id.unpaidList);
        // The child view is taken before the clicks, so the same view is checked after it
        // collapses.
        View child = unpaid.getChildAt(0).findViewById(R.id.child);
        shadowOf(unpaid).performItemClick(0);
        shows(history, "16:00-20:00 | 20:30-22:00", "5h 30m", "Time lost", "10.0 mins");
        shadowOf(unpaid).performItemClick(0);
        // A second of clock lets the collapse finish before GONE is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, child.getVisibility());
    }

    @Test
    public void paymentsOfDeliveriesAndShifts() throws Exception {
        drawer(6);
        Activity payments = follow();
        shows(payments, "\u20B938.0", day(-5), "via NEFT");
        tap(payments, "Shifts");
        shows(payments, "\u20B9160.0", "via Cash");
    }

    @Test
    public void aPaidRowScrolledInOnARejectedPaymentsViewLooksPaid() throws Exception {
        // Twenty payments: p0 is paid today and rejected, while p1 to p19 were paid 11 to 29 days
        // ago, so the list is long enough to scroll and reuse rows.
        for (int i = 0; i < 20; i++) {
            server.collection("runnerPayments").put("p" + i, new JSONObject().put("_id", "p" + i).put("deliveryBoy_id", "db2").put("type", "deliveries")
                    .put("start_date", "2020-01-01").put("end_date", "2020-01-01").put("paid_on", LocalDate.now().minusDays(i == 0 ? 0 : 10 + i).toString())
                    .put("mode", "NEFT").put("desc", i == 0 ? "Payment Rejected (UTR0000001)" : "Weekly payout"));
        }
        drawer(6);
        Activity payments = follow();
        shows(payments, "#UTR0000001");
        ListView list = (ListView) payments.findViewById(R.id.paymentList);
        View rejected = list.getChildAt(0);
        TextView paidDate = (TextView) list.getChildAt(1).findViewById(R.id.date);
        // Scrolling one pixel past the first row's height moves it off the top, so the ListView
        // reuses that very view for the row coming in at the bottom.
        list.scrollListBy(rejected.getHeight() + 1);
        View recycled = list.getChildAt(list.getChildCount() - 1);
        assertSame(rejected, recycled);
        // The reused row must lose the rejected row's background and date colour, matching a paid
        // row.
        assertNull(recycled.getBackground());
        assertEquals(paidDate.getCurrentTextColor(), ((TextView) recycled.findViewById(R.id.date)).getCurrentTextColor());
    }

    @Test
    public void theRateCardUnderHelpAndItsReload() throws Exception {
        MainActivity main = mainScreen("db2");
        main.findViewById(R.id.help).performClick();
        Activity help = follow();
        ImageView image = (ImageView) help.findViewById(R.id.rateCardImage);
        waitFor(() -> image.getDrawable() != null);
        // The first image is 6 pixels wide, so the reload is seen once the width becomes 3.
        assertEquals(6, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        server.collection("rateCards").get("Gurgaon").put("image", "iVBORw0KGgoAAAANSUhEUgAAAAMAAAADCAIAAADZSiLoAAAAEElEQVR42mOQm/8VghiwsADdbQ9DAkvS0AAAAABJRU5ErkJggg==");
        help.findViewById(R.id.reloadRateCard).performClick();
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 3);
    }

    @Test
    public void aRefusedQueryTellsTheRunnerAndClearsTheOldDay() throws Exception {
        MainActivity main = drawer(1);
        shows(main, "D2001");
        // A changed secret key makes the server refuse the app's queries, which still carry the
        // old key.
        server.collection("deliveryBoyUsers").get("db2").put("secret_key", "changed");
        main.findViewById(R.id.prevDay).performClick();
        waitFor(() -> "Unable to reach our servers, please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused query, the list no longer shows the day loaded before.
        assertFalse(texts(main).contains("D2001"));
        // Restoring the key lets the slip load again.
        server.collection("deliveryBoyUsers").get("db2").put("secret_key", "sk-db2-9c1e");
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(2);
        shows(main, "D2001", "\u20B9114");
        server.collection("deliveryBoyUsers").get("db2").put("secret_key", "changed");
        main.findViewById(R.id.prevDayEarning).performClick();
        main.findViewById(R.id.prevWeek).performClick();
        // Each refused slip query adds a toast, which makes three in all with the first one.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(texts(main).contains("D2001") || texts(main).contains("\u20B9114"));
    }

    @Test
    public void anOrderTheRunnerRejectsShowsRejectedInHisEarningSlip() throws Exception {
        // The runner is made Available with a good fix, so he can be offered ord2.
        server.collection("deliveryBoyUsers").get("db2").put("current_status", "Available");
        goodFix(28.4630, 77.0410);
        mainScreen("db2");
        waitFor(() -> MainActivity.isShiftActive);
        server.orders.assign("ord2", "db2");
        // Rejecting the offer leads back to the main screen, where the slip lists the order at ₹0.
        next().findViewById(R.id.reject).performClick();
        MainActivity main = (MainActivity) next();
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(2);
        shows(main, "D1002", "(\u20B90)");
    }
}
