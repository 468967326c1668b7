package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;

import org.json.JSONObject;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

/**
 * Order picked: navigate to the customer and swipe when delivered.
 */
public class SwipeToDeliverActivity extends AppCompatActivity implements MeteorCallback {
    SharedPreferences sharedPreferences;
    Meteor runnerCurrentStatusMeteor;
    String runnerStatusSubId;
    UnlockBar unlockDelivered;
    AlertDialog emptyListAlertDialog;
    double destLat, destLng, lat, lng;
    Toolbar toolbar;
    Meteor meteor;
    ProgressDialog progressDialog;
    Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_to_deliver);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Deliver Order");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.networkCheck).setOnClickListener(new SwipeToDeliverActivityClosure(this));
        findViewById(R.id.sendLocation).setOnClickListener(new SwipeToDeliverActivityClosure2(this));
        findViewById(R.id.callCustomer).setOnClickListener(new SwipeToDeliverActivityClosure3(this));
        findViewById(R.id.navigate).setOnClickListener(new SwipeToDeliverActivityClosure6(this));
        unlockDelivered = (UnlockBar) findViewById(R.id.unlock);
        unlockDelivered.setText("Swipe when delivered");
        unlockDelivered.setOnUnlockListener(new SwipeToDeliverActivityClosure4(this));
        if (SwipeWhenReached.orderList.size() == 0) {
            emptyListAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("Oops!! Some problem occured...")
                    .setMessage("Please go back to main screen")
                    .setCancelable(false)
                    .setPositiveButton("OK", new SwipeToDeliverActivityClosure5(this)).create();
            emptyListAlertDialog.show();
            return;
        }
        ((TextView) findViewById(R.id.destination)).setText(SwipeWhenReached.orderList.get(0).getDestinationLocaiton());
        runnerCurrentStatusMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
        listen();
    }

    private void listen() {
        runnerCurrentStatusMeteor.addCallback(this);
        runnerCurrentStatusMeteor.connect();
    }

    // customer's phone is not among OrderData's getters in use: dial the store
    void invokeContacts() {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + SwipeWhenReached.orderList.get(0).getStorePhone().trim()));
        startActivity(i);
    }

    void completingOrderPopUp() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage("Have you delivered the order?")
                .setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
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
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (meteor == null)
            meteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
        if (!meteor.isConnected())
            meteor.connect();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!meteor.isConnected()) {
                    failed("Could not make a connection to the server");
                    return;
                }
                meteor.call("updateOrderStatusMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""),
                        SwipeWhenReached.orderList.get(0).getOrderId(), "Delivered", lat, lng,
                        sharedPreferences.getString("secret_key", "")}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        meteor.disconnect();
                        try {
                            result = result.replace("\\", "");
                            JSONObject j = new JSONObject(result.substring(1, result.length() - 1));
                            if (j.getString("status").equalsIgnoreCase("Success")) {
                                progressDialog.dismiss();
                                startActivity(new Intent(SwipeToDeliverActivity.this, DeliverySuccessfull.class));
                                finish();
                            } else {
                                failed(j.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            failed("Something went wrong, please contact hub!");
                        }
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        meteor.disconnect();
                        failed("Something went wrong, please check you internet and try again!");
                    }
                });
            }
        }, 2000);
    }

    private void failed(String message) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        unlockDelivered.reset();
        listen();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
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
        onDataChanged(collectionName, documentID, newValuesJson, null);
    }

    // the hub took the order away (runner "Available" again)
    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        try {
            if (collectionName.equalsIgnoreCase("deliveryBoyUsers")
                    && new JSONObject(updatedValuesJson).getString("current_status").equalsIgnoreCase("Available")) {
                runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubId);
                runnerCurrentStatusMeteor.removeCallback(this);
                runnerCurrentStatusMeteor.disconnect();
                if (!isFinishing())
                    showCancelledAlert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCancelledAlert() {
        try {
            ringtone = RingtoneManager.getRingtone(getApplicationContext(),
                    Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.order_reject_new));
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage("OOPS!!! This order has been already processed")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            ringtone.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sharedPreferences.edit().putString("dbStatusOnServer", "Available").commit();
                        startActivity(new Intent(SwipeToDeliverActivity.this, MainActivity.class));
                        finish();
                    }
                }).create();
        alert.show();
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
    }
}
