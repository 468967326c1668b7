/*
 * Hosts a two-tab pager of earnings pages titled "Single Day" and "Weekly", with a tab strip that
 * spreads tabs evenly, uses a fixed indicator color and reports page changes. The static
 * fragmentPosition records the selected tab: it is reset on each view creation, updated by the
 * page change listener, and checked by the single day listeners before they move the date.
 */
package com.nordavex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.adapters.ViewPagerAdaperEarnings;
import com.nordavex.runner.R;
import com.nordavex.runner.SlidingTabLayout;

public class EarningSlip extends Fragment {

    static int fragmentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earning_slip, container, false);
        // Reset to 0 because the pager opens on its first tab, while the static value outlives
        // earlier views.
        fragmentPosition = 0;
        ViewPager pager = (ViewPager) view.findViewById(R.id.earningPager);
        // The count 2 matches the two titles given here.
        pager.setAdapter(new ViewPagerAdaperEarnings(getFragmentManager(), new CharSequence[]{"Single Day", "Weekly"}, 2));
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.earningTabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new EarningSlipTabColorizer(this));
        tabs.setOnPageChangeListener(new EarningSlipPageChangeListener(this));
        tabs.setViewPager(pager);
        return view;
    }
}
