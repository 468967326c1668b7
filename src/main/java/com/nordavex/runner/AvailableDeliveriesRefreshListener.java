/*
 * Handles pull-to-refresh on AvailableDeliveries. With a shift on, it renews the runner status
 * subscription behind a brief dialog; otherwise it just stops the spinner.
 */
package com.nordavex.runner;

import android.app.ProgressDialog;
import android.support.v4.widget.SwipeRefreshLayout;

class AvailableDeliveriesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AvailableDeliveries availableDeliveries;
    
    AvailableDeliveriesRefreshListener(final AvailableDeliveries availableDeliveries) {
        this.availableDeliveries = availableDeliveries;
    }
    
    @Override
    public void onRefresh() {
        if (MainActivity.isShiftActive) {
            this.availableDeliveries.progressDialog = new ProgressDialog(this.availableDeliveries.getActivity());
            this.availableDeliveries.progressDialog.setMessage("Refreshing orders list...");
            this.availableDeliveries.progressDialog.show();
            // The dialog is dismissed as soon as this call returns, so it stays up only while
            // runnerStatusSubscription runs on this thread.
            MainActivity.instance().runnerStatusSubscription();
            AvailableDeliveries.mSwipeRefreshLayout.setRefreshing(false);
            this.availableDeliveries.progressDialog.dismiss();
        }
        else {
            AvailableDeliveries.mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
