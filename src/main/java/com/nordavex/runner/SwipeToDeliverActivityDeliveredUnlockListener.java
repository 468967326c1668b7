/*
 * Handles the delivered swipe on the delivery screen. When the stored location flag allows it, it
 * logs a mock-location event to Answers if one was detected, tears down the activity's Meteor
 * status listener and opens the order-completion popup. Otherwise it resets the bar and shows a
 * toast.
 */
package com.nordavex.runner;

import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Event to handle when user drags delivered button to deliver
 */

class SwipeToDeliverActivityDeliveredUnlockListener implements UnlockBar.OnUnlockListener{
    final SwipeToDeliverActivity activity;

    SwipeToDeliverActivityDeliveredUnlockListener(SwipeToDeliverActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onUnlock() {

        // A missing faultyLocation preference defaults to true, so the swipe is refused until
        // something stores false.
        if (!activity.sharedPreferences.getBoolean("faultyLocation", true)) {
            // A mock location is only logged here, not blocked; completion still goes ahead.
            if (LocationServiceTime.isMockLocation) {
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Spoofed Location @ Delivered:" + activity.sharedPreferences.getString("deliveryBoy_id", "")));

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // Unsubscribe, remove the callback, then disconnect, so no status update reaches the
            // activity while the order is being completed; any failure is only logged.
            try {
                activity.runnerCurrentStatusMeteor.unsubscribe(activity.runnerStatusSubId);
                activity.runnerCurrentStatusMeteor.removeCallback(activity);
                activity.runnerCurrentStatusMeteor.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.completingOrderPopUp();

        } else {
            // Resetting the bar lets the runner swipe again later.
            activity.unlockDelivered.reset();
            Toast.makeText(activity.getApplicationContext(), "Your location isn't accurate, please try after a while or contact HUB!", Toast.LENGTH_SHORT).show();
        }
    }
}
