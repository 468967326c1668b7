package com.nordavex.runner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;

import org.json.JSONObject;

import im.delight.android.ddp.ResultListener;

/**
 * Runner is at the store: swipe when the order is picked.
 */
public class SwipeToPick extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    UnlockBar unlockSwipePick;
    double storeLt, storeLn, lat, lng;
    Toolbar toolbar;
    Meteor meteor;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_to_pick);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Pick Order");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.networkCheck).setOnClickListener(new SwipeToPickClosure(this));
        findViewById(R.id.sendLocation).setOnClickListener(new SwipeToPickClosure2(this));
        findViewById(R.id.navigateStore).setOnClickListener(new SwipeToPickClosure3(this));
        findViewById(R.id.callStore).setOnClickListener(new SwipeToPickClosure4(this));
        ((TextView) findViewById(R.id.packages)).setText(SwipeWhenReached.orderList.size() + " package(s) to pick");
        unlockSwipePick = (UnlockBar) findViewById(R.id.unlock);
        unlockSwipePick.setText("Swipe when picked");
        unlockSwipePick.setOnUnlockListener(new SwipeToPickClosure5(this));
    }

    void onSwipeToPick() {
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
                        SwipeWhenReached.orderList.get(0).getOrderId(), "Picked", lat, lng,
                        sharedPreferences.getString("secret_key", "")}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        meteor.disconnect();
                        try {
                            result = result.replace("\\", "");
                            JSONObject j = new JSONObject(result.substring(1, result.length() - 1));
                            if (j.getString("status").equalsIgnoreCase("Success")) {
                                progressDialog.dismiss();
                                startActivity(new Intent(SwipeToPick.this, SwipeToDeliverActivity.class));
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
        unlockSwipePick.reset();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
