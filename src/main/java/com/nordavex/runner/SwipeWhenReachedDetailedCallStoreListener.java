/*
 * Opens the phone's dialer with the activity's store number when the call button is tapped; the
 * runner still has to place the call himself.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Launches the dial intent using store number to dial.
 */

class SwipeWhenReachedDetailedCallStoreListener implements View.OnClickListener{
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedCallStoreListener(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // A null number does nothing at all, with no toast.
        if (activity.storePhn != null) {
            // The text "Undefined", in any letter case, gets a toast in place of the dialer.
            if (activity.storePhn.equalsIgnoreCase("Undefined")) {
                Toast.makeText(activity.getApplicationContext(), "Number not available", Toast.LENGTH_LONG).show();
            } else {
                try {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    // Spaces around the number are trimmed before it becomes a tel: URI. A failure
                    // to start the dialer is only logged.
                    i.setData(Uri.parse("tel:" + activity.storePhn.trim()));
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
