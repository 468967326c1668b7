/*
 * Shows one day's per-delivery earnings inside the earning slip pager, starting from today.
 * newDateStr holds the shown day as dd/MM/yyyy. While the pager's first tab is selected, the next
 * and previous day listeners move it by one day and call singleDayHistory, which shows the date,
 * clears the list and requests that day through RunnerQuery. Each JSON delivery becomes a
 * data-layer SingleDayEarning row in a new adapter.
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

import com.nordavex.adapters.SingleDayEarningAdapter;
import com.nordavex.runner.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SingleDayEarning extends Fragment {

    /**
     * Both day listeners parse and format newDateStr with this format, so every date here is in
     * this one form.
     */
    SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
    String newDateStr, nextDate, prevDate;
    TextView earningDate;
    ListView earningList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_day_earning, container, false);
        earningDate = (TextView) view.findViewById(R.id.earningDate);
        earningList = (ListView) view.findViewById(R.id.dayEarningList);
        view.findViewById(R.id.nextDayEarning).setOnClickListener(new SingleDayEarningNextDayListener(this));
        view.findViewById(R.id.prevDayEarning).setOnClickListener(new SingleDayEarningPrevDayListener(this));
        // The next day listener compares against today's formatted date, so starting on today
        // means forward moves are refused at once.
        newDateStr = postFormater.format(new Date());
        singleDayHistory(newDateStr);
        return view;
    }

    void singleDayHistory(String day) {
        earningDate.setText(day);
        // Cleared so the old day's rows are not shown while the request runs.
        earningList.setAdapter(null);
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching details...")) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray deliveries = new JSONArray(result);
                // Fully qualified because this fragment class shares the simple name
                // SingleDayEarning with the data class.
                ArrayList<com.nordavex.data.SingleDayEarning> arrayList = new ArrayList<>();
                for (int i = 0; i < deliveries.length(); i++) {
                    JSONObject o = deliveries.getJSONObject(i);
                    com.nordavex.data.SingleDayEarning earning = new com.nordavex.data.SingleDayEarning();
                    earning.setDeliveryId(o.getString("delivery_id"));
                    earning.setBase(o.getString("base"));
                    earning.setMileage(o.getString("mileage"));
                    earning.setTotal(o.getString("total"));
                    earning.setIsPending(o.getBoolean("is_pending"));
                    earning.setIsRejected(o.getBoolean("is_rejected"));
                    earning.setCancelled(o.getBoolean("is_cancelled"));
                    arrayList.add(earning);
                }
                earningList.setAdapter(new SingleDayEarningAdapter(arrayList, activity));
            }
        }.call("runnerDayEarningMethod", "date", day);
    }
}
