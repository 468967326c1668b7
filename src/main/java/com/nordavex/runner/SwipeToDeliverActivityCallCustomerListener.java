/*
 * Forwards a click on its view to the delivery activity's callCustomer method and keeps no state
 * besides that activity reference.
 */
package com.nordavex.runner;

import android.view.View;

class SwipeToDeliverActivityCallCustomerListener implements View.OnClickListener {
    final SwipeToDeliverActivity activity;

    SwipeToDeliverActivityCallCustomerListener(SwipeToDeliverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.callCustomer();
    }
}
