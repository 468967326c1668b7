/*
 * Click handler that builds a SendLocationUtil bound to the delivery activity and triggers a
 * manual location send; each click creates a fresh util.
 */
package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendLocationUtil;

class SwipeToDeliverActivitySendLocationListener implements View.OnClickListener {
    final SwipeToDeliverActivity activity;

    SwipeToDeliverActivitySendLocationListener(SwipeToDeliverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendLocationUtil sendLocationUtil = new SendLocationUtil(activity);
        sendLocationUtil.sendLocationManually();
    }
}
