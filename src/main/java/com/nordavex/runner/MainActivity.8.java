package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.data.UrlOfApi;
import com.nordavex.model.OrderData;

import im.delight.android.ddp.MeteorCallback;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {
    String deliveryBoy_id, secret_key, runnerShiftSId, runnerOrderSId, generalOptionsSId, courierDB, runnerDataSId, nordavexShiftSId;
    AlertDialog alertDialog;
    ImageView chat;
    String TAG;
    String is_extra_mileage;
    int i;
    public static boolean isShiftActive = false;

    UnlockBar unlockBar;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Meteor mMeteor, mMeteor1, general_options, meteorCourierDB, runner_data, runner_sift_meteor;
    private boolean isInFront;
    // to maintain state of courier partnet feature
    private String isCourierPartnerCharges;
    int acceptTimerDuration;

    // Rebuilds the shared order list from the server response and opens the screen for the first order.
    private void populatingOrderList(JSONArray jsonArray) throws JSONException {
        if (SwipeWhenReached.orderList.size() > 0) {
            SwipeWhenReached.orderList.clear();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            OrderData orderData = new OrderData();
            orderData.setOrderId(jsonObject.getString("order_id"));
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
            orderData.setStorePhone(jsonObject.getString("store_phone"));
            orderData.setStoreAddress(jsonObject.getString("store_address"));
            orderData.setPickUpLatitude(jsonObject.getString("store_latitude"));
            orderData.setPickUpLongitude(jsonObject.getString("store_longitude"));
            orderData.setPackageSequence(jsonObject.getString("package_sequence"));
            if (jsonObject.has("remaining_eta_delivery")) {
                Log.d("eta", jsonObject.getString("remaining_eta_delivery"));
                orderData.setEta_delivered(jsonObject.getInt("remaining_eta_delivery"));
            }
            if (jsonObject.has("destination_location")) {
                orderData.setDestinationAddress(jsonObject.getString("destination_address"));
                orderData.setDestinationLocaiton(jsonObject.getString("destination_location"));
                orderData.setDestinationLatitude(jsonObject.getString("destination_latitude"));
                orderData.setDestinationLongitude(jsonObject.getString("destination_longitude"));
                orderData.setDestinationPhone(jsonObject.getString("destination_phone"));
                orderData.setDtc(jsonObject.getString("dtc"));
            } else {
                orderData.setDestinationAddress("");
                orderData.setDestinationLocaiton("");
                orderData.setDestinationLatitude("");
                orderData.setDestinationLongitude("");
                orderData.setDestinationPhone("");
                orderData.setDtc("");
            }
            if (jsonObject.getString("cash_to_collect").equalsIgnoreCase("yes")) {

                orderData.setCashToCollect(jsonObject.getString("billing_amount"));
            } else {
                orderData.setCashToCollect(jsonObject.getString("billing_amount"));
            }
            orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
            orderData.setOrderSerialNumber(i + 1);
            String status = jsonObject.getString("status");
            orderData.setOrderStatus(status);


            if ((status.equalsIgnoreCase("Accepted")) || (status.equalsIgnoreCase("Picked")) || (status.equalsIgnoreCase("In Transit"))) {

                SwipeWhenReached.orderList.add(orderData);


            }


            if (i + 1 == jsonArray.length()) {
                try {
                    processTheOrdersInList(SwipeWhenReached.orderList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processTheOrdersInList(ArrayList<OrderData> orderList) {
        if (orderList.get(0).getOrderStatus().equalsIgnoreCase("accepted")) {
            if (!orderList.get(0).getDestinationLocaiton().equalsIgnoreCase("")) {
                Log.d("rider", "Order in accepted state without address");
                if ((orderList.get(0).getRunnerReachedAt()).equals("")) {
                    handleOrderInAcceptedState(true);


                } else {
                    if ((orderList.get(0).getIsCashRecharge()).equals("")) {
                        try {
                            runner_data.unsubscribe(runnerDataSId);
                            runner_data.removeCallbacks();
                            runner_data.disconnect();
                            runnerDataSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mMeteor.removeCallback(this);
                            mMeteor.disconnect();
                            runnerOrderSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MainActivity.this, SwipeToPick.class);
                        i.putExtra("is_extra_mileage", is_extra_mileage);

                        startActivity(i);
                    } else {
                        handleOrderInAcceptedState(true);
                    }
                }
            } else {
                if ((orderList.get(0).getRunnerReachedAt()).equals("")) {
                    handleOrderInAcceptedState(false);

                } else {
                    if ((orderList.get(0).getIsCashRecharge()).equals("")) {
                        try {
                            runner_data.unsubscribe(runnerDataSId);
                            runner_data.removeCallback(this);
                            runner_data.disconnect();
                            runnerDataSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mMeteor.removeCallback(this);
                            mMeteor.disconnect();
                            runnerOrderSId = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MainActivity.this, UpdateOrderActivity.class);
                        if (!isFinishing()) {
                            startActivity(i);
                            finish();
                        }
                    } else {
                        handleOrderInAcceptedState(false);
                    }
                }
            }
        } else if (orderList.get(0).getOrderStatus().equalsIgnoreCase("picked") || orderList.get(0).getOrderStatus().equalsIgnoreCase("In Transit")) {
            Log.d("rider", "Order in picked or inTrasit state with address");
            handleOrderInPickedState();
        }
    }

    private void handleOrderInPickedState() {
        Log.d("rider", "Calling intent to navigation fragmnet");
        Log.d("totalorders", is_extra_mileage);
        Intent i = new Intent(MainActivity.this, SwipeToDeliverActivity.class);
        i.putExtra("is_extra_mileage", is_extra_mileage);
        if (!isFinishing()) {
            startActivity(i);
            finish();
        }
    }

    private void handleOrderInAcceptedState(boolean withDestinationAddress) {
        if (withDestinationAddress) {
            Log.d("tomas", "Calling intent to swipe when reached");
            Intent i = new Intent(MainActivity.this, SwipeWhenReachedDetailed.class);
            i.putExtra("is_extra_mileage", is_extra_mileage);
            i.putExtra("acceptDuration", acceptTimerDuration);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(MainActivity.this, SwipeWhenReached.class);
            i.putExtra("acceptDuration", acceptTimerDuration);
            startActivity(i);
            finish();
        }
    }
    // Show progress dialog

    private void showProgressDialog(final String message) {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("available");
            if (fragment != null && fragment.isVisible() && isInFront) {
                if (!message.contains("Fetching new orders")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(MainActivity.this) {
                                        @Override
                                        public void onBackPressed() {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                            unlockBar.reset();
                                        }
                                    };
                                    progressDialog.setMessage(message);
                                    progressDialog.setCancelable(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new CountDownTimer(2000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        progressDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                public void onFinish() {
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
                                }
                            }.start();
                        }
                    });


                } else {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage(message);
                        progressDialog.setCancelable(false);
                    }
                    try {
                        new CountDownTimer(2000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                try {
                                    MainActivity.this
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        progressDialog.show();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            public void onFinish() {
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
                            }
                        }.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AlertDialog alert;

    @Override
    public void onDataChanged(String collectionName, String id, String newValuesJson, String updatedValuesJson) {
        if (collectionName.equalsIgnoreCase("vehicleCharges")) {

            try {

                Log.d(TAG, "*** TEST On Data Changed --> " + newValuesJson.toString());

                isCourierPartnerCharges = JSONObjectInstrumentation.init(newValuesJson).optString("isCourierPartnerCharges");

                Log.d(this.getClass().toString(), "** COURIER CHARGES VALUE " + isCourierPartnerCharges);

                if (isCourierPartnerCharges.length() > 0) {
                    Log.d(this.getClass().toString(), "COURIER PARTNER VALUE : " + isCourierPartnerCharges);
                    editor = sharedPreferences.edit();
                    editor.putString("courier_partners", isCourierPartnerCharges);
                    editor.commit();

                }
                if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                    chat.setVisibility(View.GONE);

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (collectionName.equalsIgnoreCase("manageOptions")) {
            try {
                general_options
                        .subscribe(
                                "runner_options",
                                new Object[]{
                                        deliveryBoy_id, secret_key,});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Server-side status of the delivery boy
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
            JSONObject json;
            try {
                Log.d("orderData", "Status is :" + newValuesJson.toString());
                json = JSONObjectInstrumentation.init(newValuesJson);
                if (json.has("current_status")) {
                    if (json.getString("current_status").equalsIgnoreCase("Busy")) {
                        editor.putString("dbStatusOnServer", json.getString("current_status"));
                        editor.commit();
                        if (isShiftActive == false) {

                            unlockShift();

                        } else {
                            updateOrders();
                        }
                    } else if (json.getString("current_status").equalsIgnoreCase("Available")) {
                        if (isShiftActive == false) {
                            unlockShift();
                        }
                        editor.putString("dbStatusOnServer", json.getString("current_status"));
                        editor.commit();
                    } else if (json.getString("current_status").equalsIgnoreCase("Online")) {
                        if (isShiftActive) {
                            isShiftActive = false;
                            try {
                                this.stopService(new Intent(this, LocationService.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            editor.putString("dbStatusOnServer", json.getString("current_status"));
                            editor.commit();

                            getSupportActionBar().setTitle("Shift Turned Off");
                            this.unlockBar.setImageRed();
                            this.unlockBar.setText("Turn On Shift");
                            try {
                                ((AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available")).setData(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                mMeteor1.removeCallback(this);
                                mMeteor1.unsubscribe(nordavexShiftSId);
                                mMeteor1.disconnect();
                                nordavexShiftSId = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                mMeteor.unsubscribe(runnerOrderSId);
                                mMeteor.disconnect();
                                mMeteor.removeCallback(MainActivity.this);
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
                            try {

                                runner_sift_meteor.removeCallbacks();
                                runner_sift_meteor.unsubscribe(runnerShiftSId);
                                runner_sift_meteor.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            sendDataUsageToServer();
                        }
                    } else if (json.getString("current_status").equalsIgnoreCase("Offline")) {
                        showLogOutPopUp();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            if (unlockBar.getText().equalsIgnoreCase("Turn Off Shift") && isInFront) {
                if (collectionName.equalsIgnoreCase("manageShift")) {
                    String timer_value = "";
                    try {
                        timer_value = JSONObjectInstrumentation.init(newValuesJson).getString("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (timer_value.equalsIgnoreCase("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("OOPS!!! Your shift time is over.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            showProgressDialog("Turning shift off...");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        lockShift();
                                        editor.putBoolean("appShift", false);
                                        editor.commit();
                                    }
                                });
                        AlertDialog alert = null;
                        try {
                            alert = builder.create();
                            alertDialog.setCancelable(false);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            try {
                Log.d(this.getClass().toString(), "** ON DATA ADDED -- COURIER METEOR UNSUBSCRIBED***");
                meteorCourierDB.unsubscribe(courierDB);
                meteorCourierDB.removeCallbacks();
                meteorCourierDB.disconnect();
                courierDB = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogOutPopUp() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("You have been marked offline from the system, please contact HUB!!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(MainActivity.this, SignInC.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            editor.putBoolean("signedIn", false);
                            editor.commit();
                            startActivity(i);
                            finish();
                        }
                    });
            AlertDialog alert = null;

            alert = builder.create();

            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String id) {
        if (collectionName.equalsIgnoreCase("orderDelivery")) {
            if (runnerDataSId != null) {


            } else {
                if (runner_data != null) {
                    if (runner_data.isConnected()) {
                        runner_data.disconnect();
                        runnerDataSId = null;

                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        runner_data.addCallback(this);
                        runner_data.connect();
                        Log.d("punjab", "9");
                    } else {

                        runnerDataSId = null;
                        runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        runner_data.addCallback(this);
                        runner_data.connect();
                        Log.d("punjab", "10");
                    }
                } else {

                    runnerDataSId = null;
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.addCallback(this);
                    runner_data.connect();
                    Log.d("punjab", "30");
                }
            }
        }
        if (collectionName.equalsIgnoreCase("vehilceCharges")) {
            runner_sift_meteor
                    .subscribe(
                            "runner_shift",
                            new Object[]{
                                    deliveryBoy_id, secret_key,});
        }

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    protected void onStop() {
        isInFront = false;
        super.onStop();
        Log.d("mainactivity", "On stop");
    }
}
