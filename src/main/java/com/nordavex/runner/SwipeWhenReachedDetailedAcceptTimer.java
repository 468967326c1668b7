/*
 * Countdown for the accept window of SwipeWhenReachedDetailed. Each tick writes the remaining
 * seconds and advances the activity's progress bar. On finish, unless the order was accepted in
 * the meantime, it stops the notification, ringtone and vibration, tears down the socket
 * subscription and opens MainActivity.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

/**
 * Counts down the seconds left and returns to MainActivity if the order was not accepted
 */

class SwipeWhenReachedDetailedAcceptTimer extends CountDownTimer{
    final SwipeWhenReachedDetailed activity;
    /**
     * Percent added to the progress bar per tick.
     */
    final double perc;

    SwipeWhenReachedDetailedAcceptTimer(SwipeWhenReachedDetailed activity,
                                     long millisInFuture, long countDownInterval,
                                     double perc) {
        super(millisInFuture, countDownInterval);
        this.activity=activity;
        this.perc=perc;
    }
    @Override
    public void onTick(long millisUntilFinished) {

        // Pads single digits: 7500 ms left shows "07 sec. left", while 12000 ms shows "12 sec.
        // left".
        if (millisUntilFinished / 1000 < 10)
            activity.timerText.setText("0" + millisUntilFinished / 1000 + " sec. left");
        else
            activity.timerText.setText(millisUntilFinished / 1000 + " sec. left");

        activity.timerCounter++;
        // Progress is computed from the number of ticks received, not from the remaining time.
        activity.progressBar.setProgress((int) (perc * activity.timerCounter));

    }

    @Override
    public void onFinish() {

        // acceptFlag is set as soon as acceptance is sent, so a pending accept keeps the runner on
        // the screen.
        if (!activity.acceptFlag) {

            // Each cleanup step is guarded separately, so one failure does not skip the rest.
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

            activity.progressBar.setVisibility(View.GONE);

            Intent i = new Intent(activity, MainActivity.class);


            try {
                activity.runnerCurrentStatusMeteor.unsubscribe(activity.runnerStatusSubsId);
                activity.runnerCurrentStatusMeteor.removeCallback(activity);
                activity.runnerCurrentStatusMeteor.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.startActivity(i);

        }


    }
}
