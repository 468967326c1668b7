/*
 * Shows the runner's order history one day at a time, starting from today. The shown day is kept
 * as a dd/MM/yyyy string in currentUserDate. The previous and next day listeners shift it by one
 * day and call fetchOrderHistoryMethod again, which shows the date, clears the list and asks the
 * server through RunnerQuery. When the answer arrives, each JSON order becomes an OrderHistoryData
 * row in a new adapter.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.adapters.OrderHistoryDataAdapter;
import com.nordavex.data.OrderHistoryData;
import com.nordavex.runner.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderAndShiftHistoryFragment extends Fragment {

    /**
     * Both day listeners parse and format currentUserDate with this format, so every date here
     * stays in day/month/year form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    String currentUserDate, prevDate, nextDate;
    TextView historyDate;
    ListView historyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        historyDate = (TextView) view.findViewById(R.id.historyDate);
        historyList = (ListView) view.findViewById(R.id.historyList);
        view.findViewById(R.id.prevDay).setOnClickListener(new OrderAndShiftHistoryFragmentPrevDayListener(this));
        view.findViewById(R.id.nextDay).setOnClickListener(new OrderAndShiftHistoryFragmentNextDayListener(this));
        // Starts on today's formatted date, and the next day listener compares against this same
        // string to stop moving past today.
        currentUserDate = dateFormat.format(new Date());
        fetchOrderHistoryMethod(currentUserDate);
        return view;
    }

    void fetchOrderHistoryMethod(String date) {
        historyDate.setText(date);
        // Cleared first so the previous day's rows are not shown while the new request is pending.
        historyList.setAdapter(null);
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching details...")) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray orders = new JSONArray(result);
                ArrayList<OrderHistoryData> orderHistoryList = new ArrayList<>();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    OrderHistoryData data = new OrderHistoryData();
                    data.setOrderId(o.getString("order_id"));
                    data.setOrderAddress(o.getString("address"));
                    data.setOrderTime(o.getString("time"));
                    data.setTotalDistance(o.getString("distance"));
                    data.setTotalEarning(o.getString("earning"));
                    data.setOrderShiftTime(o.getString("shift_time"));
                    data.setPending(o.getBoolean("is_pending"));
                    data.setCancelled(o.getBoolean("is_cancelled"));
                    orderHistoryList.add(data);
                }
                // The adapter is built only after every row parses; a missing key throws inside
                // onAnswer, which RunnerQuery catches and reports with a toast, leaving the list
                // empty.
                historyList.setAdapter(new OrderHistoryDataAdapter(activity, orderHistoryList));
            }
        }.call("runnerOrderHistoryMethod", "date", date);
    }
}
