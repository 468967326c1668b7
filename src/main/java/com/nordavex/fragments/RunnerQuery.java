/*
 * Subclasses supply onAnswer and start a request with call. The progress dialog passed in is
 * expected to be showing already. On success and on error alike, finish closes both the dialog and
 * the connection before anything else happens. A failure in onAnswer, such as a missing JSON key,
 * ends in a generic toast rather than a crash.
 */
package com.nordavex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;
import com.nordavex.runner.Meteor;

import org.json.JSONObject;

import im.delight.android.ddp.ResultListener;

/**
 * One history/earning query: calls the method with the JSON string {deliveryBoy_id, secret_key, extra keys},
 * hands the answer to onAnswer and dismisses the dialog.
 */
abstract class RunnerQuery implements ResultListener {
    Activity activity;
    ProgressDialog progressDialog;
    Meteor meteor;

    RunnerQuery(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    /**
     * keysAndValues alternate key then value, so call(m, "date", d) adds date: d; an odd count
     * reads past the end and throws, and the catch logs it, keeping the keys already put.
     */
    void call(String method, String... keysAndValues) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        JSONObject params = new JSONObject();
        try {
            // Missing credentials are sent as empty strings rather than left out.
            params.put("deliveryBoy_id", sharedPreferences.getString("deliveryBoy_id", ""));
            params.put("secret_key", sharedPreferences.getString("secret_key", ""));
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new connection is opened for every call and closed in finish.
        meteor = new Meteor(activity, UrlOfApi.socketUrl);
        meteor.connect();
        meteor.call(method, new Object[]{params.toString()}, this);
    }

    abstract void onAnswer(String result) throws Exception;

    @Override
    public void onSuccess(String result) {
        // finish runs first so the dialog is gone even if onAnswer throws.
        finish();
        try {
            onAnswer(result);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String error, String reason, String details) {
        finish();
        Toast.makeText(activity, "Unable to reach our servers, please try again!", Toast.LENGTH_SHORT).show();
    }

    void finish() {
        meteor.disconnect();
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
