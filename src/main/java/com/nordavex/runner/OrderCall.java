/*
 * Shared helpers for the order screens. call opens a fresh server connection behind a
 * non-cancelable dialog, waits two seconds, then either fails at once or invokes the method and
 * hands the unwrapped answer to a Result. statusParams builds the parameter list for the first
 * queued order. takenAway and showProcessedAlert detect and report an order the hub set back to
 * Available.
 */
package com.nordavex.runner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.nordavex.data.UrlOfApi;

import org.json.JSONObject;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

/**
 * Calls an order method of the server behind a progress dialog; the answer is a JSON-encoded {"status", "Message"}
 * unless the Result reads it otherwise (onAnswer).
 */
class OrderCall {

    abstract static class Result {
        abstract void onDone();

        abstract void onFailed(String message);

        // the answer, unescaped and unquoted: {"status", "Message"}
        void onAnswer(String answer) throws Exception {
            // Malformed JSON or a missing status key throws here, and call turns that into the
            // contact-hub failure.
            JSONObject j = new JSONObject(answer);
            // Status is compared ignoring case. On any other status the server's Message is shown,
            // except that pin not verified becomes Incorrect Pin.
            if (j.getString("status").equalsIgnoreCase("Success")) {
                onDone();
            } else if (j.getString("Message").equals("pin not verified")) {
                onFailed("Incorrect Pin");
            } else {
                onFailed(j.getString("Message"));
            }
        }
    }

    // the first order's step: [deliveryBoy_id, order_id, new status, current status, lat, lng, secret_key]
    static Object[] statusParams(Context context, String status, String currentStatus) {
        // Requires a non-empty SwipeWhenReached.orderList, since the order id is read from index
        // 0; missing credentials go out as empty strings.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        double lat = 0, lng = 0;
        // If the location cannot be read, the exception is logged and both coordinates go out as
        // 0.
        try {
            lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Object[]{prefs.getString("deliveryBoy_id", ""), SwipeWhenReached.orderList.get(0).getOrderId(),
                status, currentStatus, lat, lng, prefs.getString("secret_key", "")};
    }

    /**
     * Plays a raw resource through an android.resource URI built from the package name and id.
     * Returns null if the ringtone could not be created, and still returns the ringtone if only
     * playing failed.
     */
    static Ringtone ring(Context context, int sound) {
        Ringtone ringtone = null;
        try {
            ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                    Uri.parse("android.resource://" + context.getPackageName() + "/" + sound));
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ringtone;
    }

    // the hub took the order away: runner_data brings the runner "Available" again
    static boolean takenAway(String collectionName, String fieldsJson) {
        // Only a deliveryBoyUsers document whose current_status reads Available counts; unparsable
        // JSON or a document without that field gives false.
        try {
            return collectionName.equalsIgnoreCase("deliveryBoyUsers")
                    && new JSONObject(fieldsJson).getString("current_status").equalsIgnoreCase("Available");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static void showProcessedAlert(final Activity activity) {
        // The reject sound starts with the alert, which can only be closed with Ok, and Ok stops
        // it.
        final Ringtone ringtone = ring(activity, R.raw.order_reject_new);
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setMessage("OOPS!!! This order has been already processed")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // ring may have returned null; the resulting exception is only logged,
                            // so the navigation below still happens.
                            ringtone.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("dbStatusOnServer", "Available").commit();
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    }
                }).create();
        alert.show();
    }

    static void call(Context context, final String method, final Object[] params, final Result result) {
        // Not cancelable, so the runner cannot leave while the call is open; whether the dialog is
        // showing also tells onDisconnect if the call is still pending.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final Meteor meteor = new Meteor(context.getApplicationContext(), UrlOfApi.socketUrl);
        meteor.connect();
        // new Handler() binds to the calling thread's looper, so call must run on a thread that
        // has one, such as the UI thread. The check runs 2000 ms after connecting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // There is no retry: a connection that is not up within the two seconds fails the
                // call outright.
                if (!meteor.isConnected()) {
                    meteor.disconnect();
                    progressDialog.dismiss();
                    result.onFailed("Could not make a connection to the server");
                    return;
                }
                // the connection lost before the answer
                meteor.addCallback(new MeteorCallback() {
                    @Override
                    public void onDisconnect() {
                        // Reports only while the dialog is still up, so a drop after the call was
                        // settled and the dialog dismissed reports nothing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            result.onFailed("Something went wrong, please check you internet and try again!");
                        }
                    }

                    @Override
                    public void onConnect(boolean signedInAutomatically) {
                    }

                    @Override
                    public void onException(Exception e) {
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
                });
                meteor.call(method, params, new ResultListener() {
                    @Override
                    public void onSuccess(String answer) {
                        meteor.disconnect();
                        progressDialog.dismiss();
                        try {
                            // The answer arrives as a quoted, escaped JSON string. A raw
                            // "{\"status\":\"Success\"}" becomes "{"status":"Success"}" once the
                            // backslashes are stripped, and the substring then drops the outer
                            // quotes. Backslashes inside message text are removed too.
                            answer = answer.replace("\\", "");
                            result.onAnswer(answer.substring(1, answer.length() - 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached for unparsable answers, for answers shorter than two
                            // characters and for any exception thrown from onDone; all of them
                            // show the same message.
                            result.onFailed("Something went wrong, please contact hub!");
                        }
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        meteor.disconnect();
                        progressDialog.dismiss();
                        result.onFailed("Something went wrong, please check you internet and try again!");
                    }
                });
            }
        }, 2000);
    }
}
