/*
 * Forwards a tap on the reject button straight to the activity's rejectDelivery, with no checks of
 * its own.
 */
package com.nordavex.runner;

import android.view.View;

class SwipeWhenReachedDetailedRejectListener implements View.OnClickListener {
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedRejectListener(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.rejectDelivery();
    }
}
