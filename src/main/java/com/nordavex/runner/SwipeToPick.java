/*
 * Pick screen shown while the runner is at the store. It shows the store, order number and package
 * count from SwipeWhenReached.orderList, refreshes that list from the server, and waits for the
 * pick swipe. The swipe listener calls onSwipeToPick, which posts the In Transit status and, on
 * success, moves to SwipeToDeliverActivity. A Meteor connection subscribes to runner_data on
 * connect, and a change that OrderCall.takenAway flags ends listening and shows the processed
 * alert. stopListening is the teardown shared by both exits.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;

import org.json.JSONArray;
import org.json.JSONObject;

import im.delight.android.ddp.MeteorCallback;

/**
 * Runner is at the store: swipe when the order is picked.
 */
public class SwipeToPick extends AppCompatActivity implements MeteorCallback {
    SharedPreferences sharedPreferences;
    /**
     * Status socket opened in onCreate; onConnect stores its subscription id, which stopListening
     * uses to unsubscribe.
     */
    Meteor runnerCurrentStatusMeteor;
    String runnerStatusSubId;
    UnlockBar unlockSwipePick;
    /**
     * Written by the navigate listener: the store pick-up point and the runner's current position.
     */
    double storeLt, storeLn, lat, lng;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_to_pick);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Pick Order");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.networkCheck).setOnClickListener(new SwipeToPickNetworkCheckListener(this));
        findViewById(R.id.sendLocation).setOnClickListener(new SwipeToPickSendLocationListener(this));
        findViewById(R.id.navigateStore).setOnClickListener(new SwipeToPickNavigateStoreListener(this));
        findViewById(R.id.callStore).setOnClickListener(new SwipeToPickCallStoreListener(this));
        // Shown first from the cached list and redrawn after the server reply; orderList must hold
        // at least one order here, since get(0) throws on an empty list.
        showPackages();
        unlockSwipePick = (UnlockBar) findViewById(R.id.unlock);
        unlockSwipePick.setText("Swipe when picked");
        unlockSwipePick.setOnUnlockListener(new SwipeToPickPickedUnlockListener(this));
        fetchOrderDetail();
        runnerCurrentStatusMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
        runnerCurrentStatusMeteor.addCallback(this);
        // Connecting last means the preferences onConnect reads are already loaded.
        runnerCurrentStatusMeteor.connect();
    }

    /**
     * Example: with three orders in the list, the last line reads "Order <deliveryId>: 3
     * package(s) to pick", with the store and id taken from the first entry.
     */
    private void showPackages() {
        ((TextView) findViewById(R.id.packages)).setText(SwipeWhenReached.orderList.get(0).getStoreName() + "\n"
                + SwipeWhenReached.orderList.get(0).getStoreAddress() + "\nOrder " + SwipeWhenReached.orderList.get(0).getDeliveryId()
                + ": " + SwipeWhenReached.orderList.size() + " package(s) to pick");
    }

    // the order group as the server holds it, with the addresses, amounts and numbers the delivery screen shows
    private void fetchOrderDetail() {
        JSONObject fetchOrderJson = new JSONObject();
        try {
            fetchOrderJson.put("order_id", SwipeWhenReached.orderList.get(0).getOrderId());
            fetchOrderJson.put("secret_key", sharedPreferences.getString("secret_key", ""));
            fetchOrderJson.put("db_id", sharedPreferences.getString("deliveryBoy_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OrderCall.call(this, "fetchOrderDetailsMethod", new Object[]{fetchOrderJson.toString()}, new OrderCall.Result() {
            @Override
            void onAnswer(String answer) throws Exception {
                // The reply is parsed as a JSONArray and handed to MainActivity.listOpenOrders
                // before the package text is redrawn.
                MainActivity.listOpenOrders(new JSONArray(answer));
                onDone();
            }

            @Override
            public void onDone() {
                showPackages();
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(SwipeToPick.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    void onSwipeToPick() {
        // Moves the order from Accepted to In Transit; the socket is torn down and the delivery
        // screen opened only on success.
        OrderCall.call(this, "updateOrderStatusMethod", OrderCall.statusParams(this, "In Transit", "Accepted"), new OrderCall.Result() {
            @Override
            public void onDone() {
                stopListening();
                startActivity(new Intent(SwipeToPick.this, SwipeToDeliverActivity.class));
                finish();
            }

            @Override
            public void onFailed(String message) {
                // On failure the bar is reset so the runner can swipe again.
                unlockSwipePick.reset();
                Toast.makeText(SwipeToPick.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void stopListening() {
        try {
            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubId);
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
        // Subscribes with the runner id and secret key; empty strings are sent when either
        // preference is missing.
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
        // New documents go through the same check as changes, with no removed fields.
        onDataChanged(collectionName, documentID, newValuesJson, null);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        // Listening stops first so later updates raise no further alerts; the alert is skipped
        // when the activity is already finishing.
        if (OrderCall.takenAway(collectionName, updatedValuesJson)) {
            stopListening();
            if (!isFinishing())
                OrderCall.showProcessedAlert(this);
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
    }
}
