package com.nordavex.runner;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.data.UrlOfApi;
import com.nordavex.datausage.TrafficSnapshot;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {

    public static boolean isShiftActive = false;

    TextView deliveryBoyId;
    Meteor meteor_shift_toggle;
    private int dataUsageRetryCount;

    ProgressDialog progressDialog;

    public AlarmReceiver alarmReceiver;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private boolean isActivityRunning;

    Meteor singlemeteor;
    JSONObject timeJson;
    UnlockBar unlockBar;

    Meteor meteorCourierDB;
    String courierDB;
    Meteor runner_data;
    String runnerDataSId;

    private void publisherForCourierDB() {
        try {

            if (courierDB == null) {
                if (meteorCourierDB != null) {
                        if (meteorCourierDB.isConnected()) {
                            meteorCourierDB.disconnect();
                            meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                            meteorCourierDB.addCallback(this);
                            meteorCourierDB.connect();
                        } else {
                            meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                            meteorCourierDB.addCallback(this);
                            meteorCourierDB.connect();
                        }
                    } else {
                        meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        meteorCourierDB.addCallback(this);
                        meteorCourierDB.connect();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDataUsageToServer() {

        TrafficSnapshot trafficSnapshot = new TrafficSnapshot(this);
        if ((trafficSnapshot.getTransmittedBytes() != -1) && (trafficSnapshot.getReceivedBytes() != -1)) {

            long dataInitial = sharedPreferences.getLong("dataUsageInitial", 0);
            long dataCur = trafficSnapshot.getReceivedBytes() + trafficSnapshot.getTransmittedBytes();
            if (dataCur < dataInitial) {
                editor.putLong("dataConsumed", dataCur / 1000);
                editor.putLong("dataUsageInitial", dataCur);
                editor.commit();
            } else {
                long dataConsumedNow = dataCur - dataInitial;
                editor.putLong("dataConsumed", dataConsumedNow / 1000);
                editor.putLong("dataUsageInitial", dataCur);
                editor.commit();
            }

        }

        final Meteor meteorForDataUsage = new Meteor(this, UrlOfApi.socketUrl);
        meteorForDataUsage.connect();
        meteorForDataUsage.call("dbDataUsageMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", ""), sharedPreferences.getLong("dataConsumed", 0)}, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                String result = s;
                meteorForDataUsage.disconnect();
                try {
                    JSONObject resultJson = JSONObjectInstrumentation.init(result);
                    if (resultJson.getString("status").equalsIgnoreCase("Fail")) {
                        if (dataUsageRetryCount < 3) {
                            sendDataUsageToServer();
                            dataUsageRetryCount++;
                        }
                    } else {
                        dataUsageRetryCount = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String s, String s1, String s2) {
                meteorForDataUsage.disconnect();
            }
        });
    }

    public void fetchingCurrentShiftTiming() throws JSONException {
        Log.d("shiftDuration", "Calling shift duration method");

        if (singlemeteor == null) {
            singlemeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            singlemeteor.connect();
        } else {
            if (!singlemeteor.isConnected()) {
                singlemeteor.connect();
            }
        }

        timeJson = new JSONObject();
        timeJson.put("deliveryBoy_id", sharedPreferences.getString("deliveryBoy_id", ""));
        timeJson.put("secret_key", sharedPreferences.getString("secret_key", ""));

        final Handler shiftDurationHandler = new Handler();
        shiftDurationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (singlemeteor.isConnected()) {
                    Log.d("shiftDuration", "shift meteor is connected");

                    singlemeteor.call("runnerLoggedInShiftDuration",
                            new Object[]{!(timeJson instanceof JSONObject) ? timeJson.toString() : JSONObjectInstrumentation.toString(timeJson)},
                            new ResultListener() {
                                @Override
                                public void onSuccess(String s) {
                                    Log.d("shiftDuration", s);

                                    singlemeteor.disconnect();
                                    int minutesLoggedIn, eta_duration;
                                    try {
                                        shiftDurationHandler.removeCallbacks(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (s.contains("success") || s.contains("Success")) {
                                        try {
                                            JSONObject jsonObject = JSONObjectInstrumentation.init(s);
                                            minutesLoggedIn = Integer.parseInt(jsonObject.getString("currentLoggedInDuration"));
                                            if (jsonObject.has("eta_duration")) {
                                                eta_duration = Integer.parseInt(jsonObject.getString("eta_duration"));
                                                minutesLoggedIn += eta_duration;
                                                // below 10 hours, show the minutes still left instead
                                                if (minutesLoggedIn < (10 * 60)) {
                                                    minutesLoggedIn = (10 * 60) - minutesLoggedIn;
                                                }
                                            }
                                            convertIntoHours(minutesLoggedIn);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                @Override
                                public void onError(String s, String s1, String s2) {
                                    try {
                                        shiftDurationHandler.removeCallbacks(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    singlemeteor.disconnect();
                                    try {
                                        Log.d("devlog", "Error fetching time :" + s2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    try {
                        shiftDurationHandler.removeCallbacks(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("shiftDuration", "shift meteor is not connected");

                    try {
                        fetchingCurrentShiftTiming();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2 * 1000);
    }

    private void convertIntoHours(int min) {
        int hours;
        if ((sharedPreferences == null) || (!sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1"))) {
            deliveryBoyId.setVisibility(View.VISIBLE);
        } else {
            deliveryBoyId.setVisibility(View.GONE);
        }
        if (min > (10 * 60)) {
            hours = min / 60;
            int minute = min % 60;
            if (hours < 10) {
                if (minute < 10) {
                    deliveryBoyId.setText("Shift hours for today : 0" + hours + "h 0" + minute + "m");
                } else {
                    deliveryBoyId.setText("Shift hours for today : 0" + hours + "h " + minute + "m");
                }
            } else {
                if (minute < 10) {
                    deliveryBoyId.setText("Shift hours for today : " + hours + "h 0" + minute + "m");
                } else {
                    deliveryBoyId.setText("Shift hours for today : " + hours + "h " + minute + "m");
                }
            }
        } else {
            hours = min / 60;
            int minutes = min % 60;
            if (min == (10 * 60)) {
                deliveryBoyId.setText(hours + "h 0" + minutes + "m left to earn ₹500 today");
            } else {
                if (hours < 10) {
                    if (minutes < 10) {
                        deliveryBoyId.setText("0" + hours + "h 0" + minutes + "m left to earn ₹500 today");
                    } else {
                        deliveryBoyId.setText("0" + hours + "h " + minutes + "m left to earn ₹500 today");
                    }
                } else {
                    if (minutes < 10) {
                        deliveryBoyId.setText(hours + "h 0" + minutes + "m left to earn ₹500 today");
                    } else {
                        deliveryBoyId.setText(hours + "h " + minutes + "m left to earn ₹500 today");
                    }
                }
            }
        }
    }

    private void lockShift() {

        try {
            if (meteor_shift_toggle == null) {
                meteor_shift_toggle = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                meteor_shift_toggle.connect();
            } else {
                if (!meteor_shift_toggle.isConnected()) {
                    meteor_shift_toggle.connect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            showProgressDialog("Turning shift off...");

        } catch (Exception e) {
            e.printStackTrace();

        }


        final Handler turnShiftOffHandler = new Handler();
        turnShiftOffHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (meteor_shift_toggle.isConnected()) {
                    meteor_shift_toggle.call("updateRunnerStatusMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", ""), "Online"}, new ResultListener() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                meteor_shift_toggle.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (s != null) {
                                // the response comes as an escaped JSON string wrapped in quotes
                                s = s.replace("\\", "");
                                s = s.substring(1, s.length() - 1);
                                JSONObject result = null;
                                try {
                                    result = JSONObjectInstrumentation.init(s);
                                    if (result.getString("status").equalsIgnoreCase("Success")) {
                                        try {
                                            Log.d(this.getClass().toString(), "**Shift turned off, COURIER METEOR UNSUBSCRIBED***");
                                            meteorCourierDB.unsubscribe(courierDB);
                                            meteorCourierDB.removeCallbacks();
                                            meteorCourierDB.disconnect();
                                            courierDB = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        isShiftActive = false;
                                        getSupportActionBar().setTitle("Shift Turned Off");

                                        unlockBar.reset();
                                        unlockBar.setImageRed();
                                        unlockBar.setText("Turn on shift");

                                        alarmReceiver.cancelAlarm();

                                        try {
                                            android.support.v4.app.Fragment rateKarFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                            ((AvailableDeliveries) rateKarFragment).setData(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            stopService(new Intent(MainActivity.this, LocationService.class));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        editor.putString("dbStatusOnServer", "Online");
                                        editor.putBoolean("shiftStatus", false);
                                        editor.putBoolean("appShift", false);
                                        editor.commit();
                                        if (isActivityRunning) {
                                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                                try {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                } catch (WindowManager.BadTokenException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                        try {
                                            sendDataUsageToServer();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        isShiftActive = true;
                                        try {
                                            if ((progressDialog != null) && (progressDialog.isShowing())) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                        try {
                                            android.support.v4.app.Fragment rateKarFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                            ((AvailableDeliveries) rateKarFragment).setData(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        unlockBar.reset();
                                        if (runner_data != null) {
                                            if (runner_data.isConnected()) {
                                                runner_data.disconnect();
                                                runnerDataSId = null;
                                                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                                runner_data.addCallback(MainActivity.this);
                                                runner_data.connect();
                                            } else {
                                                runnerDataSId = null;
                                                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                                runner_data.addCallback(MainActivity.this);
                                                runner_data.connect();
                                            }
                                        }
                                        Toast.makeText(getApplicationContext(), "You cannot turn off your shift, an order has been assigned to you!", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                isShiftActive = true;
                                try {
                                    android.support.v4.app.Fragment rateKarFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                    ((AvailableDeliveries) rateKarFragment).setData(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (isActivityRunning) {
                                    if ((progressDialog != null) && progressDialog.isShowing()) {
                                        try {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                unlockBar.reset();
                                if (runner_data != null) {
                                    if (runner_data.isConnected()) {
                                        runner_data.disconnect();
                                        runnerDataSId = null;
                                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                        runner_data.addCallback(MainActivity.this);
                                        runner_data.connect();
                                    } else {
                                        runnerDataSId = null;
                                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                        runner_data.addCallback(MainActivity.this);
                                        runner_data.connect();
                                    }
                                }
                                Toast.makeText(getApplicationContext(), "Null response", Toast.LENGTH_LONG).show();
                            }

                            try {
                                turnShiftOffHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String s, String s1, String s2) {
                            meteor_shift_toggle.disconnect();
                            isShiftActive = true;
                            try {
                                android.support.v4.app.Fragment rateKarFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                ((AvailableDeliveries) rateKarFragment).setData(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isActivityRunning) {
                                if ((progressDialog != null) && (progressDialog.isShowing())) {
                                    try {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    } catch (WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            Toast.makeText(getApplicationContext(), "Unable to reach our servers, please try again!", Toast.LENGTH_LONG).show();
                            unlockBar.reset();
                            if (runner_data != null) {
                                if (runner_data.isConnected()) {
                                    runner_data.disconnect();
                                    runnerDataSId = null;
                                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                    runner_data.addCallback(MainActivity.this);
                                    runner_data.connect();
                                } else {
                                    runnerDataSId = null;
                                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                                    runner_data.addCallback(MainActivity.this);
                                    runner_data.connect();
                                }
                            }
                            try {
                                turnShiftOffHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    if (isShiftActive) {
                        unlockBar.reset();
                        try {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(MainActivity.this, "Slow internet connection, please try again!", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        turnShiftOffHandler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2500);
    }

}
