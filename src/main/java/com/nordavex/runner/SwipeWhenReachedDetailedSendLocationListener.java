/*
 * On each tap, makes a new SendLocationUtil for the activity and calls sendLocationManually, so
 * the runner can push his position on demand.
 */
package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendLocationUtil;

class SwipeWhenReachedDetailedSendLocationListener implements View.OnClickListener {
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedSendLocationListener(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendLocationUtil sendLocationUtil = new SendLocationUtil(activity);
        sendLocationUtil.sendLocationManually();
    }
}
