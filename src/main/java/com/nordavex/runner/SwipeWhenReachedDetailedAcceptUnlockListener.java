/*
 * Runs when the runner completes the accept swipe. It cancels notification 0, stops the activity's
 * ringtone and the shared static vibrator, then calls sendMessageToServer. Each stop has its own
 * try, so a null or failing one cannot skip the others or the send.
 */
package com.nordavex.runner;

/**
 * Stops the notification, ringtone and vibration, then sends the message to the server
 */

class SwipeWhenReachedDetailedAcceptUnlockListener implements UnlockBar.OnUnlockListener{
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedAcceptUnlockListener(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }
    @Override
    public void onUnlock() {

        try {
            activity.mNotificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activity.ringtone.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SwipeWhenReachedDetailed.vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.sendMessageToServer();
    }
}
