package com.nordavex.runner;

import android.view.View;

class SwipeToDeliverActivityClosure3 implements View.OnClickListener {
    final SwipeToDeliverActivity activity;

    SwipeToDeliverActivityClosure3(SwipeToDeliverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.invokeContacts();
    }
}
