package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.data.UrlOfApi;
import com.nordavex.model.OrderData;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {

    private boolean isActivityRunning;
    AlertDialog alert;

    SharedPreferences sharedPreferences;

    ProgressDialog sendingAcknowledgeDialog, fetchingOrderDialog;

    String id, deliveryBoy_id, secret_key;

    JSONObject fetchOrderJson;

    Meteor acknowlegeMeteor, fetchOrderDetailMeteor;

    int i, acceptTimerDuration;

    Snackbar snackbar;

    View.OnClickListener mOnClickListener;

    boolean isFetchOrderResponse, isAcknowledgeResponse;

    private void sendingAcknowledgeToServer(final String orderId, final String orderDetailJson) throws JSONException {

        sendingAcknowledgeDialog = new ProgressDialog(MainActivity.this);
        sendingAcknowledgeDialog.setTitle("Please wait");
        sendingAcknowledgeDialog.setMessage("Sending acknowledgment to server..");
        sendingAcknowledgeDialog.setCanceledOnTouchOutside(false);
        if (isActivityRunning) {
            if (sendingAcknowledgeDialog != null && !sendingAcknowledgeDialog.isShowing()) {
                sendingAcknowledgeDialog.show();
            }
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("order_id", orderId);
        jsonObject.put("deliveryBoy_id", deliveryBoy_id);
        jsonObject.put("secret_key", secret_key);
        boolean isFaultyLocation = sharedPreferences.getBoolean("faultyLocation", true);
        if (!isFaultyLocation) {
            double ackLat = 0, ackLng = 0;
            if (LocationSingleton.getInstance().getmSingletonLocation() != null) {
                ackLat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
                ackLng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
            }
            if (ackLat != 0 && ackLng != 0) {
                jsonObject.put("current_ltd", ackLat);
                jsonObject.put("current_lng", ackLng);
                Log.d("dev_trace", "Acknowledgemnt got called");
                if (acknowlegeMeteor == null) {
                    acknowlegeMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    acknowlegeMeteor.connect();
                } else {
                    if (!acknowlegeMeteor.isConnected()) {
                        acknowlegeMeteor.connect();
                    }
                }
                final Handler acknowledgeHandler = new Handler();
                // Give the socket time to connect before calling the server method
                acknowledgeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (acknowlegeMeteor.isConnected()) {
                            acknowlegeMeteor.call("orderAcknowledgementRunnerApp", new Object[]{JSONObjectInstrumentation.toString(jsonObject)}, new ResultListener() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.d("mainActivity", "Json acknowledge is :" + result);
                                    acknowlegeMeteor.disconnect();
                                    try {
                                        JSONObject acknowledgeJsonResponse = JSONObjectInstrumentation.init(result);
                                        String status = acknowledgeJsonResponse.getString("status");
                                        if (status.equalsIgnoreCase("Success")) {
                                            if (!isAcknowledgeResponse) {
                                                isAcknowledgeResponse = true;
                                                if (isActivityRunning) {
                                                    if (sendingAcknowledgeDialog != null) {
                                                        if (sendingAcknowledgeDialog.isShowing()) {
                                                            try {
                                                                sendingAcknowledgeDialog.dismiss();
                                                            }catch (WindowManager.BadTokenException e){
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        sendingAcknowledgeDialog = null;
                                                    }
                                                }
                                                acceptTimerDuration = (Integer.parseInt(acknowledgeJsonResponse.getString("timerDuration")) * 1000) - 5000;
                                                OrderData orderData = new OrderData();
                                                if (SwipeWhenReached.orderList.size() > 0) {
                                                    SwipeWhenReached.orderList.clear();
                                                }
                                                JSONObject jsonObject = JSONObjectInstrumentation.init(orderDetailJson);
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
                                                if (jsonObject.has("order_reference_id")) {
                                                    orderData.setOrderReferenceId(jsonObject.getString("order_reference_id"));
                                                } else {
                                                    orderData.setOrderReferenceId("");
                                                }
                                                orderData.setOrderMadeBy(jsonObject.getString("order_made_by"));
                                                orderData.setOrderId(orderId);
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
                                                String isCashOnDelivery = jsonObject.getString("cash_to_collect");
                                                if (isCashOnDelivery.equalsIgnoreCase("yes")) {
                                                    orderData.setCashToCollect(jsonObject.getString("store_billing_amount"));
                                                } else {
                                                    orderData.setCashToCollect("0");
                                                }
                                                orderData.setChangeAmount(jsonObject.getString("store_change_amount"));
                                                orderData.setOrderSerialNumber(i + 1);
                                                String status2 = jsonObject.getString("status");
                                                orderData.setOrderStatus(status2);
                                                if (status2.equalsIgnoreCase("Accepted")) {
                                                    SwipeWhenReached.orderList.add(orderData);
                                                    if (SwipeWhenReached.orderList.get(0).getOrderStatus().equalsIgnoreCase("accepted")) {
                                                        if (!SwipeWhenReached.orderList.get(0).getDestinationLocaiton().equalsIgnoreCase("")) {
                                                            handleOrderInAcceptedState(true);
                                                        } else {
                                                            handleOrderInAcceptedState(false);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (status.equalsIgnoreCase("Fail")) {
                                            isAcknowledgeResponse = false;
                                            if (isActivityRunning) {
                                                if (sendingAcknowledgeDialog != null) {
                                                    if (sendingAcknowledgeDialog.isShowing()) {
                                                        try {
                                                            sendingAcknowledgeDialog.dismiss();
                                                        }catch (WindowManager.BadTokenException e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    sendingAcknowledgeDialog = null;
                                                }
                                            }
                                            String Message = acknowledgeJsonResponse.getString("Message");
                                            if (Message.equalsIgnoreCase("Outside grid")) {
                                                Toast.makeText(MainActivity.this, "Cannot assign order, you are outside delivery area. Contact HUB!",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(MainActivity.this, Message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        try {
                                            acknowledgeHandler.removeCallbacksAndMessages(null);
                                        }catch (Exception  e){
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String error, String reason, String details) {
                                    isAcknowledgeResponse = false;
                                    if (isActivityRunning) {
                                        if (sendingAcknowledgeDialog != null) {
                                            if (sendingAcknowledgeDialog.isShowing()) {
                                                try {
                                                    sendingAcknowledgeDialog.dismiss();
                                                }catch (WindowManager.BadTokenException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            sendingAcknowledgeDialog = null;
                                        }
                                    }
                                    acknowlegeMeteor.disconnect();
                                    try {
                                        acknowledgeHandler.removeCallbacksAndMessages(null);
                                    }catch (Exception  e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            if (isActivityRunning) {
                                if (sendingAcknowledgeDialog != null) {
                                    if (sendingAcknowledgeDialog.isShowing()) {
                                        try {
                                            sendingAcknowledgeDialog.dismiss();
                                        }catch (WindowManager.BadTokenException e){
                                            e.printStackTrace();
                                        }
                                    }
                                    sendingAcknowledgeDialog = null;
                                }
                            }
                            showAlertForAcknowledgement(orderId, orderDetailJson);
                            try {
                                acknowledgeHandler.removeCallbacksAndMessages(null);
                            }catch (Exception  e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, 2500);
            }
        }
    }

    private void showAlertFailRunnerStatus(String msg) {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Nordavex");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAlertForAcknowledgement(final String orderId, final String jsonArray) {
        if (isActivityRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Could not make a connection to the server!")
                    .setCancelable(false)
                    .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'Try Again' Button
                            try {
                                sendingAcknowledgeToServer(orderId, jsonArray);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                alert.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void fetchOrderDetail(final String documentId, final String secret_key, final String deliveryBoy_id) {
        if (isActivityRunning) {
            fetchingOrderDialog = new ProgressDialog(MainActivity.this);
            fetchingOrderDialog.setTitle("Please wait");
            fetchingOrderDialog.setMessage("Fetching order details..");
            fetchingOrderDialog.setCanceledOnTouchOutside(false);
            try {
                fetchingOrderDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor fetchEditor = sharedPreferences.edit();
        fetchEditor.putString("fetchOrderDetailId", documentId);
        fetchEditor.commit();
        Log.d("dev_trace", "Params : " + documentId + ", " + deliveryBoy_id);
        fetchOrderJson = new JSONObject();
        try {
            fetchOrderJson.put("order_id", documentId);
            fetchOrderJson.put("secret_key", secret_key);
            fetchOrderJson.put("db_id", deliveryBoy_id);
            if (fetchOrderDetailMeteor == null) {
                fetchOrderDetailMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                fetchOrderDetailMeteor.connect();
            } else {
                if (!fetchOrderDetailMeteor.isConnected()) {
                    fetchOrderDetailMeteor.connect();
                }
            }
            final Handler fetchingOrderHandler = new Handler();
            // Give the socket time to connect before calling the server method
            fetchingOrderHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fetchOrderDetailMeteor.isConnected()) {
                        fetchOrderDetailMeteor.call("fetchOrderDetailsMethod", new Object[]{JSONObjectInstrumentation.toString(fetchOrderJson)}, new ResultListener() {
                            @Override
                            public void onSuccess(String result) {
                                if (!isFetchOrderResponse) {
                                    if (isActivityRunning) {
                                        if (fetchingOrderDialog != null) {
                                            if (fetchingOrderDialog.isShowing()) {
                                                try {
                                                    fetchingOrderDialog.dismiss();
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            fetchingOrderDialog = null;
                                        }
                                    }
                                    fetchOrderDetailMeteor.disconnect();
                                    // Unescape the result and strip its surrounding quotes
                                    if (result.contains("\\")) {
                                        result = result.replace("\\", "");
                                    }
                                    result = result.substring(1, result.length() - 1);
                                    if (SwipeWhenReached.orderList.size() > 0) {
                                        SwipeWhenReached.orderList.clear();
                                    }
                                    try {
                                        JSONArray jsonArray = JSONArrayInstrumentation.init(result);
                                        JSONArray sortedJsonArray = new JSONArray();
                                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonValues.add(jsonArray.getJSONObject(i));
                                        }
                                        Collections.sort(jsonValues, new Comparator<JSONObject>() {
                                            private static final String KEY_NAME = "package_sequence";

                                            @Override
                                            public int compare(JSONObject a, JSONObject b) {
                                                String valA = "";
                                                String valB = "";

                                                try {
                                                    valA = (String) a.get(KEY_NAME);
                                                    valB = (String) b.get(KEY_NAME);
                                                } catch (JSONException e) {
                                                }
                                                return Integer.valueOf(valA) - Integer.valueOf(valB);
                                            }
                                        });
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            sortedJsonArray.put(jsonValues.get(i));
                                            if ((i + 1) == jsonArray.length()) {
                                                populatingOrderList(sortedJsonArray);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.d("rider", e.toString());
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    fetchingOrderHandler.removeCallbacksAndMessages(null);
                                }catch (Exception  e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error, String reason, String details) {
                                isFetchOrderResponse = false;
                                if (isActivityRunning) {
                                    if (fetchingOrderDialog != null) {
                                        if (fetchingOrderDialog.isShowing()) {
                                            try {
                                                fetchingOrderDialog.dismiss();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        fetchingOrderDialog = null;
                                    }
                                }
                                Toast.makeText(MainActivity.this, "Error " + details, Toast.LENGTH_SHORT).show();
                                fetchOrderDetailMeteor.disconnect();
                                try {
                                    fetchingOrderHandler.removeCallbacksAndMessages(null);
                                }catch (Exception  e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            fetchingOrderHandler.removeCallbacksAndMessages(null);
                        }catch (Exception  e){
                            e.printStackTrace();
                        }
                        if (isActivityRunning) {
                            if (fetchingOrderDialog != null) {
                                if (fetchingOrderDialog.isShowing()) {
                                    try {
                                        fetchingOrderDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fetchingOrderDialog = null;
                            }
                        }
                        if (Build.VERSION.SDK_INT > 20) {
                            try {
                                snackbar = Snackbar
                                        .make(findViewById(R.id.mainLayout), "Could not make a connection to the server, please try again.", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", mOnClickListener);
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showAlertForFetchOrder();
                            }
                        } else {
                            showAlertForFetchOrder();
                        }
                    }
                }
            }, 2500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlertForFetchOrder() {
        if (isActivityRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Could not make a connection to the server!")
                    .setCancelable(false)
                    .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'Try Again' Button
                            fetchOrderDetail(sharedPreferences.getString("fetchOrderDetailId", ""), sharedPreferences.getString("secret_key", ""), sharedPreferences.getString("deliveryBoy_id", ""));
                            try {
                                alert.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
