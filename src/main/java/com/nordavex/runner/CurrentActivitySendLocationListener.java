/*
 * Sends the current location on click, or shows a toast when no usable coordinates were loaded.
 */
package com.nordavex.runner;

import android.view.View;
import android.widget.Toast;

class CurrentActivitySendLocationListener implements View.OnClickListener {
    final CurrentActivity activity;
    
    CurrentActivitySendLocationListener(final CurrentActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final View v) {
        // A zero in either coordinate counts as unknown: latitude 12.5 with longitude 0.0 still
        // gets the toast.
        if (CurrentActivity.latitude != 0.0 && CurrentActivity.longitude != 0.0) {
            this.activity.sendCurrentLocation();
        }
        else {
            Toast.makeText(this.activity, "We could not locate you, please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
