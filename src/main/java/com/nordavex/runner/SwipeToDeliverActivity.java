/*
 * Final stage of an order. It shows the first queued order's destination and the cash to collect,
 * and offers call, navigate, network-check and send-location actions. A swipe, a confirmation
 * dialog and an OrderCall complete the delivery. Meanwhile it listens on runner_data; if the hub
 * sets the runner back to Available, the order counts as already processed and the runner is sent
 * to the main screen. It needs at least one order in SwipeWhenReached.orderList; otherwise it only
 * shows an alert.
 */
package com.nordavex.runner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;

import im.delight.android.ddp.MeteorCallback;

/**
 * Order picked: navigate to the customer and swipe when delivered.
 */
public class SwipeToDeliverActivity extends AppCompatActivity implements MeteorCallback {
    SharedPreferences sharedPreferences;
    /**
     * Used only to watch runner_data while this screen is open; OrderCall makes its own connection
     * for the delivery itself.
     */
    Meteor runnerCurrentStatusMeteor;
    /**
     * Kept so the subscription can be dropped when the order is taken away.
     */
    String runnerStatusSubId;
    UnlockBar unlockDelivered;
    AlertDialog emptyListAlertDialog;
    double destLat, destLng, lat, lng;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_to_deliver);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Deliver Order");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.networkCheck).setOnClickListener(new SwipeToDeliverActivityNetworkCheckListener(this));
        findViewById(R.id.sendLocation).setOnClickListener(new SwipeToDeliverActivitySendLocationListener(this));
        findViewById(R.id.callCustomer).setOnClickListener(new SwipeToDeliverActivityCallCustomerListener(this));
        findViewById(R.id.navigate).setOnClickListener(new SwipeToDeliverActivityNavigateListener(this));
        unlockDelivered = (UnlockBar) findViewById(R.id.unlock);
        unlockDelivered.setText("Swipe when delivered");
        unlockDelivered.setOnUnlockListener(new SwipeToDeliverActivityDeliveredUnlockListener(this));
        // With no queued order the screen stops after showing the alert, before the destination
        // text and the connection are set up, so runnerCurrentStatusMeteor stays null.
        if (SwipeWhenReached.orderList.size() == 0) {
            emptyListAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("Oops!! Some problem occured...")
                    .setMessage("Please go back to main screen")
                    .setCancelable(false)
                    .setPositiveButton("OK", new SwipeToDeliverActivityEmptyListOkListener(this)).create();
            emptyListAlertDialog.show();
            return;
        }
        ((TextView) findViewById(R.id.destination)).setText(SwipeWhenReached.orderList.get(0).getDestinationLocaiton() + ", "
                + SwipeWhenReached.orderList.get(0).getDestinationAddress() + "\n₹" + SwipeWhenReached.orderList.get(0).getCashToCollect()
                + " to be collected");
        runnerCurrentStatusMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
        listen();
    }

    /**
     * The callback is added before connect so that onConnect arrives and subscribes; listen is
     * also called again after a declined or failed delivery.
     */
    private void listen() {
        runnerCurrentStatusMeteor.addCallback(this);
        runnerCurrentStatusMeteor.connect();
    }

    void callCustomer() {
        Intent i = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the first order's trimmed number; the runner
        // still places the call.
        i.setData(Uri.parse("tel:" + SwipeWhenReached.orderList.get(0).getDestinationPhone().trim()));
        startActivity(i);
    }

    void completingOrderPopUp() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage("Have you delivered the order?")
                .setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No puts the slider back and runs listen again.
                        unlockDelivered.reset();
                        listen();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deliverOrder();
                    }
                }).create();
        alert.show();
    }

    private void deliverOrder() {
        // Moves the first queued order from In Transit to Delivered; on success
        // DeliverySuccessfull takes over and this screen finishes.
        OrderCall.call(this, "updateOrderStatusMethod", OrderCall.statusParams(this, "Delivered", "In Transit"), new OrderCall.Result() {
            @Override
            public void onDone() {
                startActivity(new Intent(SwipeToDeliverActivity.this, DeliverySuccessfull.class));
                finish();
            }

            @Override
            public void onFailed(String message) {
                // The slider is reset so the runner can swipe again, and listen runs again before
                // the toast shows the reason.
                unlockDelivered.reset();
                listen();
                Toast.makeText(SwipeToDeliverActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Without super, the runner can leave only by delivering or through the processed-order alert.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        // Subscribes with the stored credentials, which are empty strings if missing, and keeps
        // the id for unsubscribe.
        runnerStatusSubId = runnerCurrentStatusMeteor.subscribe("runner_data",
                new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", "")});
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onException(Exception e) {
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        // Added documents get the same check as changes, so a status that is already Available
        // when the subscription starts also triggers the alert.
        onDataChanged(collectionName, documentID, newValuesJson, null);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        if (OrderCall.takenAway(collectionName, updatedValuesJson)) {
            try {
                // Unsubscribing, detaching and disconnecting stop further status events; any
                // failure is only logged, so the alert still shows.
                runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubId);
                runnerCurrentStatusMeteor.removeCallback(this);
                runnerCurrentStatusMeteor.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Skipped while the activity is finishing, so no dialog is shown on a screen that is
            // going away.
            if (!isFinishing())
                OrderCall.showProcessedAlert(this);
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
    }
}
