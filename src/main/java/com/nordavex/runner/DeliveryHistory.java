/*
 * Shows the runner's payments as two swipeable pages, deliveries and shifts, under evenly spread
 * tabs.
 */
package com.nordavex.runner;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.nordavex.adapters.PaymentViewPagerAdapter;

public class DeliveryHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_history);
        setTitle("Payments");
        ViewPager pager = (ViewPager) findViewById(R.id.paymentsPager);
        // PaymentViewPagerAdapter gets both titles and a page count of 2 that matches them.
        pager.setAdapter(new PaymentViewPagerAdapter(getSupportFragmentManager(), new CharSequence[]{"Deliveries", "Shifts"}, 2));
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.paymentsTabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new DeliveryHistoryTabColorizer(this));
        // Linked to the pager only after its adapter and the tab options are set.
        tabs.setViewPager(pager);
    }
}
