package com.nordavex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;
import com.nordavex.runner.Meteor;

import im.delight.android.ddp.MeteorCallback;

// Checks the runner's internet speed by timing a fresh connection to the server, and shows the result.
public class SendInternetSpeedUtil implements MeteorCallback {
    Context context;
    ProgressDialog progressDialog;
    private Meteor speedMeteor;
    private long startedAt;
    private final Handler timeoutHandler = new Handler();

    public SendInternetSpeedUtil(Context context) {
        this.context = context;
    }

    public void sendInternetSpeed() {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Checking your internet speed...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        speedMeteor = new Meteor(context, UrlOfApi.socketUrl);
        speedMeteor.addCallback(this);
        startedAt = System.currentTimeMillis();
        speedMeteor.connect();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
                Toast.makeText(context, "Slow internet connection, please try again!", Toast.LENGTH_SHORT).show();
            }
        }, 10000);
    }

    private void stop() {
        timeoutHandler.removeCallbacksAndMessages(null);
        speedMeteor.removeCallback(this);
        speedMeteor.disconnect();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        long took = System.currentTimeMillis() - startedAt;
        stop();
        Toast.makeText(context, "Internet speed : our server answered in " + took + " ms", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onException(Exception e) {
        stop();
        Toast.makeText(context, "Unable to reach our servers, please try again!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
    }
}
