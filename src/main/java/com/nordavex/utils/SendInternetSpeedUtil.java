/*
 * Measures how long a new DDP connection to UrlOfApi.socketUrl takes to open, reports that time to
 * the server through dbInternetSpeedMethod, and shows it in a toast. sendInternetSpeed opens a
 * progress dialog, creates a fresh Meteor client with this object as its callback and starts a 10
 * second timeout. The first outcome among the call's result, onException and the timeout calls
 * stop(), which cancels the timeout, unhooks the callback, disconnects and closes the dialog. The
 * fields hold the state of the current measurement.
 */
package com.nordavex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;
import com.nordavex.runner.Meteor;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

// Checks the runner's internet speed by timing a fresh connection to the server, sends it there and shows it.
public class SendInternetSpeedUtil implements MeteorCallback {
    Context context;
    ProgressDialog progressDialog;
    private Meteor speedMeteor;
    /**
     * Taken just before connect(), so the measured time covers opening the socket and the
     * handshake up to onConnect.
     */
    private long startedAt;
    /**
     * Created on the thread that builds this object, which must have a Looper; the timeout runs on
     * that thread.
     */
    private final Handler timeoutHandler = new Handler();

    public SendInternetSpeedUtil(Context context) {
        this.context = context;
    }

    public void sendInternetSpeed() {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When offline it only shows a toast; no dialog, client or timeout is created.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is best effort: if it can't be shown, the measurement still runs.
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
        // With no outcome within 10 s the attempt is abandoned; stop() removes this runnable on
        // any earlier outcome.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
                Toast.makeText(context, "Slow internet connection, please try again!", Toast.LENGTH_SHORT).show();
            }
        }, 10000);
    }

    private void stop() {
        // Dropping every pending message cancels the timeout, so it can't show its toast after a
        // result.
        timeoutHandler.removeCallbacksAndMessages(null);
        // Unhooked before disconnecting, so events caused by the disconnect no longer reach this
        // object.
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

    // connected: the time it took is sent to the server, then shown
    @Override
    public void onConnect(boolean signedInAutomatically) {
        // E.g. connect() at 1000 ms and onConnect at 1350 ms gives took = 350, sent as the third
        // parameter after the stored runner id and secret key.
        final long took = System.currentTimeMillis() - startedAt;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        speedMeteor.call("dbInternetSpeedMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", ""), took}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                // stop() runs on success and on error alike, so neither the timeout nor the
                // connection outlives the call.
                stop();
                Toast.makeText(context, "Internet speed : our server answered in " + took + " ms", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error, String reason, String details) {
                stop();
                Toast.makeText(context, "Unable to reach our servers, please try again!", Toast.LENGTH_SHORT).show();
            }
        });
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
