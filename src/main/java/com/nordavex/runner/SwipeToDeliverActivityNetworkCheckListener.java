/*
 * Click handler that builds a SendInternetSpeedUtil bound to the delivery activity and asks it to
 * send the internet speed; each click creates a new util.
 */
package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendInternetSpeedUtil;

class SwipeToDeliverActivityNetworkCheckListener implements View.OnClickListener {
    final SwipeToDeliverActivity activity;

    SwipeToDeliverActivityNetworkCheckListener(SwipeToDeliverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(activity);
        sendInternetSpeedUtil.sendInternetSpeed();
    }
}
