/*
 * Runs the screen where a runner hands an order's cash back to the store. It totals the billing
 * and change amounts from the launching intent, shows the store details and a countdown of the
 * remaining delivery ETA, and puts the return behind a swipe plus a four-character store pin.
 * Server calls share one shape: open a Meteor connection, wait 2 seconds on a Handler, call a
 * named server method, then disconnect and update the UI from the reply. The swipe opens
 * showpopup, Submit calls verifyStorePin, and a verified pin leads to cashReturnHit, which reports
 * the order delivered and opens CashReturnSuccessfull. Meanwhile runnerCurrentStatusMeteor holds a
 * "runner_data" subscription, and a runner status of "Available" arriving on it stops the screen
 * with an alarm and a return to MainActivity.
 */
package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nordavex.utils.InternetBroadcastReceiverUtil;
import com.nordavex.utils.LocationBroadcastReceiverUtil;
import com.nordavex.utils.SendInternetSpeedUtil;
import com.nordavex.utils.SendLocationUtil;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import static com.nordavex.data.ConCashR.BILLING_AMOUNT;
import static com.nordavex.data.ConCashR.CHANGE_AMOUNT;
import static com.nordavex.data.ConCashR.DELIVERY_ID;
import static com.nordavex.data.ConCashR.ORDER_ID;
import static com.nordavex.data.ConCashR.STORE_ID;
import static com.nordavex.data.ConCashR.STORE_NAME;
import static com.nordavex.data.UrlOfApi.socketUrl;

/**
 * The activity is its own MeteorCallback, but only runnerCurrentStatusMeteor registers it. Connect
 * and data events from that one connection land in onConnect, onDataAdded and onDataChanged below.
 * The other connections here report back only through per-call ResultListeners.
 */
public class CashReturn extends AppCompatActivity implements MeteorCallback {


    /**
     * The swipe control. reset() puts it back in place so the runner can swipe again, and the
     * failure paths of the return call and of the pin length checks call it.
     */
    UnlockBar unlockCashReturn;
    TextView codAmount, storeName, pickAddress;
    CircularProgressBar circularProgressBar;
    String deliveryId;
    /**
     * Raw strings from the intent extras. onCreate parses billingAmount and change with
     * Double.parseDouble, so a missing or non-numeric extra throws out of onCreate.
     */
    String change, store_name, pick_up_phone, storeAddress, billingAmount;
    String storeLat, storeLng;
    double billing_amount, change_amount;
    /**
     * Set in resetPinMethod to the same default preferences that sharedPreferences holds.
     */
    SharedPreferences prefs;
    /**
     * Billing plus change, rounded to two decimals by round, and shown in codAmount.
     */
    double total_return_amount = 0;
    ProgressDialog pDialog;
    /**
     * Cleared in onDestroy. Server callbacks that arrive later check it before they show or
     * dismiss dialogs tied to this activity's window.
     */
    private boolean isActivityRunning = true;
    EditText storePin;
    /**
     * The inflated pin layout from showpopup, kept so the Submit handler can find the storepin
     * EditText after the dialog has been built.
     */
    View view;
    TextView distanceToStore;
    ImageView callStore;
    RelativeLayout distanceSubLayout;
    SharedPreferences.Editor editor;
    /**
     * The ETA in milliseconds. It sets both the length of the progress ring animation and the
     * length of the countdown.
     */
    int animationDuration = 0;
    /**
     * The "restPinAttemptsCashReturn" preference holds a delivery id with one attempt digit
     * appended. These three fields hold the raw value and its two parsed parts. For example,
     * "A122" splits into dId "A12" and attempts 2.
     */
    String deliveryIdWithAttempts = "";
    String dId = "";
    int attempts = 0;
    /**
     * Counts reset taps made while the stored id belongs to another delivery. After the increment
     * its value is written as the attempt digit for this delivery, so the first such tap stores
     * deliveryId + "1".
     */
    int counterToResetPin = 0;
    /**
     * Reset to false at the start of cashReturnHit and set true once updateCashReturnOrder is
     * actually called. The not-connected branch checks it before showing its failure UI.
     */
    boolean flagCashReturn = false;

    ImageView checkingNetworkSpeed;
    NetworkInfo currentNetworkInfo;

    SharedPreferences sharedPreferences;

    /**
     * The last known position from LocationSingleton. It is read in onCreate and again in
     * cashReturnHit, where it is sent with updateCashReturnOrder. Both stay 0 until a read
     * succeeds.
     */
    double lat, lng;
    Button sendLocation;

    /**
     * Reads the order extras and wires the toolbar and the network-speed, manual-location, swipe
     * and call buttons. It also starts the ETA fetch and the runner-status connection, and
     * computes the amount to return. runnerCurrentStatusMeteor is assigned before the swipe
     * listener is set, which matters because that listener unsubscribes and disconnects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_return);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();

        deliveryId = intent.getStringExtra(DELIVERY_ID);
        // The toolbar title shows the delivery id with "# " in front of it.
        setTitle("# " + deliveryId);


        // Any failure while reading the shared location is caught, and lat and lng keep their
        // previous values.
        try {
            lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The activity-wide preference handles. The server calls use them for deliveryBoy_id and
        // secret_key, and the reset-pin attempt counter uses them for its stored value.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        checkingNetworkSpeed = (ImageView) findViewById(R.id.networkCheck);
        // Each tap builds a fresh SendInternetSpeedUtil bound to this activity. The manual
        // location button below follows the same pattern.
        checkingNetworkSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(CashReturn.this);
                sendInternetSpeedUtil.sendInternetSpeed();
            }
        });


        // send location manually
        sendLocation = (Button) findViewById(R.id.sendLocation);
        sendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLocationUtil sendLocationUtil = new SendLocationUtil(CashReturn.this);
                sendLocationUtil.sendLocationManually();
            }
        });


        // Joins two extras with " ", so the line reads "address ,location". A missing extra shows
        // up as the text "null", following Java string concatenation.
        storeAddress = getIntent().getStringExtra("destination_address") + " ," + getIntent().getStringExtra("destination_location");
        storeLat = getIntent().getStringExtra("destination_ltd");
        storeLng = getIntent().getStringExtra("destination_lng");

        change = intent.getStringExtra(CHANGE_AMOUNT);
        billingAmount = intent.getStringExtra(BILLING_AMOUNT);
        store_name = intent.getStringExtra(STORE_NAME);

        pick_up_phone = getIntent().getStringExtra("destination_phone");

        // The progress ring and the timer text start hidden. fetchingRemainingEta shows them only
        // once the server sends back a success result.
        circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb);
        timerText = (TextView) findViewById(R.id.timerText);
        runningLate = (TextView) findViewById(R.id.late);
        circularProgressBar.setColor(Color.parseColor("#ff5572"));
        circularProgressBar.setBackgroundColor(Color.parseColor("#f1f1f1"));
        circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.sixdp));
        circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.eightdp));
        circularProgressBar.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);

        // The ETA request uses its own connection and its own 2-second delay, so it runs alongside
        // the status connection opened next.
        fetchingRemainingEta();

        // Because this activity is registered as the callback, onConnect subscribes to
        // "runner_data" as soon as this socket connects.
        runnerCurrentStatusMeteor = new Meteor(getApplicationContext(), socketUrl);
        runnerCurrentStatusMeteor.addCallback(this);
        runnerCurrentStatusMeteor.connect();

        // For example, billing "450" and change "50" give 500.0, and codAmount reads "₹ 500.0 to
        // be returned to the Store". round trims a sum such as 199.999 + 0.5 = 200.499 down to
        // 200.5.
        billing_amount = Double.parseDouble(billingAmount);
        change_amount = Double.parseDouble(change);
        total_return_amount = billing_amount + change_amount;

        total_return_amount = round(total_return_amount, 2);

        unlockCashReturn = (UnlockBar) findViewById(R.id.unlock);
        unlockCashReturn.setText("Swipe to Return");
        unlockCashReturn.setThumb(5);

        unlockCashReturn.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The swipe goes ahead only when "faultyLocation" is stored as false. A missing
                // key defaults to true, so the bar is reset and a toast is shown instead. onResume
                // writes true whenever the required location providers are off.
                if (!sharedPreferences.getBoolean("faultyLocation", true)) {
                    // Before the pin dialog opens, the status subscription is dropped and its
                    // connection is closed, so status updates stop reaching onDataAdded and
                    // onDataChanged while the pin is being entered. Cancel in the dialog
                    // reconnects it.
                    try {
                        runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                        runnerCurrentStatusMeteor.removeCallback(CashReturn.this);
                        runnerCurrentStatusMeteor.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showpopup();
                } else {
                    unlockCashReturn.reset();
                    Toast.makeText(getApplicationContext(), "Your location isn't accurate, please try after a while or contactHUB!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        storeName = (TextView) findViewById(R.id.storeName);
        pickAddress = (TextView) findViewById(R.id.storeAddress);
        codAmount = (TextView) findViewById(R.id.codAmount);
        distanceToStore = (TextView) findViewById(R.id.disStore);
        callStore = (ImageView) findViewById(R.id.callStore);
        distanceSubLayout = (RelativeLayout) findViewById(R.id.distanceSubLayout);

        codAmount.setText("₹ " + total_return_amount + " to be returned to the Store");

        storeName.setText(store_name);
        pickAddress.setText(storeAddress);

        // The distance row is made visible in every case; the try only guards the text. A missing
        // "distance" extra shows as "null km".
        try {

            distanceSubLayout.setVisibility(View.VISIBLE);
            distanceToStore.setText(getIntent().getStringExtra("distance") + " km");
        } catch (Exception e) {
            e.printStackTrace();
        }


        callStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A phone extra equal to "undefined" (in any case) means no number is available.
                // Otherwise ACTION_DIAL opens the dialer with the trimmed number filled in, and
                // the runner still has to place the call.
                if (pick_up_phone.equalsIgnoreCase("undefined")) {
                    Toast.makeText(CashReturn.this, "Number not available", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + pick_up_phone.trim()));
                    startActivity(i);
                }

            }
        });

    }

    /**
     * fetchRemainingEta is the connection used only for the ETA. countDownTimerEta is the running
     * countdown; cashReturnHit cancels it on success and onDestroy cancels it too. timerCountEta
     * counts ticks and is used only in log output.
     */
    Meteor fetchRemainingEta;
    CountDownTimer countDownTimerEta;
    int timerCountEta;
    TextView timerText, runningLate;
    Toolbar toolbar;

    /**
     * After a 2-second wait, calls remainingDeliveryEtaMethod with the runner id, the secret key
     * and the ORDER_ID extra. It turns the "remaining_eta_delivery" minutes into a progress ring
     * filling to 100 and a text countdown. The reply is parsed directly as a JSON object, unlike
     * the pin and return calls, which first strip quotes and backslashes.
     */
    private void fetchingRemainingEta() {
        fetchRemainingEta = new Meteor(getApplicationContext(), socketUrl);
        fetchRemainingEta.connect();

        Handler fetchEtaHandler = new Handler();
        fetchEtaHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                fetchRemainingEta.call("remainingDeliveryEtaMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", ""), getIntent().getExtras().getString(ORDER_ID)}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The connection is closed as soon as any result arrives, before the
                        // result is examined.
                        fetchRemainingEta.disconnect();
                        if (result != null) {
                            // Only a result containing "Success" or "success" is parsed. Any other
                            // non-null result leaves the ring and timer hidden and shows no
                            // message.
                            if (result.contains("Success") || result.contains("success")) {
                                try {
                                    circularProgressBar.setVisibility(View.VISIBLE);
                                    timerText.setVisibility(View.VISIBLE);
                                    JSONObject resultObject = new JSONObject(result);
                                    // Three branches on the ETA in minutes. At least 1 gives a
                                    // minutes-and-seconds countdown, between 0 and 1 gives a
                                    // seconds countdown, and 0 or less, including negative values,
                                    // shows the running-late text straight away.
                                    if (Double.parseDouble(resultObject.getString("remaining_eta_delivery")) >= 1) {
                                        circularProgressBar.setVisibility(View.VISIBLE);
                                        timerText.setVisibility(View.VISIBLE);
                                        double etaMinutes = Double.parseDouble(resultObject.getString("remaining_eta_delivery"));
                                        Log.i("usage", "Eta in double : " + etaMinutes);
                                        // For example, 12.5 minutes gives 12.5*60*1000 = 750000
                                        // ms. The ring animates to 100 over that time, and the
                                        // first text reads "12 mins to deliver" because integer
                                        // division drops the half minute.
                                        animationDuration = (int) (etaMinutes * 60 * 1000);
                                        Log.i("usage", "Eta in double : " + animationDuration);
                                        circularProgressBar.setProgressWithAnimation(100, animationDuration);
                                        Log.d("usage", "" + animationDuration / (60 * 1000));
                                        timerText.setText((animationDuration / (60 * 1000)) + " mins" + " to deliver");
                                        // The percentage per ETA minute, for example 8 for 12.5
                                        // minutes. It is only logged, multiplied by the tick
                                        // count.
                                        final double perc = (100 * (1 / etaMinutes));
                                        Log.d("eta", "" + perc);
                                        // Ticks every 1000 ms over the whole ETA and rewrites
                                        // timerText each time. onFinish hides the ring and timer
                                        // and shows the running-late notice in their place.
                                        countDownTimerEta = new CountDownTimer(animationDuration, 1000) {

                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                try {
                                                    Log.d("usage", "" + millisUntilFinished / 60000);
                                                    timerCountEta++;
                                                    Log.d("eta", "" + (perc * timerCountEta));
                                                    // For example, 725000 ms left gives min 12 and sec
                                                    // 5, shown as "12:05 mins to reach". 65000 ms gives
                                                    // min 1, shown as "01:05 min to reach". Minutes
                                                    // below 10 get a leading 0, and seconds below 10 are
                                                    // padded.
                                                    int min = (int) (millisUntilFinished / 60000);
                                                    int sec = (int) ((millisUntilFinished % 60000) / 1000);
                                                    if (min < 10) {
                                                        if (min == 1) {
                                                            timerText.setText("0" + (millisUntilFinished / 60000) + ":" + ((sec >= 10) ? sec : ("0" + sec)) + " min to reach");
                                                        } else {
                                                            timerText.setText("0" + (millisUntilFinished / 60000) + ":" + ((sec >= 10) ? sec : ("0" + sec)) + " mins to reach");
                                                        }
                                                    } else {
                                                        timerText.setText((millisUntilFinished / 60000) + ":" + ((sec >= 10) ? sec : ("0" + sec)) + " mins to reach");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                try {
                                                    circularProgressBar.setVisibility(View.GONE);
                                                    timerText.setVisibility(View.GONE);
                                                    runningLate.setVisibility(View.VISIBLE);
                                                    runningLate.setText("You are running late for the delivery");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        countDownTimerEta.start();

                                    } else if ((Double.parseDouble(resultObject.getString("remaining_eta_delivery")) > 0)) {
                                        circularProgressBar.setVisibility(View.VISIBLE);
                                        timerText.setVisibility(View.VISIBLE);
                                        double etaMinutes = Double.parseDouble(resultObject.getString("remaining_eta_delivery"));
                                        animationDuration = (int) (etaMinutes * 60 * 1000);
                                        circularProgressBar.setProgressWithAnimation(100, animationDuration);
                                        final double perc = (100 * (1 / etaMinutes));
                                        Log.d("eta", "" + perc);
                                        countDownTimerEta = new CountDownTimer(animationDuration, 1000) {

                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                try {
                                                    timerCountEta++;
                                                    Log.d("eta", "" + (perc * timerCountEta));
                                                    // Under a minute, sec equals
                                                    // millisUntilFinished/1000. So 29000 ms shows "29
                                                    // secs to reach", 5000 ms shows "05 secs to reach",
                                                    // and exactly 1 second uses "sec" instead of "secs".
                                                    int sec = (int) ((millisUntilFinished % 60000) / 1000);
                                                    if (sec < 10) {
                                                        if (sec == 1) {
                                                            timerText.setText("0" + (millisUntilFinished / 1000) + " sec to reach");
                                                        } else {
                                                            timerText.setText("0" + (millisUntilFinished / 1000) + " secs to reach");
                                                        }
                                                    } else {
                                                        timerText.setText((millisUntilFinished / 1000) + " secs to reach");
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                try {
                                                    circularProgressBar.setVisibility(View.GONE);
                                                    timerText.setVisibility(View.GONE);
                                                    runningLate.setVisibility(View.VISIBLE);
                                                    runningLate.setText("You are running late for the delivery");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        countDownTimerEta.start();
                                    } else {
                                        circularProgressBar.setVisibility(View.GONE);
                                        timerText.setVisibility(View.GONE);
                                        runningLate.setVisibility(View.VISIBLE);
                                        runningLate.setText("You are running late for the delivery");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A null result shows a toast. In both cases the handler's queue is
                            // cleared next.
                            Toast.makeText(CashReturn.this, "Response is null", Toast.LENGTH_SHORT).show();
                        }
                        try {
                            // Clears anything still queued on this handler; the posted runnable
                            // has already run by the time this callback fires.
                            fetchEtaHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        try {
                            fetchEtaHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fetchRemainingEta.disconnect();
                    }
                });
            }
        }, 2000);
    }

    /**
     * alertDialog is the pin dialog built in showpopup, which verification failures show again.
     * progressDialog is the shared spinner for pin verification and for the return call, and
     * pressing back dismisses and clears it.
     */
    AlertDialog alertDialog;
    ProgressDialog progressDialog;

    /**
     * Builds the store-pin dialog, which cannot be cancelled. Cancel resets the swipe and
     * reconnects the status connection. Submit checks the pin length and passes the hashed value
     * to verifyStorePin. A reset icon asks the server to send the store a new pin, limited to
     * three times per delivery by the counter kept in "restPinAttemptsCashReturn". It is called
     * only from the swipe listener, after the status connection has been torn down.
     */
    private void showpopup() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies its own container. The
        // layout is kept in the view field for the Submit handler.
        view = inflater.inflate(R.layout.store_pin_cash_return, null);
        dialogBuilder.setView(view)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (isActivityRunning) {
                            alertDialog.dismiss();
                        }
                        unlockCashReturn.reset(); //if the alert is dismissed reset the unlock bar
                        // addCallback comes before connect so that the new connection's onConnect
                        // subscribes to "runner_data" again and status updates resume.
                        runnerCurrentStatusMeteor.addCallback(CashReturn.this);
                        runnerCurrentStatusMeteor.connect();
                    }
                })
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The spinner appears before any pin check. The empty and short-pin
                            // branches dismiss it again, while on the four-character path
                            // verifyStorePin's callbacks dismiss it.
                            progressDialog = new ProgressDialog(CashReturn.this) {
                                @Override
                                public void onBackPressed() {
                                    try {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            progressDialog.setMessage("Verifying pin...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        storePin = (EditText) view.findViewById(R.id.storepin);

                        // Pressing a dialog button closes the dialog, so invalid input shows
                        // alertDialog again to keep pin entry open, and the swipe bar is reset as
                        // well.
                        if (storePin.getText().toString().equalsIgnoreCase("")) {
                            if (isActivityRunning) {
                                progressDialog.dismiss();
                                alertDialog.show();
                            }
                            unlockCashReturn.reset();
                            Toast.makeText(CashReturn.this, "Please enter something", Toast.LENGTH_SHORT).show();
                        } else if (storePin.getText().length() < 4) {

                            if (isActivityRunning) {
                                progressDialog.dismiss();
                                alertDialog.show();
                            }
                            unlockCashReturn.reset();
                            Toast.makeText(CashReturn.this, "Please enter 4 digit pin", Toast.LENGTH_SHORT).show();
                        } else if ((storePin.getText().length() == 4)) {

                            // A four-character pin is passed through UpdateOrderActivity.md5, and
                            // only that result is sent to the server.
                            String storePinMD5 = UpdateOrderActivity.md5(storePin.getText().toString());

                            //for verification of pin
                            verifyStorePin(storePinMD5);

                        }

                    }
                });


        // The reset icon is hidden up front when the stored counter shows this delivery has
        // already used three resets.
        final ImageView imageView = (ImageView) view.findViewById(R.id.resetPin);

        // stored value is the delivery id followed by a single digit attempt count
        try {

            // If the stored value is missing or malformed, substring or parseInt throws. The
            // exception is caught, and dId and attempts keep whatever values they held before.
            deliveryIdWithAttempts = sharedPreferences.getString("restPinAttemptsCashReturn", "");
            dId = deliveryIdWithAttempts.substring(0, deliveryIdWithAttempts.length() - 1);
            attempts = Integer.parseInt(deliveryIdWithAttempts.substring(deliveryIdWithAttempts.length() - 1, deliveryIdWithAttempts.length()));

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (dId.equalsIgnoreCase(deliveryId) && attempts >= 3) {
            imageView.setVisibility(View.GONE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Each tap reads the stored counter again, because earlier taps may have
                    // changed it since the dialog was built.
                    deliveryIdWithAttempts = sharedPreferences.getString("restPinAttemptsCashReturn", "");
                    dId = deliveryIdWithAttempts.substring(0, deliveryIdWithAttempts.length() - 1);
                    attempts = Integer.parseInt(deliveryIdWithAttempts.substring(deliveryIdWithAttempts.length() - 1, deliveryIdWithAttempts.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stored id belongs to a different delivery, or nothing usable is stored.
                // counterToResetPin is incremented and written as this delivery's counter, then a
                // reset is sent.
                if (!dId.equalsIgnoreCase(deliveryId)) {

                    try {
                        counterToResetPin++;
                        editor.putString("restPinAttemptsCashReturn", deliveryId + counterToResetPin);
                        editor.commit();

                        pDialog = new ProgressDialog(CashReturn.this) {
                            @Override
                            public void onBackPressed() {
                                try {
                                    pDialog.dismiss();
                                    pDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        pDialog.setMessage("Sending new pin to the store...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //resend otp to store
                    resetPinMethod();
                } else if (dId.equalsIgnoreCase(deliveryId)) {

                    // Same delivery with fewer than three attempts. The click listener is replaced
                    // with one that increments attempts, stores deliveryId + attempts, warns at 2
                    // and hides the icon at 3, then sends a reset. For example, stored "A121"
                    // becomes "A122" with the "one more attempt left" toast.
                    if (attempts < 3) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    attempts++;
                                    editor.putString("restPinAttemptsCashReturn", deliveryId + attempts);
                                    editor.commit();

                                    if (attempts == 3) {
                                        imageView.setVisibility(View.GONE);
                                        Toast.makeText(CashReturn.this, "This was your last attempt to reset pin", Toast.LENGTH_SHORT).show();
                                    } else if (attempts == 2)
                                        Toast.makeText(CashReturn.this, "You have one more attempt left to reset the pin", Toast.LENGTH_SHORT).show();

                                    pDialog = new ProgressDialog(CashReturn.this) {
                                        @Override
                                        public void onBackPressed() {
                                            try {
                                                pDialog.dismiss();
                                                pDialog = null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    pDialog.setMessage("Sending new pin to the store...");
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                resetPinMethod();

                            }
                        });
                        imageView.performClick(); // this tap too resets the pin, not only the next one
                    } else {
                        // Three or more attempts already used for this delivery, so the icon is
                        // hidden and no reset is sent.
                        imageView.setVisibility(View.GONE);
                    }

                }
            }
        });


        alertDialog = dialogBuilder.create();
        // The dialog can be cancelled neither by back nor by touching outside it, so only Cancel
        // or Submit closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        if (isActivityRunning) {
            alertDialog.show();
        }
    }


    /**
     * The reset connection, reused across resets. resetPinMethod creates it on first use and
     * reconnects it when it exists but is down.
     */
    Meteor resetPin;

    /**
     * Asks the server, through storeResetPinMethod, to send the store a new pin, passing the
     * runner id, the quoted STORE_ID extra and the secret key. It waits 2 seconds after
     * connecting; if the connection is still down it dismisses pDialog and gives up with a toast.
     * When a reply is parsed, its "status" decides between the sent and failed toasts, and both
     * paths dismiss and clear pDialog, the spinner from the reset icon.
     */
    private void resetPinMethod() {
        if (resetPin == null) {
            resetPin = new Meteor(getApplicationContext(), socketUrl);
            resetPin.connect();
        } else if (!resetPin.isConnected()) {
            resetPin.connect();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The store id is wrapped in single quotes, so S9 is sent as 'S9'. verifyStorePin quotes
        // it the same way.
        final String quotedStoreId = "'" + getIntent().getExtras().getString(STORE_ID) + "'";

        Handler pinHandler = new Handler();
        pinHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (resetPin.isConnected()) {
                    resetPin.call("storeResetPinMethod", new Object[]{prefs.getString("deliveryBoy_id", ""), quotedStoreId, prefs.getString("secret_key", "")}, new ResultListener() {
                        @Override
                        public void onSuccess(String response) {

                            // A null reply is sent to onError, so it gets the same disconnect,
                            // dismissal and "Unable to reach" toast as a transport error.
                            if (response == null) {
                                onError(null, null, null);
                                return;
                            }
                            try {
                                resetPin.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The reply arrives as a quoted, escaped string holding a JSON
                                // object. Removing backslashes and then the first and last
                                // characters turns "{\"status\":\"Success\"}" into
                                // {"status":"Success"}.
                                response = response.replace("\\", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String unquoted = response.substring(1, response.length() - 1);
                            JSONObject rpObj = null;
                            try {

                                rpObj = new JSONObject(unquoted);
                                // status is compared ignoring case, and any other value counts as
                                // a failed resend.
                                if (rpObj.getString("status").equalsIgnoreCase("Success")) {
                                    try {
                                        if (pDialog != null) {
                                            if (pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                            pDialog = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Toast.makeText(CashReturn.this, "New pin sent successfully", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (pDialog != null) {
                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        pDialog = null;
                                    }
                                    Toast.makeText(CashReturn.this, "Fail to resend the pin, please try again", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                pinHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {

                            try {
                                resetPin.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (pDialog != null) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                pDialog = null;
                            }
                            Toast.makeText(CashReturn.this, "Unable to reach our servers, please try again", Toast.LENGTH_SHORT).show();
                            try {
                                pinHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } else {
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        pDialog = null;
                    }
                    Toast.makeText(CashReturn.this, "Could not make a connection to the server, please try again!", Toast.LENGTH_SHORT).show();
                    try {
                        pinHandler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }, 2000);


    }


    /**
     * The pin verification connection, created on first use and reconnected when it exists but is
     * down.
     */
    Meteor pinVerificationMethod;

    /**
     * After the 2-second connect wait, sends storePinVerificationMethod the runner id, the quoted
     * store id, the ORDER_ID extra, the secret key and the hashed pin. A "status" of Success
     * closes the pin dialog and spinner and calls cashReturnHit. "Order has been already
     * processed" tears down the status connection and offers only a way back to MainActivity. A
     * wrong pin, any other message, a null reply, a parse error, a transport error or no
     * connection all show the pin dialog again with a toast.
     */
    private void verifyStorePin(final String encryptedPin) {


        if (pinVerificationMethod == null) {
            pinVerificationMethod = new Meteor(getApplicationContext(), socketUrl);
            pinVerificationMethod.connect();
        } else if (!pinVerificationMethod.isConnected()) {
            pinVerificationMethod.connect();
        }

        final String quotedStoreId = "'" + getIntent().getExtras().getString(STORE_ID) + "'";
        final String orderId = getIntent().getExtras().getString(ORDER_ID);

        final Handler verificationHandler = new Handler();
        verificationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (pinVerificationMethod.isConnected()) {

                    pinVerificationMethod.call("storePinVerificationMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), quotedStoreId, orderId, sharedPreferences.getString("secret_key", ""), encryptedPin}, new ResultListener() {
                        @Override
                        public void onSuccess(String response) {

                            try {
                                // The connection is closed first, before the reply is examined.
                                pinVerificationMethod.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (response != null) {
                                try {
                                    response = response.replace("\\", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String unquoted = response.substring(1, response.length() - 1);
                                JSONObject j = null;
                                try {
                                    j = new JSONObject(unquoted);
                                    // status is checked first, and Message is read only when
                                    // status is not Success. A reply without "Message" therefore
                                    // throws a JSONException and ends up in onError.
                                    if (j.getString("status").equalsIgnoreCase("Success")) {

                                        try {
                                            alertDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        cashReturnHit();

                                    } else if ((j.getString("Message").equals("pin not verified"))) {

                                        if (isActivityRunning) {
                                            alertDialog.show();
                                        }
                                        try {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(CashReturn.this, "Incorrect pin, please enter correct pin", Toast.LENGTH_SHORT).show();
                                    } else if (j.getString("Message").equalsIgnoreCase("Order has been already processed")) {

                                        try {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(CashReturn.this, "This order has been already processed", Toast.LENGTH_SHORT).show();
                                        try {
                                            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                                            runnerCurrentStatusMeteor.removeCallback(CashReturn.this);
                                            runnerCurrentStatusMeteor.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // This dialog cannot be cancelled, and back is disabled on
                                        // the activity, so its button is the only way forward.
                                        if (isActivityRunning) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CashReturn.this);
                                            builder.setMessage("This order has already been processed.").setCancelable(false).setPositiveButton("Return to Home Screen", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent i = new Intent(CashReturn.this, MainActivity.class);
                                                    if (!isFinishing()) {
                                                        startActivity(i);
                                                        finish();
                                                    }
                                                }
                                            });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    } else {
                                        if (isActivityRunning) {
                                            alertDialog.show();
                                        }
                                        try {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(CashReturn.this, "Something went wrong, please contact hub!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A parse failure reuses onError, so the runner sees the pin
                                    // dialog again with the retry toast.
                                    onError(null, null, null);
                                }

                            } else {
                                if (isActivityRunning) {
                                    alertDialog.show();
                                }
                                try {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(CashReturn.this, "Something went wrong, please check you internet and try again!", Toast.LENGTH_SHORT).show();
                            }

                            try {
                                verificationHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {

                            try {
                                pinVerificationMethod.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isActivityRunning) {
                                alertDialog.show();
                            }
                            try {
                                progressDialog.dismiss();
                                progressDialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(CashReturn.this, "Something went wrong, please check you internet and try again!", Toast.LENGTH_SHORT).show();
                            try {
                                verificationHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } else {
                    // Still not connected after 2 seconds, so nothing is sent and the pin dialog
                    // comes back.
                    if (isActivityRunning) {
                        alertDialog.show();
                    }
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(CashReturn.this, "Could not make a connection to the server, please try again!", Toast.LENGTH_SHORT).show();
                    try {
                        verificationHandler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, 2000);


    }


    /**
     * The connection for reporting the return, reused the same way as the other connections.
     */
    Meteor updateCashReturnOrderMethod;

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Reports the return through updateCashReturnOrder with the runner id, the order id,
     * "Delivered", "In Transit", the current lat and lng and the secret key. A reply containing
     * "Success" cancels the ETA timer and opens CashReturnSuccessfull. A reply containing "Fail"
     * is unquoted and its Message mapped to a dialog or toast. Any other reply, a transport error
     * or no connection resets the swipe with a toast. Only a Success verification in
     * verifyStorePin calls this.
     */
    private void cashReturnHit() {
        flagCashReturn = false;

        try {
            // Pressing back on this spinner dismisses it and resets the swipe bar; the delayed
            // call below still runs.
            progressDialog = new ProgressDialog(CashReturn.this) {
                @Override
                public void onBackPressed() {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                        unlockCashReturn.reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (updateCashReturnOrderMethod == null) {
            updateCashReturnOrderMethod = new Meteor(getApplicationContext(), socketUrl);
            updateCashReturnOrderMethod.connect();
        } else if (!updateCashReturnOrderMethod.isConnected()) {
            updateCashReturnOrderMethod.connect();
        }


        final String dbId = sharedPreferences.getString("deliveryBoy_id", "");
        final String orderId = getIntent().getExtras().getString(ORDER_ID);
        final String secret_key = sharedPreferences.getString("secret_key", "");

        try {
            // The location is read again just before the call, so the report carries the latest
            // known position.
            lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Handler cashReturnHandler = new Handler();
        cashReturnHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (updateCashReturnOrderMethod.isConnected()) {

                    flagCashReturn = true;

                    updateCashReturnOrderMethod.call("updateCashReturnOrder", new Object[]{dbId, orderId, "Delivered", "In Transit", lat, lng, secret_key}, new ResultListener() {
                        @Override
                        public void onSuccess(String response) {

                            try {
                                updateCashReturnOrderMethod.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The status subscription is closed on any reply, so later status
                                // updates no longer reach this activity.
                                runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                                runnerCurrentStatusMeteor.removeCallback(CashReturn.this);
                                runnerCurrentStatusMeteor.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (isActivityRunning && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // "Success" is tested before "Fail", so a reply containing both words
                            // is treated as success.
                            if (response.contains("Success")) {
                                try {
                                    countDownTimerEta.cancel();
                                    countDownTimerEta = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent i = new Intent(CashReturn.this, CashReturnSuccessfull.class);
                                if (!isFinishing()) {
                                    startActivity(i);
                                    finish();
                                }
                            } else if (response.contains("Fail")) {
                                //to reset the unlock bar
                                unlockCashReturn.reset();
                                // Same unquoting as the pin calls, done in the other order: the
                                // outer characters come off first, then the backslashes.
                                String unquoted = response.substring(1, response.length() - 1).replace("\\", "");
                                try {
                                    JSONObject resObj = new JSONObject(unquoted);
                                    String message = resObj.getString("Message");

                                    // Messages are compared ignoring case. Three of them open a
                                    // non-cancellable dialog whose button returns to MainActivity,
                                    // "Outside Grid" gives its own toast, and any other message is
                                    // shown as received.
                                    if (message.equalsIgnoreCase("Order has been processed")) {
                                        if (isActivityRunning) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CashReturn.this);
                                            builder.setMessage("This order has already been processed").setCancelable(false).setPositiveButton("Return to Home Screen", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent i = new Intent(CashReturn.this, MainActivity.class);
                                                    if (!isFinishing()) {
                                                        startActivity(i);
                                                        finish();
                                                    }

                                                }
                                            });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    } else if (message.equalsIgnoreCase("Order Already Accepted")) {
                                        if (isActivityRunning) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CashReturn.this);
                                            builder.setMessage("This order has already been accepted by other rider.").setCancelable(false).setPositiveButton("Return to Home Screen", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent i = new Intent(CashReturn.this, MainActivity.class);
                                                    if (!isFinishing()) {
                                                        startActivity(i);
                                                        finish();
                                                    }
                                                }
                                            });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    } else if (message.equalsIgnoreCase("Delivery boy is not active")) {
                                        if (isActivityRunning) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CashReturn.this);
                                            builder.setMessage("Your status is INACTIVE. Please call hub for assistance.").setCancelable(false).setPositiveButton("Return to Home Screen", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent i = new Intent(CashReturn.this, MainActivity.class);
                                                    if (!isFinishing()) {
                                                        startActivity(i);
                                                        finish();
                                                    }
                                                }
                                            });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    } else if (message.equalsIgnoreCase("Outside Grid")) {
                                        Toast.makeText(CashReturn.this, "You are outside delivery area, please contact HUB!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CashReturn.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                unlockCashReturn.reset();
                                Toast.makeText(CashReturn.this, "Please check you network connection and try again!", Toast.LENGTH_SHORT).show();
                            }

                            try {
                                cashReturnHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(String error, String reason, String details) {

                            try {
                                updateCashReturnOrderMethod.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (isActivityRunning && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            unlockCashReturn.reset();
                            Toast.makeText(CashReturn.this, "Please check you network connection and try again!", Toast.LENGTH_SHORT).show();
                            try {
                                cashReturnHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } else {
                    // The failure UI appears only if no call has been placed since flagCashReturn
                    // was last reset at the start of cashReturnHit.
                    if (!flagCashReturn) {
                        try {
                            if (isActivityRunning && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        unlockCashReturn.reset();
                        Toast.makeText(CashReturn.this, "Could not make a connection with the server, please try again!", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        cashReturnHandler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Rounds half up to the given number of decimal places by scaling, rounding to a long and
     * scaling back; negative places throw IllegalArgumentException. For example, round(123.456, 2)
     * scales to 12345.6, rounds to 12346 and returns 123.46.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    InternetBroadcastReceiverUtil internetReceiver;
    LocationBroadcastReceiverUtil locationReceiver;

    /**
     * Unregisters the two receivers registered in onStart. The catch absorbs the
     * IllegalArgumentException that unregisterReceiver throws for a receiver that is not
     * registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(internetReceiver);
            unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each start registers fresh receivers for connectivity changes and for location provider
     * changes. onStop undoes both.
     */
    @Override
    protected void onStart() {
        super.onStart();
        internetReceiver = new InternetBroadcastReceiverUtil();
        registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        locationReceiver = new LocationBroadcastReceiverUtil();
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

    }

    AlertDialog locationDialog;

    /**
     * Checks the location providers each time the screen comes to the front, for example on return
     * from the settings screen this dialog opens. With "is_only_gps" set to "yes" GPS alone must
     * be on; otherwise GPS or the network provider is enough. If the check fails it stores
     * faultyLocation as true, which blocks the swipe, and shows a non-cancellable dialog leading
     * to location settings. If it passes, an earlier such dialog is dismissed, but faultyLocation
     * is not written.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final LocationManager locM = (LocationManager) getSystemService(this.LOCATION_SERVICE);

        // Local handles that shadow the fields; they point to the same default preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (sharedPreferences.getString("is_only_gps", "no").equalsIgnoreCase("yes")) {
            if (!locM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                editor.putBoolean("faultyLocation", true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                if (locationDialog != null) locationDialog.dismiss();
            }
        } else {
            if (!locM.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locM.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                editor.putBoolean("faultyLocation", true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                if (locationDialog != null) locationDialog.dismiss();
            }
        }

    }

    /**
     * The status connection, with this activity as its callback, and the subscription id returned
     * by subscribe, which every unsubscribe call here passes back.
     */
    Meteor runnerCurrentStatusMeteor;

    String runnerStatusSubsId;

    /**
     * Runs on each connect of runnerCurrentStatusMeteor, the only connection with this activity
     * registered as callback. It subscribes to "runner_data" with the runner id and secret key and
     * replaces runnerStatusSubsId, so a reconnect after Cancel picks up the new id.
     */
    @Override
    public void onConnect(boolean signedInAutomatically) {
        runnerStatusSubsId = runnerCurrentStatusMeteor.subscribe("runner_data", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), sharedPreferences.getString("secret_key", "")});
        Log.d(getLocalClassName().toString(), "** Cash Return --onConnect Runner Data meteor");
    }

    @Override
    public void onDisconnect() {
    }

    /**
     * Clears isActivityRunning so late server callbacks skip their dialog calls. It also cancels
     * the ETA timer, whose catch covers the case where no timer was ever started, and closes the
     * status subscription and connection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;

        try {
            countDownTimerEta.cancel();
            countDownTimerEta = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
            runnerCurrentStatusMeteor.removeCallback(this);
            runnerCurrentStatusMeteor.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onException(Exception e) {

    }

    /**
     * For a document added to "deliveryBoyUsers", a "current_status" of "Available" (in any case)
     * tears down the status connection and, unless the activity is finishing, shows
     * showCancelledAlert. A document without current_status throws a JSONException, which is only
     * logged.
     */
    @Override
    public void onDataAdded(String collectionName, String documentID, String fieldsJson) {
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
            if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
                try {
                    String currentStatus = new JSONObject(fieldsJson).getString("current_status");
                    if (currentStatus.equalsIgnoreCase("Available")) {
                        try {
                            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                            runnerCurrentStatusMeteor.removeCallback(this);
                            runnerCurrentStatusMeteor.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!isFinishing()) {
                            showCancelledAlert();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the bundled raw alarm tone through RingtoneManager and shows a dialog that cannot be
     * cancelled. The tone keeps playing until Ok is pressed; Ok stops it, stores
     * "dbStatusOnServer" as "Available", closes the status connection again and opens
     * MainActivity.
     */
    private void showCancelledAlert() {
        Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.free_getunio_alarm_tone);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        ringtone.play();
        AlertDialog.Builder builder = new AlertDialog.Builder(CashReturn.this);
        builder.setMessage("OOPS!!! This order has been already processed").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    ringtone.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // commit writes the status synchronously, before MainActivity is started.
                SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
                sharedEditor.putString("dbStatusOnServer", "Available");
                sharedEditor.commit();
                Intent i = new Intent(CashReturn.this, MainActivity.class);

                // The callers have already torn down this connection; the catch absorbs any
                // failure from repeating it here.
                try {
                    runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                    runnerCurrentStatusMeteor.removeCallback(CashReturn.this);
                    runnerCurrentStatusMeteor.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isFinishing()) {
                    startActivity(i);
                    finish();
                }
            }
        });
        try {
            AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept in a field so the dialog's Ok button can stop the tone started in showCancelledAlert.
     */
    Ringtone ringtone;

    /**
     * Same check as onDataAdded, but applied to the changed fields only. An update that does not
     * touch current_status has no such key, throws a JSONException and is only logged.
     */
    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
            try {
                String currentStatus = new JSONObject(updatedValuesJson).getString("current_status");
                if (currentStatus.equalsIgnoreCase("Available")) {
                    try {
                        runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                        runnerCurrentStatusMeteor.removeCallback(this);
                        runnerCurrentStatusMeteor.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!isFinishing()) {
                        showCancelledAlert();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

    }
}
