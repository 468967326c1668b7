/*
 * Shows the runner leaderboard as plain text rows. It queries the leaderboard method with a
 * progress dialog, formats each JSON element into one line and shows the lines in a single-line
 * ArrayAdapter.
 */
package com.nordavex.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordavex.runner.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Leaderboard extends Fragment {

    ListView leaderboardList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        leaderboardList = (ListView) view.findViewById(R.id.leaderboardList);
        new RunnerQuery(getActivity(), ProgressDialog.show(getActivity(), null, "Fetching details...")) {
            @Override
            void onAnswer(String result) throws Exception {
                JSONArray runners = new JSONArray(result);
                ArrayList<String> rows = new ArrayList<>();
                for (int i = 0; i < runners.length(); i++) {
                    JSONObject o = runners.getJSONObject(i);
                    // An element with rank 1, name "A" and deliveries 12 becomes "1. A - 12
                    // deliveries". getString also turns numbers into text. A missing key throws,
                    // and the list is then left without an adapter.
                    rows.add(o.getString("rank") + ". " + o.getString("name") + " - " + o.getString("deliveries") + " deliveries");
                }
                leaderboardList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
            }
        }.call("runnerLeaderboardMethod");
        return view;
    }
}
