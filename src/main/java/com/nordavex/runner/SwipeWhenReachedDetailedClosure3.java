package com.nordavex.runner;

import android.view.View;

class SwipeWhenReachedDetailedClosure3 implements View.OnClickListener {
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedClosure3(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.rejectDelivery();
    }
}
