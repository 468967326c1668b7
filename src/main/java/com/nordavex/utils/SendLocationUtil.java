/*
 * Sends the device's current location and status to a DDP server when asked, behind a progress
 * dialog that blocks the screen. sendLocationManually refreshes the stored data-usage figure,
 * builds a JSON payload from preferences, MainActivity's battery state and the shared location,
 * then after two seconds calls a remote method over a reused Meteor connection. On success it
 * records the send time and advances the stored counter. On a failure other than "Outside Grid" it
 * calls fetchingLocationCounter, which stores the server's last counter and sends again.
 * counterForHits is shared by both retry paths and allows three retries before it resets.
 */
package com.nordavex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.nordavex.data.UrlOfApi;
import com.nordavex.datausage.TrafficSnapshot;
import com.nordavex.runner.LocationServiceTime;
import com.nordavex.runner.LocationSingleton;
import com.nordavex.runner.MainActivity;
import com.nordavex.runner.Meteor;

import im.delight.android.ddp.ResultListener;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLocationUtil {
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * Created on first use and kept for later calls; it is reconnected only when it reports itself
     * disconnected.
     */
    private Meteor meteorSendLocation;
    ProgressDialog progressDialog;
    private long lastLocationSentAt;
    /**
     * Counts consecutive failed attempts across both retry paths, so the recursion between
     * sendLocationManually and fetchingLocationCounter stops after three retries; it is reset to 0
     * on success or when the limit is passed.
     */
    private int counterForHits;
    /**
     * A connection separate from meteorSendLocation, used only to ask the server for the last
     * stored counter.
     */
    private Meteor locationCounterMeteor;
    private int trackRecordCounter;

    public SendLocationUtil(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    JSONArray jsonArray;
    /**
     * The delayed runnable reads this field when it fires rather than capturing a local, so a
     * second call made within two seconds replaces the payload the first call sends.
     */
    JSONObject jsonObject;

    public void sendLocationManually() {
        fetchCurrentDataUsage();
        // The default is true, so if the flag was never written the location counts as faulty and
        // only the toast at the bottom is shown.
        if (!sharedPreferences.getBoolean("faultyLocation", true)) {
            try {
                // The dialog is created only when none exists, so a retry from the disconnected
                // branch, which leaves the field set, keeps the same dialog on screen.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context) {
                        @Override
                        public void onBackPressed() {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    };
                    progressDialog.setMessage("Sending your current location...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Whether the send goes ahead is decided by the isConnected check in the delayed
            // runnable, not by this call.
            if (meteorSendLocation == null) {
                meteorSendLocation = new Meteor(context, UrlOfApi.socketUrl);
                meteorSendLocation.connect();
            } else if (!meteorSendLocation.isConnected()) {
                meteorSendLocation.connect();
            }

            // Only the time of day in the default locale is sent; the date is not.
            String currentDateTimeString = DateFormat.getTimeInstance().format(new Date());

            jsonArray = new JSONArray();
            try {

                jsonObject = new JSONObject();

                MainActivity instance = MainActivity.instance();
                // Without a stored id an empty string is sent.
                jsonObject.put("dbID", sharedPreferences.getString("deliveryBoy_id", ""));
                jsonObject.put("access_token", "YOUR_ACCESS_TOKEN");
                jsonObject.put("battery_level", "" + instance.getBatteryLevel());
                jsonObject.put("db_speed", LocationSingleton.getInstance().getmSingletonLocation().getSpeed());
                jsonObject.put("db_angle", LocationSingleton.getInstance().getmSingletonLocation().getBearing());
                // Latitude and longitude are joined into one "lat,lng" string, e.g. "12.97,77.59".
                jsonObject.put("lat_lng", LocationSingleton.getInstance().getmSingletonLocation().getLatitude() + "," + LocationSingleton.getInstance().getmSingletonLocation().getLongitude());
                // Sends the stored counter plus one, e.g. a stored 41 sends 42, or 1 if none is
                // stored. The stored value only moves on success or after a resync from the
                // server.
                jsonObject.put("counter", sharedPreferences.getInt("counterLocationFromServer", 0) + 1);
                jsonObject.put("time_stamp", currentDateTimeString);
                jsonObject.put("is_charging", instance.getChargingStatus());
                jsonObject.put("mockLocation", "" + LocationServiceTime.isMockLocation);
                jsonObject.put("power_saving_mode", sharedPreferences.getString("battery_saver", ""));
                // Value in thousands of bytes, refreshed by fetchCurrentDataUsage at the start of
                // this method.
                jsonObject.put("dataUsage", sharedPreferences.getLong("dataConsumed", 0));
                jsonArray.put(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The no-argument Handler posts to the calling thread's Looper, so this method must
            // run on a thread that has one.
            final Handler sendLocationHandler = new Handler();
            sendLocationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The connection gets two seconds from the connect call above before it is
                    // tested here.
                    if (meteorSendLocation.isConnected()) {
                        meteorSendLocation.call("deliveryBoyLocationTrackerSecondMethod", new Object[]{
                                jsonObject.toString()
                        }, new ResultListener() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    meteorSendLocation.disconnect();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The response is an escaped JSON string wrapped in quotes
                                if (result.contains("\\")) {
                                    // Strips every backslash and then drops the first and last
                                    // characters, the wrapping quotes. For example
                                    // "{\"status\":\"Success\"}" becomes {"status":"Success"}.
                                    // Only results that contain a backslash are parsed at all.
                                    String unescaped = result.replace("\\", "");
                                    String json = unescaped.substring(1, unescaped.length() - 1);
                                    try {
                                        JSONObject jObject = new JSONObject(json);
                                        // A missing "status" or "Message" key throws
                                        // JSONException, which the catch below swallows.
                                        if (jObject.getString("status").equalsIgnoreCase("Success")) {
                                            Toast.makeText(context, "Location submitted successfully", Toast.LENGTH_SHORT).show();
                                            Log.i("SOURCE123", "location util");
                                            try {
                                                // Stops the vibration and ringtone held in static
                                                // fields of LocationServiceTime. Any failure here is
                                                // swallowed so the bookkeeping below still runs.
                                                LocationServiceTime.vibratorForLocation.cancel();
                                                LocationServiceTime.ringtone.stop();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // A success ends any retry chain, so later failures
                                            // get a full three retries again.
                                            counterForHits = 0;
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            lastLocationSentAt = new Date().getTime();
                                            editor.putLong("lastLocationSentAt", lastLocationSentAt);
                                            editor.putString("isFirstTimeHooter", "yes");
                                            // Moves the stored counter up to the value just sent,
                                            // so the next payload's counter is one higher again.
                                            editor.putInt("counterLocationFromServer", sharedPreferences.getInt("counterLocationFromServer", 0) + 1);
                                            editor.commit();
                                            try {
                                                if (progressDialog != null) {
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    progressDialog = null;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Being outside the delivery area is final: the dialog
                                            // closes and no retry or resync is attempted.
                                            if (jObject.getString("Message").equalsIgnoreCase("Outside Grid")) {
                                                Toast.makeText(context, "You are outside the delivery area, please contact hub!", Toast.LENGTH_SHORT).show();
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                progressDialog = null;
                                            } else {
                                                // Any other rejection resyncs the counter from the
                                                // server and resends. With counterForHits at 0,
                                                // failures raise it to 1, 2 and 3, each triggering a
                                                // resync. The fourth raises it to 4, which resets it
                                                // to 0 without another attempt.
                                                counterForHits++;
                                                try {
                                                    if (progressDialog != null) {
                                                        if (progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                        progressDialog = null;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (counterForHits <= 3) {
                                                    fetchingLocationCounter();
                                                } else {
                                                    counterForHits = 0;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    // Clears anything still queued on this handler; the runnable
                                    // itself has already run.
                                    sendLocationHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error, String reason, String details) {
                                try {
                                    meteorSendLocation.disconnect();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        progressDialog = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("Location Error : " + sharedPreferences.getString("deliveryBoy_id", "")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    sendLocationHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            sendLocationHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Not connected after the delay. The whole method is rerun up to three
                        // times, each waiting another two seconds, with the dialog left showing.
                        // On the fourth miss the dialog closes and the unreachable toast is shown.
                        counterForHits++;
                        if (counterForHits <= 3) {
                            sendLocationManually();
                        } else {
                            counterForHits = 0;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            Toast.makeText(context, "Unable to reach our servers, please check your internet or contact HUB!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, 2000);
        } else {
            Toast.makeText(context, "We do not have your accurate location, please try again or contact HUB!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server for the last counter it recorded, stores it in place of the local counter,
     * then calls sendLocationManually again. It does not reset counterForHits, so the retry limit
     * set by the caller still applies.
     */
    private void fetchingLocationCounter() {
        try {
            if (locationCounterMeteor == null) {
                locationCounterMeteor = new Meteor(context, UrlOfApi.socketUrl);
                locationCounterMeteor.connect();
            } else if (!locationCounterMeteor.isConnected()) {
                locationCounterMeteor.connect();
            }


            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("dbID", sharedPreferences.getString("deliveryBoy_id", ""));
            jsonObject.put("access_token", "YOUR_ACCESS_TOKEN");

            final Handler locationCounterHandler = new Handler();
            // Waits three seconds for the connection before checking it. If it is still not
            // connected, the resync is dropped silently and no further send happens.
            locationCounterHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationCounterMeteor.isConnected()) {
                        locationCounterMeteor.call("deliveryBoyLastCounterMethod", new Object[]{
                                jsonObject.toString()
                        }, new ResultListener() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    locationCounterMeteor.disconnect();
                                    // Unlike the send path, the result is parsed as JSON directly
                                    // without removing backslashes.
                                    JSONObject responseJson = new JSONObject(result);
                                    String status = responseJson.getString("status");
                                    try {
                                        locationCounterHandler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A non-success status ends the chain here with no resend.
                                    if (status.equalsIgnoreCase("Success")) {
                                        // The server's counter arrives as a string and is parsed
                                        // to an int.
                                        trackRecordCounter = Integer.parseInt(responseJson.getString("Counter"));

                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // The next payload sends this value plus one, e.g. a
                                        // server counter of 57 sends 58.
                                        editor.putInt("counterLocationFromServer", trackRecordCounter);
                                        editor.commit();

                                        sendLocationManually();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error, String reason, String details) {
                                // Remote errors end the resync without resending, so the rejected
                                // location is not sent again by this path.
                                try {
                                    locationCounterHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                locationCounterMeteor.disconnect();
                            }
                        });
                    } else {
                        try {
                            locationCounterHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores in "dataConsumed" the bytes sent and received since the previous call, in thousands,
     * and moves the baseline "dataUsageInitial" to the current total. When no baseline is stored,
     * the first call reports the whole total.
     */
    private void fetchCurrentDataUsage() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        TrafficSnapshot trafficSnapshot = new TrafficSnapshot(context);
        // If either counter is unsupported on this device, nothing is written and the previous
        // "dataConsumed" value stays in use.
        if (trafficSnapshot.getTransmittedBytes() != TrafficStats.UNSUPPORTED && trafficSnapshot.getReceivedBytes() != TrafficStats.UNSUPPORTED) {
            long dataUsageInitial = sharedPreferences.getLong("dataUsageInitial", 0);
            long currentMobileDataUsage = trafficSnapshot.getReceivedBytes() + trafficSnapshot.getTransmittedBytes();
            // A total below the baseline means the counters restarted, as TrafficStats counters do
            // after a reboot, so the whole current total counts as new usage. For example, a
            // baseline of 5,000,000 and a total of 1,200,000 gives 1200.
            if (currentMobileDataUsage < dataUsageInitial) {
                editor.putLong("dataConsumed", currentMobileDataUsage / 1000);
                dataUsageInitial = currentMobileDataUsage;
                editor.putLong("dataUsageInitial", dataUsageInitial);
                editor.commit();
            } else {
                // The usual case. A baseline of 5,000,000 and a total of 5,750,000 stores 750 and
                // sets the baseline to 5,750,000.
                editor.putLong("dataConsumed", (currentMobileDataUsage - dataUsageInitial) / 1000);
                dataUsageInitial = currentMobileDataUsage;
                editor.putLong("dataUsageInitial", dataUsageInitial);
                editor.commit();
            }
        }
    }
}
