package com.nordavex.runner;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.nordavex.data.UrlOfApi;

import im.delight.android.ddp.MeteorCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {
    public static boolean isShiftActive = false;
    private static boolean isCourierPublisherSubscribed = false;

    SharedPreferences sharedPreferences;
    String deliveryBoy_id, secret_key;
    SimpleDateFormat inputParser;

    Meteor mMeteor;
    Meteor general_options;
    Meteor meteorCourierDB;

    String courierDB;
    String generalOptionsSId;
    Meteor runner_data;
    String runnerDataSId;
    String runnerOrderSId;

    boolean isAcknowledgeResponse;

    public AlarmReceiver alarmReceiver;
    boolean lockFlag;


    private Date parseDate(String dateString) {
        try {
            return inputParser.parse(dateString);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        try {
            if (courierDB == null && !isCourierPublisherSubscribed) {
                isCourierPublisherSubscribed = true;
                if (meteorCourierDB != null) {
                    if (meteorCourierDB.isConnected()) {
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if courier meteor is connected SUBSCTIBTION ACCESSED***");
                        courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoy_id, secret_key});

                    } else {
                        meteorCourierDB.connect();
                        courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if courier meteor not connected SUBSCTIBTION ACCESSED***");
                    }
                } else {
                    meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    meteorCourierDB.connect();
                    courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoy_id, secret_key});
                    Log.d(getClass().toString(), "**MainActivity On COnnect-- if courier meteor is null SUBSCTIBTION ACCESSED***");
                }
            } else {
                Log.d(getLocalClassName().toString(), "12345678If is connected--> " + meteorCourierDB.isConnected());
                Log.d(getLocalClassName().toString(), "**COURIER DATA ALREADY SUBSCRIBED**");
            }


            if (runnerDataSId == null) {
                Log.d("riding", "runner data subscribed");
                if (runner_data != null) {
                    if (runner_data.isConnected()) {
                        runnerDataSId = runner_data.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner data meteor is connected SUBSCTIBTION ACCESSED***");
                    } else {
                        runner_data.connect();
                        runnerDataSId = runner_data.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner data meteor not connected SUBSCTIBTION ACCESSED***");
                    }
                } else {
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.connect();
                    runnerDataSId = runner_data.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
                    Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner data meteor is null SUBSCTIBTION ACCESSED***");
                }
            } else {
                Log.d(getLocalClassName().toString(), "12345678If runner data is connected--> " + runner_data.isConnected());
                Log.d("riding", "runner data already subscribed");
            }

            if (isShiftActive) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());//get option from shared preference
                if (generalOptionsSId == null) {
                    Log.d("riding", "manage options subscribed");
                    if (general_options != null) {
                        if (general_options.isConnected()) {
                            Log.d("rider", "general options connected");
                            generalOptionsSId = general_options.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
                            Log.d(getClass().toString(), "**MainActivity On COnnect-- if general options meteor is connected SUBSCTIBTION ACCESSED***");
                        } else {
                            general_options.connect();
                            generalOptionsSId = general_options.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
                            Log.d(getClass().toString(), "**MainActivity On COnnect-- if general options meteor not connected SUBSCTIBTION ACCESSED***");
                        }
                    } else {
                        Log.d("rider", "general options null");
                        general_options = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        general_options.setLoggingEnabled(true);
                        general_options.connect();
                        generalOptionsSId = general_options.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
                        Log.d(getClass().toString(), "**MainActivity On COnnect-- if general options meteor is null SUBSCTIBTION ACCESSED***");
                    }
                }
                String statusDb = prefs.getString("dbStatusOnServer", "");
                if (statusDb.equalsIgnoreCase("Busy")) {
                    if (runnerOrderSId == null) {
                        if (mMeteor != null) {
                            if (mMeteor.isConnected()) {
                                runnerOrderSId = mMeteor.subscribe("runner_orders", new Object[]{deliveryBoy_id, secret_key});
                                Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner orders meteor is connected SUBSCTIBTION ACCESSED***");
                            } else {
                                mMeteor.connect();
                                runnerOrderSId = mMeteor.subscribe("runner_orders", new Object[]{deliveryBoy_id, secret_key});
                                Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner orders meteor not connected SUBSCTIBTION ACCESSED***");
                            }
                        } else {
                            mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                            mMeteor.connect();
                            runnerOrderSId = mMeteor.subscribe("runner_orders", new Object[]{deliveryBoy_id, secret_key});
                            Log.d(getClass().toString(), "**MainActivity On COnnect-- if runner orders meteor is null SUBSCTIBTION ACCESSED***");
                        }
                    }
                }

            }

        } catch (Exception e) {
            Crashlytics.log(1, "meteor", e.toString());
            Log.d("riding", e.toString());
        }

    }


    @Override
    public void onDisconnect() {

    }

    public void runnerStatusSubscription() {
        isAcknowledgeResponse=false;
        showProgressDialog("Fetching new orders...");
        // a fresh connection re-triggers onConnect, which subscribes to runner_data again
        if (runner_data != null) {
            if (runner_data.isConnected()) {
                runner_data.disconnect();
                runnerDataSId = null;
                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                runner_data.addCallback(this);
                runner_data.connect();
            } else {
                runnerDataSId = null;
                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                runner_data.addCallback(this);
                runner_data.connect();
            }
        } else {
            runnerDataSId = null;
            runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            runner_data.addCallback(this);
            runner_data.connect();
        }
        try {
            if(alarmReceiver!=null) {
                alarmReceiver.cancelAlarm();
                alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
            }
            else
            {
                alarmReceiver=new AlarmReceiver();
                alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateOrders() {
        lockFlag = false;
        if (mMeteor != null) {
            if (mMeteor.isConnected()) {
                mMeteor.disconnect();
                runnerOrderSId = null;
                mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                mMeteor.addCallback(this);
                mMeteor.connect();
            } else {
                runnerOrderSId = null;
                mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                mMeteor.addCallback(this);
                mMeteor.connect();
            }
        } else {
            runnerOrderSId = null;
            mMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            mMeteor.addCallback(this);
            mMeteor.connect();
        }

    }

}
