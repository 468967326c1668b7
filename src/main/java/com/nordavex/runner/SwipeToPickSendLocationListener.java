/*
 * Click handler that builds a SendLocationUtil bound to the pick activity and triggers a manual
 * location send.
 */
package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendLocationUtil;

class SwipeToPickSendLocationListener implements View.OnClickListener {
    final SwipeToPick activity;

    SwipeToPickSendLocationListener(SwipeToPick activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendLocationUtil sendLocationUtil = new SendLocationUtil(activity);
        sendLocationUtil.sendLocationManually();
    }
}
