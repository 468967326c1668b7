package com.nordavex.runner;

import android.view.View;

import com.nordavex.utils.SendLocationUtil;

class SwipeToPickClosure2 implements View.OnClickListener {
    final SwipeToPick activity;

    SwipeToPickClosure2(SwipeToPick activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendLocationUtil sendLocationUtil = new SendLocationUtil(activity);
        sendLocationUtil.sendLocationManually();
    }
}
