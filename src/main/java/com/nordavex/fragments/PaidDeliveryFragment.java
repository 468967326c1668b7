/*
 * Lists the runner's paid payments, and a tap on one opens the orders of its date range in
 * DetailedHistory. On view creation a RunnerQuery fetches the payments. For each payment the
 * answer also gives a "start - end" range and a date, kept in parallel arrays indexed like the
 * list rows and handed to the item click listener. The listener sets headingRange and calls
 * fetchOrdersInDateRange, which starts a second query and launches DetailedHistory with the
 * heading and the orders wrapped in a DataWrapper.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordavex.adapters.PaymentDeliveriesAdapter;
import com.nordavex.data.DataWrapper;
import com.nordavex.data.HistoryOrderData;
import com.nordavex.data.PaymentDeliveries;
import com.nordavex.runner.DetailedHistory;
import com.nordavex.runner.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PaidDeliveryFragment extends Fragment {

    /**
     * Set by the item listener to the latest list returned from fetchOrdersInDateRange; being
     * static, it outlives this fragment instance.
     */
    static ArrayList<HistoryOrderData> orderDataList;
    /**
     * The tapped payment's date, set by the item listener before fetchOrdersInDateRange runs and
     * read when that answer arrives, to title DetailedHistory.
     */
    String headingRange;
    ListView paidList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paid_delivery, container, false);
        paidList = (ListView) view.findViewById(R.id.paidList);
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching details...")) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray weeks = new JSONArray(result);
                ArrayList<PaymentDeliveries> arrayList = new ArrayList<>();
                // Both arrays hold one entry per payment at the same index as its row, so a click
                // position picks the matching range and date.
                String[] arrayDateRange = new String[weeks.length()];
                String[] arrayStringDateRange = new String[weeks.length()];
                for (int i = 0; i < weeks.length(); i++) {
                    JSONObject o = weeks.getJSONObject(i);
                    arrayList.add(new PaymentDeliveries(o.getString("amount_paid"), o.getString("date"), o.getString("mode"), o.getString("desc")));
                    // Joined with " - " so the listener can split at the last dash; a start A and
                    // an end B become "A - B".
                    arrayDateRange[i] = o.getString("start_date") + " - " + o.getString("end_date");
                    arrayStringDateRange[i] = o.getString("date");
                }
                paidList.setAdapter(new PaymentDeliveriesAdapter(activity, arrayList));
                // Set inside onAnswer because the arrays it reads exist only once the answer is
                // parsed.
                paidList.setOnItemClickListener(new PaidDeliveryFragmentPaymentItemListener(PaidDeliveryFragment.this, arrayDateRange, arrayStringDateRange));
            }
        }.call("runnerPaidDeliveriesMethod");
        return view;
    }

    // the list is filled, then shown in DetailedHistory, when the answer comes
    ArrayList<HistoryOrderData> fetchOrdersInDateRange(String startDate, String endDate) {
        // Final so the anonymous query can add to the same list this method returns.
        final ArrayList<HistoryOrderData> historyOrderDatas = new ArrayList<>();
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching details...")) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray orders = new JSONArray(result);
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    HistoryOrderData data = new HistoryOrderData();
                    data.setDeliveryId(o.getString("delivery_id"));
                    data.setAddress(o.getString("address"));
                    data.setTimeStamp(o.getString("time_stamp"));
                    data.setNumberOfChilds(o.getString("number_of_childs"));
                    data.setNetShiftTime(o.getDouble("net_shift_time"));
                    data.setTotalEarning(o.getString("total_earning"));
                    data.setPending(o.getBoolean("is_pending"));
                    data.setPackageCharge(o.getString("package_charge"));
                    data.setExtraMileageEarning(o.getString("extra_mileage_earning"));
                    data.setDeliveryBoyAmount(o.getString("deliveryBoy_amount"));
                    data.setEarningCharge(o.getString("earning_charge"));
                    data.setExtraMileage(o.getString("extra_mileage"));
                    data.setActualMileage(o.getString("actual_mileage"));
                    historyOrderDatas.add(data);
                }
                Intent intent = new Intent(activity, DetailedHistory.class);
                // The heading is the tapped payment's date, and the orders travel in a DataWrapper
                // extra.
                intent.putExtra("heading", headingRange);
                intent.putExtra("data", new DataWrapper(historyOrderDatas));
                activity.startActivity(intent);
            }
        }.call("runnerOrdersInRangeMethod", "start_date", startDate.trim(), "end_date", endDate.trim());
        return historyOrderDatas;
    }
}
