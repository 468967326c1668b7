/*
 * Starts reverse geocoding of CurrentActivity's stored coordinates when the address button is
 * clicked.
 */
package com.nordavex.runner;

import android.view.View;

class CurrentActivityGetAddressListener implements View.OnClickListener {
    final CurrentActivity activity;
    
    CurrentActivityGetAddressListener(final CurrentActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final View v) {
        // The handler is built here on the click's UI thread, so its reply is handled on that
        // thread's looper.
        CurrentActivity.getAddressFromLocation(CurrentActivity.latitude, CurrentActivity.longitude, this.activity.getApplicationContext(), this.activity.new GeocoderHandler());
    }
}
