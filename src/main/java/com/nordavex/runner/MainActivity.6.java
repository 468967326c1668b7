package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.data.ConCashR;
import com.nordavex.model.OrderData;

import im.delight.android.ddp.MeteorCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {

    public static boolean isShiftActive = false;
    public static boolean timerReceiverRegistered = false;
    int acceptTimerDuration;
    AlertDialog alert;
    boolean cash_return;
    ImageView chat;
    String courierDB;
    SharedPreferences.Editor editor;
    String generalOptionsSId;
    Meteor general_options;
    boolean is_return_order;
    Meteor mMeteor;
    Meteor mMeteor1;
    Meteor meteorCourierDB;
    ProgressDialog progressDialog;
    String nordavexShiftSId;
    String runnerDataSId;
    String runnerOrderSId;
    String runnerShiftSId;
    Meteor runner_data;
    Meteor runner_sift_meteor;
    SharedPreferences sharedPreferences;
    UnlockBar unlockBar;
    private int versionCode;
    String time_in_seconds = "";
    public AlarmReceiver alarmReceiver;
    int i;
    boolean timeflag;
    String is_extra_mileage;
    boolean isLock;
    boolean lockFlag;
    private String isCourierPartnerCharges;

    /**
     * Called when a document is added to one of the subscribed collections
     *
     * @param collectionName : Collection in which the document is added
     * @param documentId
     * @param newValuesJson
     */

    @Override
    public void onDataAdded(String collectionName, String documentId, String newValuesJson) {

        String current_status ="";

        if (collectionName.equalsIgnoreCase("manageOptions")) {
            Log.d("generalOptions", newValuesJson);
            Log.d("rider", newValuesJson);
            try {
                JSONObject oj = JSONObjectInstrumentation.init(newValuesJson);

                if (oj.has("key")) {

                    if (oj.getString("key").equalsIgnoreCase("mobile_accept")) {

                        if (oj.getString("value").equalsIgnoreCase("0")) {

                            editor.putString("isClickable", "no");
                            editor.commit();

                        } else if (oj.getString("value").equalsIgnoreCase("1")) {

                            editor.putString("isClickable", "yes");

                            editor.commit();
                        }

                    }

                    if (oj.getString("key").equalsIgnoreCase("show_accept_timer")) {
                        if (oj.getString("value").equalsIgnoreCase("0")) {

                            editor.putString("show_timer", "no");
                            editor.commit();

                        } else if (oj.getString("value").equalsIgnoreCase("1")) {

                            editor.putString("show_timer", "yes");

                            editor.commit();
                        }
                    }


                    if (oj.getString("key").equalsIgnoreCase("can_runner_reject")) {

                        if (oj.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("can_runner_reject", "no");
                            editor.commit();

                        } else if (oj.getString("value").equalsIgnoreCase("1")) {

                            editor.putString("can_runner_reject", "yes");
                            editor.commit();

                        }

                    }

                    if (oj.getString("key").equalsIgnoreCase("send_location_offline")) {
                        if (!oj.getString("value").equalsIgnoreCase("0")) {
                            if (!isShiftActive) {
                                try {
                                    stopService(new Intent(MainActivity.this, LocationService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    if (oj.getString("key").equalsIgnoreCase("show_earning_slip")) {
                        if (oj.getString("value").equalsIgnoreCase("1")) {
                            editor.putString("show_earning_slip", "yes");
                            editor.commit();
                        } else {

                            editor.putString("show_earning_slip", "no");
                            editor.commit();
                        }
                    }


                    if (oj.getString("key").equalsIgnoreCase("fetch_location_offline")) {
                        if (oj.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("fetch_location_offline", "no");
                            editor.commit();
                        } else {
                            editor.putString("fetch_location_offline", "yes");
                            editor.commit();
                        }

                    }


                    if (oj.getString("key").equalsIgnoreCase("accept_store_pin")) {
                        if (oj.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("accept_store_pin", "no");
                            editor.commit();
                        } else {
                            editor.putString("accept_store_pin", "yes");
                            editor.commit();
                        }

                    }


                    if (oj.getString("key").equalsIgnoreCase("address_details_pin")) {
                        if (oj.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("edit_screen_pin", "no");
                            editor.commit();
                        } else {
                            editor.putString("edit_screen_pin", "yes");
                            editor.commit();
                        }

                    }


                    if (oj.getString("key").equalsIgnoreCase("show_available_orders")) {
                        if (oj.getString("value").equalsIgnoreCase("0")) {
                            editor.putString("show_available_orders", "no");
                            editor.commit();
                        } else {
                            editor.putString("show_available_orders", "yes");
                            editor.commit();
                        }
                    }

                    if (oj.getString("key").equalsIgnoreCase("location_tracker_duration")) {
                        timeflag = true;
                        time_in_seconds = oj.getString("value");

                        try {
                            if (!timerReceiverRegistered) {
                                long time = Long.parseLong(time_in_seconds) * 1000l;
                                editor.putLong("timer_time", time);
                                editor.commit();

                                try {
                                    alarmReceiver.cancelAlarm();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                alarmReceiver.setAlarm(getApplicationContext(), sharedPreferences.getLong("timer_time", 0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (oj.getString("key").equalsIgnoreCase("location_tracker_distance")) {

                        editor.putInt("tracker_distance",Integer.parseInt(oj.getString("value")));
                        editor.commit();

                    }


                    if (oj.getString("key").equalsIgnoreCase("app_version_code")) {

                        versionCode = Integer.valueOf(oj.getString("value"));

                        PackageInfo pInfo = null;
                        try {
                            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (pInfo.versionCode < versionCode) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Update Available").setMessage("Please update your app from Playstore")
                                    .setCancelable(false)

                                    .setPositiveButton("Go to Playstore", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                finish();

                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                finish();

                                            }

                                        }

                                    });
                            AlertDialog alert = builder.create();
                            alert.setCancelable(false);
                            alert.show();

                        }

                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
            try {
                Log.d("orderData", "Status :"+newValuesJson.toString());
                JSONObject obj = JSONObjectInstrumentation.init(newValuesJson);
                 if(obj.has("current_status"))
                 {
                     current_status = obj.getString("current_status");
                 }
                if (current_status.equalsIgnoreCase("Busy")) {
                    Log.d("riding","received busy from server");
                    if (!isShiftActive) {

                        unlockShift();
                    } else {
                        Log.d("riding","calling update order");
                        updateOrders();
                    }

                    editor.putString("dbStatusOnServer",current_status);
                    editor.commit();

                }


                else if (current_status.equalsIgnoreCase("Available")) {
                    if (!isShiftActive) {
                        unlockShift();
                    }

                    editor.putString("dbStatusOnServer",current_status);
                    editor.commit();
                }


                else if (current_status.equalsIgnoreCase("Online")) {

                    sendDataUsageToServer();
                    if (isShiftActive) {

                        isShiftActive = false;
                        try {
                            stopService(new Intent(MainActivity.this, LocationService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSupportActionBar().setTitle("Shift Turned Off");

                        editor.putString("dbStatusOnServer",current_status);
                        editor.commit();

                        unlockBar.reset();
                        unlockBar.setImageRed();
                        unlockBar.setText("Turn On Shift");


                        try {
                            AvailableDeliveries availableDeliveries = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                            availableDeliveries.setData(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {

                            mMeteor1.removeCallbacks();
                            mMeteor1.unsubscribe(nordavexShiftSId);
                            mMeteor1.disconnect();
                            nordavexShiftSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            mMeteor.removeCallbacks();
                            mMeteor.unsubscribe(runnerOrderSId);
                            mMeteor.disconnect();
                            runnerOrderSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            general_options.removeCallbacks();
                            general_options.unsubscribe(generalOptionsSId);
                            general_options.disconnect();
                            generalOptionsSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            runner_sift_meteor.removeCallbacks();
                            runner_sift_meteor.unsubscribe(runnerShiftSId);
                            runner_sift_meteor.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Log.d(getClass().toString(),"** On SHIFT OFF -- COURIER METEOR UNSUBSCRIBED***");
                            meteorCourierDB.unsubscribe(courierDB);
                            meteorCourierDB.removeCallbacks();
                            meteorCourierDB.disconnect();
                            courierDB = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            AvailableDeliveries availableDeliveries = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                            availableDeliveries.setData(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                 else if(current_status.equalsIgnoreCase("Offline")) {

                    showLogOutPopUp();

                }


            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }
        if (collectionName.equalsIgnoreCase("vehicleCharges")) {
            try {
                JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);
                final String shift_start = jsonObject.getString("schedule_start");
                final String shift_end = jsonObject.getString("schedule_end");

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentTime = sdf.format(new Date());

                Date current_Time = parseDate(currentTime);
                Date shift_Start = parseDate(shift_start);
                Date shift_End = parseDate(shift_end);

                if (!current_Time.after(shift_Start) && current_Time.before(shift_End)) {

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage("OOPS!!! Your shift time is over.")
                                        .setCancelable(false)

                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, final int id) {

                                                try {
                                                    showProgressDialog("Turning Shift Off...");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                lockShift();
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.setCancelable(false);
                                alert.show();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                isCourierPartnerCharges = jsonObject.optString("isCourierPartnerCharges");
                Log.d(getClass().toString(),"** COURIER CHARGES VALUE "+isCourierPartnerCharges);
                if (isCourierPartnerCharges.length() > 0) {
                    Log.d(getClass().toString(), "COURIER PARTNER VALUE : " + isCourierPartnerCharges);
                    editor = sharedPreferences.edit();
                    editor.putString("courier_partners", isCourierPartnerCharges);
                    editor.commit();

                }
                if(sharedPreferences.getString("courier_partners","").equalsIgnoreCase("1"))
                    chat.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        try {
            if (unlockBar.getText().equalsIgnoreCase("Turn Off Shift")) {
                if (collectionName.equalsIgnoreCase("manageShift")) {
                    String value = "";
                    try {
                        JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);

                        value = jsonObject.getString("value");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (value.equalsIgnoreCase("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setMessage("OOPS!!! Your shift time is over")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, final int id) {
                                                try {
                                                    showProgressDialog("Turning Shift Off...");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                lockShift();
                                                editor.putBoolean("appShift", false);
                                                editor.commit();

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.setCancelable(false);
                                alert.show();

                            }
                        });

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (collectionName.equalsIgnoreCase("orderDelivery")) {

            Log.d("orderData", newValuesJson.toString());

            try {
                if (runnerDataSId != null) {
                    runner_data.unsubscribe(runnerDataSId);
                    runner_data.removeCallbacks();
                    runner_data.disconnect();
                    runnerDataSId = null;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMeteor.unsubscribe(runnerOrderSId);
                mMeteor.removeCallback(this);
                mMeteor.disconnect();
                runnerOrderSId = null;
            } catch (Exception e) {
                e.printStackTrace();

            }

            try {
                general_options.unsubscribe(generalOptionsSId);
                general_options.removeCallback(this);
                general_options.disconnect();
                generalOptionsSId = null;

            } catch (Exception e) {
                e.printStackTrace();

            }

            if (!lockFlag) {

                lockFlag = true;

                final ProgressDialog processinfOrderDialog = new ProgressDialog(MainActivity.this);
                processinfOrderDialog.setTitle("Please wait");
                processinfOrderDialog.setMessage("Processing your order..");
                processinfOrderDialog.setCanceledOnTouchOutside(false);

                try {
                    processinfOrderDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //obtain cash_return key from database
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);

                    String is_cash_return = jsonObject.getString("is_cash_return");

                    if (jsonObject.has("is_return")) {
                        is_return_order = jsonObject.getString("is_return").equalsIgnoreCase("1") ? true : false;
                    }
                    cash_return = is_cash_return.equalsIgnoreCase("1") ? true : false;


                    if (jsonObject.has("is_extra_mileage")) {

                        is_extra_mileage = jsonObject.getString("is_extra_mileage");

                    }


                } catch (JSONException e) {
                    e.printStackTrace();


                }

                if (!cash_return) {

                    try {
                        processinfOrderDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!is_return_order) {
                        try {

                            if (newValuesJson.contains("deliveryBoy_id")) {

                                Log.d("rider", "isLock :" + isLock);
                                JSONObject j = JSONObjectInstrumentation.init(newValuesJson);

                                Log.d("orderData", "Timer is on ? : " + sharedPreferences.getString("show_timer", "yes"));
                                //now check if the accept timer is enabled or not..
                                if (sharedPreferences.getString("show_timer", "yes").equalsIgnoreCase("yes")) {
                                    if (!j.has("db_accepted")) {
                                        Log.d("rider", "Does not have accepted key");
                                        try {
                                            processinfOrderDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        sendingAcknowledgeToServer(documentId, newValuesJson);
                                        //..inform meteor:tell db that i have received order..
                                    } else {
                                        Log.d("rider", "Does not have accepted key");
                                        OrderData orderData = new OrderData();
                                        if (SwipeWhenReached.orderList.size() > 0) {
                                            SwipeWhenReached.orderList.clear();
                                        }
                                        JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);
                                        if (!jsonObject.getString("status").equalsIgnoreCase("picked") &&
                                                !jsonObject.getString("status").equalsIgnoreCase("In Transit") &&
                                                !jsonObject.getString("status").equalsIgnoreCase("delivered")
                                                && !jsonObject.getString("status").contains("Cancelled") &&
                                                !jsonObject.getString("status").contains("Return")
                                                ) {


                                            Log.d("rider", "Found order_recieved_At key");


                                            if (jsonObject.has("db_accepted")) {
                                                orderData.setDbAccepted(jsonObject.getString("db_accepted"));
                                            } else {
                                                orderData.setDbAccepted("");
                                            }

                                            if (jsonObject.has("order_reference_id")) {
                                                orderData.setOrderReferenceId(jsonObject.getString("order_reference_id"));
                                            } else {
                                                orderData.setOrderReferenceId("");
                                            }


                                            if (jsonObject.has("db_extra_mileage_distance")) {
                                                orderData.setDts(jsonObject.getString("db_extra_mileage_distance"));
                                            } else {
                                                orderData.setDts("");
                                            }

                                            orderData.setOrderId(documentId);
                                            orderData.setOrderMadeBy(jsonObject.getString("order_made_by"));
                                            orderData.setDeliveryId(jsonObject.getString("delivery_id"));

                                            if (jsonObject.has("parent_id")) {
                                                if (!jsonObject.getString("parent_id").equalsIgnoreCase("'undefined'")) {
                                                    orderData.setParentId(jsonObject.getString("parent_id"));
                                                } else {
                                                    orderData.setParentId("");
                                                }

                                            } else {
                                                orderData.setParentId("");
                                            }
                                            String time = jsonObject.getString("order_placed_at");
                                            orderData.setOrderCreatedAt(time);
                                            orderData.setStoreId(jsonObject.getString("store_id"));
                                            orderData.setStoreName(jsonObject.getString("store_name"));
                                            orderData.setStorePhone(jsonObject.getString("pickup_phone"));
                                            orderData.setStoreAddress(jsonObject.getString("pickup_address"));
                                            orderData.setPickUpLatitude(jsonObject.getString("pickup_ltd"));
                                            orderData.setPickUpLongitude(jsonObject.getString("pickup_lng"));
                                            orderData.setOrderSource(jsonObject.getString("source"));


                                            if (jsonObject.has("runner_reached_at")) {
                                                orderData.setRunnerReachedAt(jsonObject.getString("runner_reached_at"));
                                            } else {
                                                orderData.setRunnerReachedAt("");
                                            }


                                            if (jsonObject.has("cash_recharge")) {
                                                orderData.setIsCashRecharge(jsonObject.getString("cash_recharge"));
                                            } else {
                                                orderData.setIsCashRecharge("");
                                            }
                                            if (jsonObject.has("destination_location")) {

                                                orderData.setDestinationAddress(jsonObject.getString("destination_address"));
                                                orderData.setDestinationLocaiton(jsonObject.getString("destination_location"));
                                                orderData.setDestinationLatitude(jsonObject.getString("destination_ltd"));
                                                orderData.setDestinationLongitude(jsonObject.getString("destination_lng"));
                                                orderData.setDestinationPhone(jsonObject.getString("destination_phone"));
                                                orderData.setDtc(jsonObject.getString("distance"));
                                            } else {

                                                orderData.setDestinationAddress("");
                                                orderData.setDestinationLocaiton("");
                                                orderData.setDestinationLatitude("");
                                                orderData.setDestinationLongitude("");
                                                orderData.setDestinationPhone("");
                                                orderData.setDtc("");


                                            }
                                            if (jsonObject.getString("cash_to_collect").equalsIgnoreCase("yes")) {
                                                orderData.setCashToCollect(jsonObject.getString("store_billing_amount"));
                                            } else {
                                                orderData.setCashToCollect("0");

                                            }
                                            orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
                                            //setting local serial number
                                            orderData.setOrderSerialNumber(i + 1);

                                            String status = jsonObject.getString("status");
                                            orderData.setOrderStatus(status);

                                            if (status.equalsIgnoreCase("Accepted")) {

                                                Log.d("rider", "Taking order to next screen");

                                                acceptTimerDuration = 0;
                                                SwipeWhenReached.orderList.add(orderData);
                                                try {

                                                    processTheOrdersInList(SwipeWhenReached.orderList);
                                                } catch (Exception e)

                                                {
                                                    e.printStackTrace();
                                                }

                                            }
                                        } else {

                                            fetchOrderDetail(documentId, sharedPreferences.getString("secret_key", ""), sharedPreferences.getString("deliveryBoy_id", ""));
                                        }

                                    }
                                } else {


                                    OrderData orderData = new OrderData();
                                    if (SwipeWhenReached.orderList.size() > 0) {
                                        SwipeWhenReached.orderList.clear();
                                    }
                                    JSONObject jsonObject = JSONObjectInstrumentation.init(newValuesJson);
                                    if (!jsonObject.getString("status").equalsIgnoreCase("picked") && !jsonObject.getString("status").equalsIgnoreCase("In Transit")) {

                                        if (jsonObject.has("order_reference_id")) {
                                            orderData.setOrderReferenceId(jsonObject.getString("order_reference_id"));
                                        } else {
                                            orderData.setOrderReferenceId("");
                                        }

                                        if (jsonObject.has("db_accepted")) {
                                            orderData.setDbAccepted(jsonObject.getString("db_accepted"));
                                        } else {
                                            orderData.setDbAccepted("");
                                        }


                                        if (jsonObject.has("db_extra_mileage_distance")) {
                                            orderData.setDts(jsonObject.getString("db_extra_mileage_distance"));
                                        } else {
                                            orderData.setDts("");
                                        }

                                        orderData.setOrderMadeBy(jsonObject.getString("order_made_by"));
                                        orderData.setOrderId(documentId);
                                        orderData.setDeliveryId(jsonObject.getString("delivery_id"));
                                        if (jsonObject.has("parent_id")) {
                                            if (!jsonObject.getString("parent_id").equalsIgnoreCase("'undefined'")) {
                                                orderData.setParentId(jsonObject.getString("parent_id"));
                                            } else {
                                                orderData.setParentId("");
                                            }
                                        } else {
                                            orderData.setParentId("");
                                        }
                                        String time = jsonObject.getString("order_placed_at");
                                        orderData.setOrderCreatedAt(time);
                                        orderData.setStoreId(jsonObject.getString("store_id"));
                                        orderData.setStoreName(jsonObject.getString("store_name"));
                                        orderData.setStorePhone(jsonObject.getString("pickup_phone"));
                                        orderData.setStoreAddress(jsonObject.getString("pickup_address"));
                                        orderData.setPickUpLatitude(jsonObject.getString("pickup_ltd"));
                                        orderData.setPickUpLongitude(jsonObject.getString("pickup_lng"));

                                        orderData.setOrderSource(jsonObject.getString("source"));


                                        if (jsonObject.has("destination_location")) {

                                            orderData.setDestinationAddress(jsonObject.getString("destination_address"));
                                            orderData.setDestinationLocaiton(jsonObject.getString("destination_location"));
                                            orderData.setDestinationLatitude(jsonObject.getString("destination_ltd"));
                                            orderData.setDestinationLongitude(jsonObject.getString("destination_lng"));
                                            orderData.setDestinationPhone(jsonObject.getString("destination_phone"));
                                            orderData.setDtc(jsonObject.getString("distance"));
                                        } else {
                                            orderData.setDestinationAddress("");
                                            orderData.setDestinationLocaiton("");
                                            orderData.setDestinationLatitude("");
                                            orderData.setDestinationLongitude("");
                                            orderData.setDestinationPhone("");
                                            orderData.setDtc("");
                                        }
                                        if (jsonObject.getString("cash_to_collect").equalsIgnoreCase("yes")) {
                                            orderData.setCashToCollect(jsonObject.getString("store_billing_amount"));
                                        } else {
                                            orderData.setCashToCollect("0");

                                        }
                                        orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
                                        //setting local serial number
                                        orderData.setOrderSerialNumber(i + 1);

                                        String status = jsonObject.getString("status");
                                        orderData.setOrderStatus(status);

                                        if (status.equalsIgnoreCase("Accepted") || status.equalsIgnoreCase("Picked") || status.equalsIgnoreCase("In Transit")) {
                                            acceptTimerDuration = 0;
                                            SwipeWhenReached.orderList.add(orderData);
                                            try {
                                                processTheOrdersInList(SwipeWhenReached.orderList);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        fetchOrderDetail(documentId, sharedPreferences.getString("secret_key", ""), sharedPreferences.getString("deliveryBoy_id", ""));
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {


                        //unsuscribe meteor

                        try {
                            mMeteor.unsubscribe(runnerOrderSId);
                            mMeteor.removeCallback(this);
                            mMeteor.disconnect();
                            runnerOrderSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //unsuscribe meteor
                        try {
                            runner_data.unsubscribe(runnerDataSId);
                            runner_data.removeCallbacks();
                            runner_data.disconnect();
                            runnerDataSId = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject object = JSONObjectInstrumentation.init(newValuesJson);
                            Intent intent = new Intent(MainActivity.this, ReturnOrder.class);
                            intent.putExtra("order_id", documentId);
                            intent.putExtra("store_id", object.getString("store_id"));
                            intent.putExtra("billing_amount", object.getString("store_billing_amount"));
                            intent.putExtra("change_amount", object.getString("store_change_amount"));
                            intent.putExtra("store_name", object.getString("store_name"));
                            intent.putExtra("delivery_id", object.getString("delivery_id"));
                            intent.putExtra("destination_address", object.getString("destination_address"));
                            intent.putExtra("destination_location", object.getString("destination_location"));
                            intent.putExtra("destination_lng", object.getString("destination_lng"));
                            intent.putExtra("destination_ltd", object.getString("destination_ltd"));
                            intent.putExtra("destination_phone", object.getString("destination_phone"));

                            if (!isFinishing()) {
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } else {
                    //starting cash return
                    //unsuscribe meteor

                    try {
                        mMeteor.unsubscribe(runnerOrderSId);
                        mMeteor.removeCallback(this);
                        mMeteor.disconnect();
                        runnerOrderSId = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //unsuscribe meteor

                    try {
                        runner_data.unsubscribe(runnerDataSId);
                        runner_data.removeCallbacks();
                        runner_data.disconnect();
                        runnerDataSId = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {


                        JSONObject object = JSONObjectInstrumentation.init(newValuesJson);
                        Intent intent = new Intent(MainActivity.this, CashReturn.class);
                        intent.putExtra(ConCashR.ORDER_ID, documentId);
                        intent.putExtra(ConCashR.STORE_ID, object.getString(ConCashR.STORE_ID));
                        intent.putExtra(ConCashR.BILLING_AMOUNT, object.getString(ConCashR.BILLING_AMOUNT));
                        intent.putExtra(ConCashR.CHANGE_AMOUNT, object.getString(ConCashR.CHANGE_AMOUNT));
                        intent.putExtra(ConCashR.STORE_NAME, object.getString(ConCashR.STORE_NAME));
                        intent.putExtra(ConCashR.DELIVERY_ID, object.getString(ConCashR.DELIVERY_ID));
                        intent.putExtra("destination_address", object.getString("destination_address"));
                        intent.putExtra("destination_location", object.getString("destination_location"));
                        intent.putExtra("destination_lng", object.getString("destination_lng"));
                        intent.putExtra("destination_ltd", object.getString("destination_ltd"));
                        intent.putExtra("destination_phone", object.getString("destination_phone"));
                        Log.i("usage", object.toString());
                        if (object.has("distance")) {
                            intent.putExtra("distance", object.getString("distance"));
                        }
                        if (!isFinishing()) {
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }


        }

        try {
            Log.d(getClass().toString(),"** ON DATA ADDED -- COURIER METEOR UNSUBSCRIBED***");
            meteorCourierDB.unsubscribe(courierDB);
            meteorCourierDB.removeCallbacks();
            meteorCourierDB.disconnect();
            courierDB = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
