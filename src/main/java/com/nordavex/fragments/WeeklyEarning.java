/*
 * Shows earnings for a seven-day week inside the earning slip pager, starting with the week that
 * ends yesterday. weekStart and weekEnd hold the shown range as dd/MM/yyyy, firstEnd keeps the
 * newest week's end as the forward limit, and the week listeners move the shared Calendar c.
 * earningSlipMethod shows the range, clears the list and requests those days. Each JSON day
 * becomes a WeeklyEarningModel row.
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

import com.nordavex.adapters.WeeklyEarningListAdapter;
import com.nordavex.data.WeeklyEarningModel;
import com.nordavex.runner.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WeeklyEarning extends Fragment {

    SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
    Calendar c = Calendar.getInstance();
    String weekStart, weekEnd, firstEnd;
    ProgressDialog progressDialog;
    TextView weekRange;
    ListView weekList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_earning, container, false);
        weekRange = (TextView) view.findViewById(R.id.weekRange);
        weekList = (ListView) view.findViewById(R.id.weekEarningList);
        view.findViewById(R.id.prevWeek).setOnClickListener(new WeeklyEarningPrevWeekListener(this, postFormater));
        view.findViewById(R.id.nextWeek).setOnClickListener(new WeeklyEarningNextWeekListener(this, postFormater));
        // the newest week ends yesterday
        c.add(Calendar.DAY_OF_YEAR, -1);
        weekEnd = firstEnd = postFormater.format(c.getTime());
        // Six more days back makes an inclusive seven-day span, so if yesterday was the 14th the
        // week runs from the 8th to the 14th.
        c.add(Calendar.DAY_OF_YEAR, -6);
        weekStart = postFormater.format(c.getTime());
        // Shown here rather than in earningSlipMethod because RunnerQuery only dismisses it; the
        // next week listener shows a new dialog before each later call.
        progressDialog = ProgressDialog.show(getActivity(), null, "Fetching details...");
        earningSlipMethod(weekStart, weekEnd);
        return view;
    }

    void earningSlipMethod(String start, String end) {
        weekRange.setText(start + " - " + end);
        weekList.setAdapter(null);
        new RunnerQuery(getActivity(), progressDialog) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray days = new JSONArray(result);
                ArrayList<WeeklyEarningModel> arrayList = new ArrayList<>();
                for (int i = 0; i < days.length(); i++) {
                    JSONObject o = days.getJSONObject(i);
                    arrayList.add(new WeeklyEarningModel(o.getBoolean("is_pending"), o.getString("date"), o.getString("orders"),
                            o.getString("bonus"), o.getString("earning"), o.getString("total")));
                }
                weekList.setAdapter(new WeeklyEarningListAdapter(arrayList, activity));
            }
        }.call("runnerWeeklyEarningMethod", "start_date", start, "end_date", end);
    }
}
