/*
 * On each tap, builds a new SendInternetSpeedUtil for the activity and calls sendInternetSpeed. No
 * helper is kept between clicks.
 */
package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendInternetSpeedUtil;

class SwipeWhenReachedDetailedNetworkCheckListener implements View.OnClickListener {
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedNetworkCheckListener(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(activity);
        sendInternetSpeedUtil.sendInternetSpeed();
    }
}
