/*
 * Handles the pick swipe. When the faultyLocation preference is false, it logs a spoofed-location
 * event to Answers if a mock location was detected and then calls onSwipeToPick. Otherwise it
 * resets the bar and shows a toast.
 */
package com.nordavex.runner;

import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Event to handle when user drags swipe when reached button to pick orders
 */

class SwipeToPickPickedUnlockListener implements UnlockBar.OnUnlockListener{
    final SwipeToPick activity;

    SwipeToPickPickedUnlockListener(SwipeToPick activity) {
        this.activity = activity;
    }

    @Override
    public void onUnlock() {
        // A missing preference defaults to true, so the swipe is refused.
        if (!activity.sharedPreferences.getBoolean("faultyLocation", true)) {
            if (LocationServiceTime.isMockLocation) {
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Spoofed Location @ Picked:" + activity.sharedPreferences.getString("deliveryBoy_id", "")));

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // A mock location is only logged, not blocked; the status update goes ahead.
            activity.onSwipeToPick();
        } else {
            activity.unlockSwipePick.reset();
            Toast.makeText(activity.getApplicationContext(), "Your location isn't accurate, please try after a while or contact" +
                    "HUB!", Toast.LENGTH_SHORT).show();
        }
    }


}
