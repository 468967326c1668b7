/*
 * Click handler that builds a SendInternetSpeedUtil bound to the pick activity and asks it to send
 * the internet speed, once per click.
 */
package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendInternetSpeedUtil;

class SwipeToPickNetworkCheckListener implements View.OnClickListener {
    final SwipeToPick activity;

    SwipeToPickNetworkCheckListener(SwipeToPick activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(activity);
        sendInternetSpeedUtil.sendInternetSpeed();
    }
}
