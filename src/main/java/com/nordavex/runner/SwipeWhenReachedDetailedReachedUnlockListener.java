/*
 * Handles the swipe that marks the store reached. It first refreshes accept_pin from preferences.
 * While faultyLocation is true, or was never stored, the bar is reset so the runner can swipe
 * again. With a good location, a store pin of "yes" that isn't yet verified gets the PIN popup;
 * any other case calls reachedUpdate directly.
 */
package com.nordavex.runner;

import android.widget.Toast;

/**
 * Handles the reached swipe, asking for the store pin first when it is required
 */

class SwipeWhenReachedDetailedReachedUnlockListener implements UnlockBar.OnUnlockListener{
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedReachedUnlockListener(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }

    @Override
    public void onUnlock() {

        try {
            activity.accept_pin = activity.prefs.getString("accept_store_pin", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!activity.prefs.getBoolean("faultyLocation", true)) {
            if (!activity.pinToVerify && activity.accept_pin.equalsIgnoreCase("yes")) {
                activity.showStorePinPopUp();
            } else {
                activity.reachedUpdate();
            }
        } else {
            activity.unlockSwipeFill.reset();
            Toast.makeText(activity.getApplicationContext(), "Your location isn't accurate, please try after a while or contact" +
                    "HUB!", Toast.LENGTH_SHORT).show();
        }
    }
}
