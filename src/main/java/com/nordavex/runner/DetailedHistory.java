/*
 * Shows a weekly order report built entirely from the launching Intent. The "heading" string extra
 * becomes the toolbar subtitle. The serialized DataWrapper under "data" supplies the history list,
 * which DetailedHistoryAdapter binds to the ListView. The network-check icon is hidden, and no
 * state is kept beyond what onCreate sets.
 */
package com.nordavex.runner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordavex.adapters.DetailedHistoryAdapter;
import com.nordavex.data.DataWrapper;
import com.nordavex.data.HistoryOrderData;

import java.util.ArrayList;

public class DetailedHistory extends AppCompatActivity {

    Toolbar toolbar;
    ArrayList<HistoryOrderData> historyOrderDataArrayList;
    DetailedHistoryAdapter detailedHistoryAdapter;
    ListView listView;
    ImageView networkCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_history);

        toolbar= (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Weekly Order Report");
        // The launching Intent must carry extras, because getExtras() is dereferenced directly and
        // a missing bundle throws here.
        getSupportActionBar().setSubtitle(getIntent().getExtras().getString("heading"));
        try{
            if (historyOrderDataArrayList.size() > 0){
                historyOrderDataArrayList.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The "data" extra must hold a DataWrapper; if it is absent, dw is null and the next line
        // throws.
        DataWrapper dw = (DataWrapper)getIntent().getSerializableExtra("data");
        historyOrderDataArrayList = dw.getHistoryData();
        Log.d("devlog" , "inside activity"+historyOrderDataArrayList.size());

        networkCheck = (ImageView)findViewById(R.id.networkCheck);
        networkCheck.setVisibility(View.GONE);
        listView = (ListView)findViewById(R.id.expandableListView);
        // The adapter is given the same list reference taken from the wrapper, so its rows are
        // exactly those history entries.
        detailedHistoryAdapter = new DetailedHistoryAdapter(getApplicationContext() , historyOrderDataArrayList);

        listView.setAdapter(detailedHistoryAdapter);
        detailedHistoryAdapter.notifyDataSetChanged();
    }
}
