package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendInternetSpeedUtil;

class SwipeWhenReachedDetailedClosure2 implements View.OnClickListener {
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedClosure2(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(activity);
        sendInternetSpeedUtil.sendInternetSpeed();
    }
}
