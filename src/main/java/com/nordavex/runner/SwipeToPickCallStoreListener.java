/*
 * Opens the dialer with the first order's store phone, trimmed, or shows a toast when that number
 * is the text Undefined; with an empty order list it does nothing.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class SwipeToPickCallStoreListener implements View.OnClickListener {
    final SwipeToPick activity;

    SwipeToPickCallStoreListener(SwipeToPick activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (SwipeWhenReached.orderList.size() > 0) {
            // The comparison ignores case, so "undefined" is refused too; ACTION_DIAL only fills
            // in the number and the runner still places the call.
            if (SwipeWhenReached.orderList.get(0).getStorePhone().equalsIgnoreCase("Undefined")) {
                Toast.makeText(activity.getApplicationContext(), "Number not available", Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + SwipeWhenReached.orderList.get(0).getStorePhone().trim()));
                activity.startActivity(i);
            }
        }
    }
}
