/*
 * Screen for a newly assigned order that first asks the runner to accept it and then to swipe on
 * reaching the store. onCreate starts the accept phase (notification, vibration, ringtone,
 * countdown) when the intent carries a positive acceptDuration; otherwise it goes straight to the
 * reached phase. Each server step goes through callServer, whose success and failure land in done
 * and failed, keyed by step name. done therefore drives the flow from Accepted to the reached
 * swipe, and from Reached or Rejected to the next activity. A Meteor subscription to runner_data
 * runs throughout and ends the screen with an alert when the order is taken away.
 */
package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;

import im.delight.android.ddp.MeteorCallback;

/**
 * New order: accept it within the timer (or reject it), then swipe when the store is reached.
 */
public class SwipeWhenReachedDetailed extends AppCompatActivity implements MeteorCallback {
    /**
     * Static; the accept timer reaches it as SwipeWhenReachedDetailed.vibrator rather than through
     * the activity.
     */
    static Vibrator vibrator;
    NotificationManager mNotificationManager;
    Ringtone ringtone;
    String storePhn;
    TextView timerText;
    /**
     * Tick count that the accept timer multiplies by its step percentage to set the progress bar.
     */
    int timerCounter = 0;
    ProgressBar progressBar;
    /**
     * True once acceptance has been sent or was not needed; the timer's onFinish leaves the screen
     * only while it is false.
     */
    boolean acceptFlag = false;
    Meteor runnerCurrentStatusMeteor;
    String runnerStatusSubsId;
    SharedPreferences prefs;
    String accept_pin = "";
    boolean pinToVerify = false;
    UnlockBar unlockSwipeFill;
    double lat, lng, storeLt, storeLn;
    Toolbar toolbar;
    Button reject;
    /**
     * Created only in the accept phase; it stays null when acceptDuration is 0.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_when_reached_detailed);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("New Order");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.sendLocation).setOnClickListener(new SwipeWhenReachedDetailedSendLocationListener(this));
        findViewById(R.id.networkCheck).setOnClickListener(new SwipeWhenReachedDetailedNetworkCheckListener(this));
        reject = (Button) findViewById(R.id.reject);
        reject.setOnClickListener(new SwipeWhenReachedDetailedRejectListener(this));
        findViewById(R.id.callStore).setOnClickListener(new SwipeWhenReachedDetailedCallStoreListener(this));
        findViewById(R.id.navigateStore).setOnClickListener(new SwipeWhenReachedDetailedNavigateStoreListener(this));
        timerText = (TextView) findViewById(R.id.timerText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        unlockSwipeFill = (UnlockBar) findViewById(R.id.unlock);
        // Requires at least one order in SwipeWhenReached.orderList; get(0) throws on an empty
        // list.
        storePhn = SwipeWhenReached.orderList.get(0).getStorePhone();
        ((TextView) findViewById(R.id.destination)).setText(SwipeWhenReached.orderList.get(0).getStoreName() + "\n"
                + SwipeWhenReached.orderList.get(0).getStoreAddress());

        runnerCurrentStatusMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
        runnerCurrentStatusMeteor.addCallback(this);
        runnerCurrentStatusMeteor.connect();

        // Accept window in milliseconds; a missing extra gives 0 and skips the accept phase.
        int acceptDuration = getIntent().getIntExtra("acceptDuration", 0);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (acceptDuration > 0) {
            // Notification id 0 is the one that stopRinging and the timer later cancel.
            mNotificationManager.notify(0, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.nordavex_notificationbar)
                    .setContentTitle("Nordavex")
                    .setContentText("An order has been assigned to you")
                    .setAutoCancel(true).build());
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for the whole accept window.
            vibrator.vibrate(acceptDuration);
            ringtone = OrderCall.ring(this, R.raw.new_order);
            // Rejecting stays allowed unless can_runner_reject holds something other than yes,
            // ignoring case; a missing key counts as yes.
            if (!prefs.getString("can_runner_reject", "yes").equalsIgnoreCase("yes"))
                reject.setVisibility(View.GONE);
            unlockSwipeFill.setText("Swipe to accept");
            unlockSwipeFill.setOnUnlockListener(new SwipeWhenReachedDetailedAcceptUnlockListener(this));
            // Ticks every second, and the step is 100000 / acceptDuration percent, so a 30000 ms
            // window adds about 3.33 per tick.
            countDownTimer = new SwipeWhenReachedDetailedAcceptTimer(this, acceptDuration, 1000,
                    100.0 * 1000 / acceptDuration).start();
        } else {
            // Without an accept window the order counts as accepted and the reached swipe is shown
            // directly.
            acceptFlag = true;
            showReached();
        }
    }

    /**
     * Switches to the reached phase by hiding the timer, progress bar and reject button, and
     * rebinding the same unlock bar to the reached listener.
     */
    private void showReached() {
        setTitle("Reach Store");
        timerText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        reject.setVisibility(View.GONE);
        // Reset before rebinding, so the bar left unlocked by the accept swipe can be swiped
        // again.
        unlockSwipeFill.reset();
        unlockSwipeFill.setText("Swipe when reached");
        unlockSwipeFill.setOnUnlockListener(new SwipeWhenReachedDetailedReachedUnlockListener(this));
    }

    void sendMessageToServer() {
        // Set before the call so the timer's onFinish does not send the runner away while the
        // request is pending; failed clears it on error.
        acceptFlag = true;
        callServer("updateOrderStatusMethod", OrderCall.statusParams(this, "Accepted", "Accepted"), "Accepted");
    }

    void rejectDelivery() {
        try {
            // The timer is null outside the accept phase, so cancel is guarded.
            countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopRinging();
        // Listening stops before the call; failed reconnects if the rejection is not accepted by
        // the server.
        stopListening();
        callServer("updateOrderStatusMethod", OrderCall.statusParams(this, "Rejected", "Accepted"), "Rejected");
    }

    void reachedUpdate() {
        // done calls this after a successful Pin step.
        callServer("updateOrderStatusMethod", OrderCall.statusParams(this, "Reached", "Accepted"), "Reached");
    }

    // store PIN popup, checked by the server before the reached update
    void showStorePinPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.store_pin_cash_return, null);
        // The layout's resetPin view is hidden for this dialog.
        view.findViewById(R.id.resetPin).setVisibility(View.GONE);
        final EditText storePin = (EditText) view.findViewById(R.id.storepin);
        // Not cancelable, so the dialog closes only through its buttons; Cancel and a short PIN
        // both reset the bar.
        builder.setView(view)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        unlockSwipeFill.reset();
                    }
                })
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the length is checked here: for example, "12" is refused locally,
                        // while "1234" is sent for the server to verify.
                        if (storePin.getText().length() < 4) {
                            unlockSwipeFill.reset();
                            Toast.makeText(SwipeWhenReachedDetailed.this, "Please enter 4 digit pin", Toast.LENGTH_SHORT).show();
                        } else {
                            // Params are the runner id, the store id wrapped in single quotes, the
                            // order id, the secret key and the PIN hashed by
                            // UpdateOrderActivity.md5.
                            callServer("storePinVerificationMethod", new Object[]{prefs.getString("deliveryBoy_id", ""),
                                    "'" + SwipeWhenReached.orderList.get(0).getStoreId() + "'", SwipeWhenReached.orderList.get(0).getOrderId(),
                                    prefs.getString("secret_key", ""), UpdateOrderActivity.md5(storePin.getText().toString())}, "Pin");
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Single route for every server call on this screen; the step label decides what done or
     * failed does next.
     */
    private void callServer(String method, Object[] params, final String step) {
        OrderCall.call(this, method, params, new OrderCall.Result() {
            @Override
            public void onDone() {
                done(step);
            }

            @Override
            public void onFailed(String message) {
                failed(step, message);
            }
        });
    }

    private void done(String step) {
        // Acceptance stops the countdown and switches to the reached swipe without leaving the
        // screen.
        if (step.equals("Accepted")) {
            countDownTimer.cancel();
            showReached();
        } else if (step.equals("Pin")) {
            // A verified PIN is recorded and followed by the Reached status update.
            pinToVerify = true;
            reachedUpdate();
        } else {
            stopListening();
            // Rejected returns to MainActivity; Reached opens UpdateOrderActivity when the first
            // order's destination text is empty, and SwipeToPick otherwise.
            Intent i = new Intent(this, step.equals("Rejected") ? MainActivity.class
                    : SwipeWhenReached.orderList.get(0).getDestinationLocaiton().equals("") ? UpdateOrderActivity.class
                    : SwipeToPick.class);
            startActivity(i);
            finish();
        }
    }

    private void failed(String step, String message) {
        // Clearing the flag lets the timer's onFinish leave the screen if the window runs out
        // after a failed accept.
        if (step.equals("Accepted"))
            acceptFlag = false;
        if (step.equals("Rejected")) {
            // rejectDelivery already disconnected the socket, so a failed rejection reconnects,
            // and onConnect subscribes again.
            runnerCurrentStatusMeteor.addCallback(this);
            runnerCurrentStatusMeteor.connect();
        }
        // Every failure resets the bar so the last swipe can be repeated.
        unlockSwipeFill.reset();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void stopRinging() {
        // Each stop is guarded on its own, because the vibrator and ringtone are unset when the
        // accept phase never ran, and one failure then does not skip the other.
        mNotificationManager.cancel(0);
        try {
            vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ringtone.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopListening() {
        try {
            // Shared by the rejection, completion and taken-away paths; any exception is only
            // logged.
            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
            runnerCurrentStatusMeteor.removeCallback(this);
            runnerCurrentStatusMeteor.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        // Runs on every connect, including the reconnect after a failed rejection, and stores the
        // new subscription id for stopListening.
        runnerStatusSubsId = runnerCurrentStatusMeteor.subscribe("runner_data",
                new Object[]{prefs.getString("deliveryBoy_id", ""), prefs.getString("secret_key", "")});
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onException(Exception e) {
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        // Added documents go through the same taken-away check as changes.
        onDataChanged(collectionName, documentID, newValuesJson, null);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        // When OrderCall.takenAway reports true, listening stops; unless the screen is already
        // finishing, the timer, ringing and notification also stop before the processed alert.
        if (OrderCall.takenAway(collectionName, updatedValuesJson)) {
            stopListening();
            if (!isFinishing()) {
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopRinging();
                OrderCall.showProcessedAlert(this);
            }
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
    }
}
