/*
 * Relays tab selection in the earning slip pager: each selected page index is stored in
 * EarningSlip's static fragmentPosition and the activity title is set again; only page selection
 * is handled.
 */
package com.nordavex.fragments;

import android.support.v4.view.ViewPager;

import com.nordavex.runner.MainActivity;

class EarningSlipPageChangeListener
    implements ViewPager.OnPageChangeListener {
    final EarningSlip earningSlip;

	EarningSlipPageChangeListener(EarningSlip earningSlip) {
        this.earningSlip = earningSlip;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        EarningSlip.fragmentPosition = position;
        MainActivity.instance().setTitle("Earning Slip");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
