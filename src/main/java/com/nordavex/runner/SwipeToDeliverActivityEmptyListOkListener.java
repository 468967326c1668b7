/*
 * Button handler for the empty-order-list dialog: it dismisses the activity's alert and then
 * replaces the delivery screen with MainActivity.
 */
package com.nordavex.runner;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Launches the MainActivity when the empty list dialog button is clicked
 */

class SwipeToDeliverActivityEmptyListOkListener implements DialogInterface.OnClickListener{
    final SwipeToDeliverActivity activity;

    SwipeToDeliverActivityEmptyListOkListener(SwipeToDeliverActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.emptyListAlertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(activity, MainActivity.class);

        // Navigation is skipped once the activity is finishing, so a repeated click does not start
        // MainActivity again.
        if (!activity.isFinishing()) {
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
