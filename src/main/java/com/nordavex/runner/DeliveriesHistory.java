/*
 * Shows paid and unpaid deliveries as two swipeable pages under evenly spread tabs.
 */
package com.nordavex.runner;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class DeliveriesHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliveries_history);
        setTitle("Deliveries History");
        ViewPager pager = (ViewPager) findViewById(R.id.deliveriesPager);
        // The page count 2 matches the two titles given, one page per tab.
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), new CharSequence[]{"Paid", "Unpaid"}, 2));
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.deliveriesTabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new DeliveriesHistoryTabColorizer(this));
        // Linked to the pager only after the pager has its adapter and the tab options are set.
        tabs.setViewPager(pager);
    }
}
