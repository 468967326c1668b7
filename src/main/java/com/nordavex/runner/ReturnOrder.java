/*
 * Drives the screen where a runner hands an order back to its store and collects the amount due.
 * onCreate fills the store details from Intent extras, starts a countdown from the server's
 * remaining-ETA figure, and subscribes through runnerCurrentStatusMeteor to the runner's own
 * record so the screen can leave if the runner is set back to "Available". A swipe on the unlock
 * bar, allowed only when the stored location is not marked faulty, drops that subscription and
 * opens a PIN popup. The entered PIN goes to verifyStorePin, which calls returnHit on success.
 * Every server call uses its own Meteor object and is sent two seconds after connect() is
 * requested.
 */
package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.nordavex.data.ConCashR;
import com.nordavex.data.UrlOfApi;
import com.nordavex.utils.InternetBroadcastReceiverUtil;
import com.nordavex.utils.LocationBroadcastReceiverUtil;
import com.nordavex.utils.SendInternetSpeedUtil;
import com.nordavex.utils.SendLocationUtil;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the MeteorCallback for runnerCurrentStatusMeteor only; the other Meteor objects are
 * created without a callback, so the onConnect and onData methods below only ever serve the
 * runner-status subscription.
 */
public class ReturnOrder extends AppCompatActivity implements MeteorCallback {
    TextView storeName;
    TextView destinationAddress;
    TextView distanceToStore;
    TextView amountToTake;
    ImageView callStore;
    SharedPreferences sharedPreferences;
    /**
     * Shared editor used by the reset-PIN handlers to write the "restPinAttemptsCashReturn"
     * counter; onResume uses its own local editor instead.
     */
    SharedPreferences.Editor editor;
    /**
     * Swipe control that starts the return flow; most failure paths call reset() so the runner can
     * swipe again.
     */
    UnlockBar unlockBar;
    Toolbar toolbar;
    String destinationPhone;
    /**
     * alertDialog holds the PIN popup built in showpopup and is shown again after each failed
     * check. locationDialog holds the last location prompt from onResume so a later resume can
     * dismiss it.
     */
    AlertDialog alertDialog, locationDialog;
    View view;
    /**
     * Each of these connection fields is created lazily on first use and reconnected when it is
     * found disconnected.
     */
    Meteor resetPin;
    Meteor updateReturnOrderMethod;
    ProgressDialog pDialog;
    Meteor pinVerificationMethod;
    /**
     * Cleared only in onDestroy; dialog show and dismiss calls check it so they are skipped once
     * the activity is destroyed.
     */
    boolean isActivityRunning = true;
    ProgressDialog progressDialog;
    CircularProgressBar circularProgressBar;
    TextView timerText;
    TextView runningLate;
    /**
     * Created only when the fetched ETA is positive. onDestroy and a successful return cancel it,
     * and both wrap the call in a try because it may still be null.
     */
    CountDownTimer countDownTimerEta;
    /**
     * Length in milliseconds of the long-ETA countdown, for example 5.5 minutes gives 330000.
     */
    int animationDuration = 0;
    /**
     * Incremented on every countdown tick; in the long-ETA branch it only feeds a logged
     * percentage.
     */
    int timerCountEta = 1;
    RelativeLayout distanceSubLayout;
    EditText storePin;
    /**
     * Store id wrapped in single quotes, sent as-is to storeResetPinMethod.
     */
    String quotedStoreId;
    ImageView checkingNetworkSpeed;
    Button sendLocation;
    /**
     * Filled from LocationSingleton in returnHit. If that lookup throws, the previous values stay,
     * which are 0.0 before the first successful read.
     */
    double lat, lng;
    Ringtone ringtone;
    /**
     * Cleared at the start of returnHit and set once updateReturnOrder is actually sent. The
     * not-connected branch reports a failure only while it is still clear.
     */
    boolean flagReturnOrder = false;
    String storeId;
    String orderId;
    /**
     * Raw "restPinAttemptsCashReturn" preference: the delivery id followed by a single digit
     * count, such as "D72" for delivery "D7" with two resets.
     */
    String deliveryIdWithAttempts = "";
    /**
     * Delivery-id part of that preference. It keeps its previous value when the stored string is
     * too short to split.
     */
    String dId = "";
    /**
     * Count part of that preference, read from its last character only, so it covers 0 to 9.
     */
    int attempts = 0;
    /**
     * Counts first-time reset taps within this activity instance, so the first stored value for a
     * new delivery is the id plus "1".
     */
    int counterToResetPin = 0;
    InternetBroadcastReceiverUtil internetReceiver;
    LocationBroadcastReceiverUtil locationReceiver;
    Meteor runnerCurrentStatusMeteor;
    /**
     * Id returned by subscribe in onConnect. Each reconnect overwrites it, and every teardown
     * unsubscribes with the latest value.
     */
    String runnerStatusSubsId;
    /**
     * Short-lived connection for the single remaining-ETA call; it is disconnected on both result
     * paths.
     */
    Meteor fetchRemainingEta;

    @Override
    public void onBackPressed() {
        // Back only resets the swipe bar, so the hardware back key does not leave this screen.
        unlockBar.reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_order);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title uses the "delivery_id" extra, the same id the reset-PIN counter is keyed on.
        setTitle("Return Order - " + getIntent().getStringExtra("delivery_id"));
        storeName = (TextView) findViewById(R.id.storeName);
        destinationAddress = (TextView) findViewById(R.id.storeAddress);
        callStore = (ImageView) findViewById(R.id.callStore);
        distanceSubLayout = (RelativeLayout) findViewById(R.id.distanceSubLayout);
        distanceToStore = (TextView) findViewById(R.id.disStore);
        amountToTake = (TextView) findViewById(R.id.codAmount);
        unlockBar = (UnlockBar) findViewById(R.id.unlock);
        // Must come before the setText and setImageReturnThumb calls below, which configure the
        // same bar.
        unlockBar.setThumb(5);
        checkingNetworkSpeed = (ImageView) findViewById(R.id.networkCheck);
        checkingNetworkSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is built on each tap, so every tap triggers its own speed report.
                SendInternetSpeedUtil sendInternetSpeedUtil = new SendInternetSpeedUtil(ReturnOrder.this);
                sendInternetSpeedUtil.sendInternetSpeed();
            }
        });
        sendLocation = (Button) findViewById(R.id.sendLocation);
        sendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLocationUtil sendLocationUtil = new SendLocationUtil(ReturnOrder.this);
                // A new helper on each tap sends the location once at the runner's request.
                sendLocationUtil.sendLocationManually();
            }
        });
        circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb);
        timerText = (TextView) findViewById(R.id.timerText);
        runningLate = (TextView) findViewById(R.id.late);
        circularProgressBar.setColor(Color.parseColor("#ff5572"));
        circularProgressBar.setBackgroundColor(Color.parseColor("#f1f1f1"));
        circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.sixdp));
        circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.eightdp));
        // The ring and its text stay hidden until the ETA result arrives, and stay hidden if the
        // ETA is zero or less.
        circularProgressBar.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        // Runs before sharedPreferences is assigned below. The delayed runnable reads that field
        // two seconds later, by which time onCreate has finished.
        fetchingRemainingEta();
        // The "billing_amount" extra is shown as-is after the rupee sign; a missing extra becomes
        // the text "null".
        amountToTake.setText("₹" + getIntent().getStringExtra("billing_amount") + " to be taken from the store");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ReturnOrder.this);
        editor = sharedPreferences.edit();
        destinationPhone = getIntent().getStringExtra("destination_phone");
        storeName.setText(getIntent().getStringExtra("store_name"));
        destinationAddress.setText(getIntent().getStringExtra("destination_location") + ", " +
                getIntent().getStringExtra("destination_address"));
        // Long-lived status connection; once it connects, onConnect subscribes to "runner_data"
        // with the runner id and secret key.
        runnerCurrentStatusMeteor = new Meteor(this, UrlOfApi.socketUrl);
        runnerCurrentStatusMeteor.addCallback(this);
        runnerCurrentStatusMeteor.connect();
        callStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A literal "undefined" string marks a store without a number, and a toast
                // replaces the dial screen.
                if (destinationPhone.equalsIgnoreCase("undefined")) {
                    Toast.makeText(ReturnOrder.this, "Number not available", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    // Opens the dialer with the number filled in rather than placing the call, and
                    // trims stray spaces before building the tel: URI.
                    i.setData(Uri.parse("tel:" + destinationPhone.trim()));
                    startActivity(i);
                }
            }
        });

        unlockBar.setText("Swipe when returned");
        unlockBar.setImageReturnThumb();
        unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The default is true, so a device that has never stored "faultyLocation" cannot
                // start the return. Only a stored false lets the swipe proceed.
                if(!sharedPreferences.getBoolean("faultyLocation",true)) {
                    try {
                        // Status updates are dropped while the PIN popup is open so a status
                        // change cannot raise the cancelled alert mid-entry. Pressing Cancel in
                        // the popup reconnects and resubscribes.
                        runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                        runnerCurrentStatusMeteor.removeCallback(ReturnOrder.this);
                        runnerCurrentStatusMeteor.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showpopup();
                } else {
                    // The bar is put back so the runner can retry after the location improves.
                    unlockBar.reset();
                    Toast.makeText(ReturnOrder.this, "Your location isn't accurate, please wait for a " +
                            "while or contact HUB!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //Fetching remaining ETA for the delivery (order)
    private void fetchingRemainingEta() {
        // Uses the application context, so the connection does not hold a reference to this
        // activity.
        fetchRemainingEta = new Meteor(this.getApplicationContext(), UrlOfApi.socketUrl);
        fetchRemainingEta.connect();
        final Handler remainEtaHandler = new Handler();
        // The call is sent once, two seconds after connect() is requested, with no check that the
        // connection is up; a slow connect ends in onError.
        remainEtaHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRemainEta();
            }
            void fetchRemainEta() {
                String dbId = sharedPreferences.getString("deliveryBoy_id", "");
                String secret_key = sharedPreferences.getString("secret_key", "");
                // Read through the ConCashR.ORDER_ID key, while verifyStorePin reads the literal
                // "order_id" key.
                String orderId = getIntent().getExtras().getString(ConCashR.ORDER_ID);
                fetchRemainingEta.call("remainingDeliveryEtaMethod", new Object[]{dbId, secret_key, orderId}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Clears any pending runs of this handler, which is only the
                            // already-fired ETA runnable.
                            remainEtaHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fetchRemainingEta.disconnect();
                        if (result != null) {
                            // The success test is a substring match on the raw result, so any
                            // reply containing "Success" or "success" is parsed as JSON.
                            if (result.contains("Success") || result.contains("success")) {
                                try {
                                    String eta = "";
                                    JSONObject j = new JSONObject(result);
                                    // The "remaining_eta_delivery" value is read in minutes and
                                    // may include a fraction.
                                    eta = j.getString("remaining_eta_delivery");
                                    double etaMinutes = Double.parseDouble(eta);
                                    // Three cases follow: two minutes or more counts down as
                                    // mm:ss, more than zero but under two counts down in seconds,
                                    // and zero or less goes straight to the late message.
                                    if (etaMinutes >= 2.0) {
                                        circularProgressBar.setVisibility(View.VISIBLE);
                                        timerText.setVisibility(View.VISIBLE);
                                        // Minutes to milliseconds, for example 5.5 × 60 × 1000 =
                                        // 330000; the int cast truncates any fraction of a
                                        // millisecond.
                                        animationDuration = (int) (etaMinutes * 60 * 1000);
                                        // The ring fills to 100 over the whole ETA, so a full ring
                                        // means the time is up.
                                        circularProgressBar.setProgressWithAnimation(100f, animationDuration);
                                        // Share of the ring per minute, for example 100 × (1 /
                                        // 5.5) ≈ 18.18; it is only logged.
                                        double perc = 100 * (1 / etaMinutes);
                                        Log.d("eta", "" + perc);
                                        final double finalPerc = perc;
                                        // Ticks once per second for the whole ETA; CountDownTimer
                                        // runs its callbacks on the main thread, so the views can
                                        // be set directly.
                                        countDownTimerEta = new CountDownTimer(animationDuration, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                try {
                                                    timerCountEta++;
                                                    double perc = finalPerc;
                                                    perc = finalPerc * timerCountEta;
                                                    Log.d("eta", "" + perc);
                                                    int sec;
                                                    // For example 125000 ms left gives min = 2 and sec =
                                                    // (125000 % 60000) / 1000 = 5, shown as "02:05 mins
                                                    // to reach".
                                                    int min = (int) (millisUntilFinished / (60 * 1000));
                                                    sec = (int) ((millisUntilFinished % (60 * 1000)) / 1000);
                                                    // Minutes under 10 get a leading zero; the seconds
                                                    // part gets one below 10 through the ternary.
                                                    if (min < 10) {
                                                        // A single remaining minute uses "min", for example
                                                        // 90000 ms shows "01:30 min to reach".
                                                        if (min == 1) {
                                                            timerText.setText("0" + millisUntilFinished / (60 * 1000) + ":" +
                                                                    (sec >= 10 ? sec : "0" + sec) + " min to reach");
                                                        } else {
                                                            timerText.setText("0" + millisUntilFinished / (60 * 1000) + ":" +
                                                                    (sec >= 10 ? sec : "0" + sec) + " mins to reach");
                                                        }
                                                    } else {
                                                        timerText.setText(millisUntilFinished / (60 * 1000) + ":" +
                                                                (sec >= 10 ? sec : "0" + sec) + " mins to reach");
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
                                    } else if (etaMinutes > 0) {
                                        circularProgressBar.setVisibility(View.VISIBLE);
                                        timerText.setVisibility(View.VISIBLE);
                                        circularProgressBar.setProgressWithAnimation(100f,
                                                (int) ((60 * etaMinutes) * 1000));
                                        countDownTimerEta = new CountDownTimer((long) (((60 * etaMinutes) * 1000)), 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                try {
                                                    timerCountEta++;
                                                    // Whole seconds left, for example 45000 ms shows "45
                                                    // secs to reach" and 9000 ms shows "09 secs to
                                                    // reach".
                                                    int sec = (int) (millisUntilFinished / (1000));
                                                    if (sec < 10) {
                                                        // One second left uses the singular "sec", shown as
                                                        // "01 sec to reach".
                                                        if(sec == 1) {
                                                            timerText.setText("0" + millisUntilFinished / (1000)
                                                                    + " sec to reach");
                                                        } else {
                                                            timerText.setText("0" + millisUntilFinished / (1000)
                                                                    + " secs to reach");
                                                        }
                                                    } else {
                                                        timerText.setText((millisUntilFinished / (1000)) + " secs" +
                                                                " to reach");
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
                            } else {
                                // A reply without "Success" is shown to the runner as raw text.
                                Toast.makeText(ReturnOrder.this, result, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ReturnOrder.this, "Response is null", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        try {
                            remainEtaHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(ReturnOrder.this, reason + " " + details, Toast.LENGTH_SHORT).show();
                        fetchRemainingEta.disconnect();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Builds and shows the PIN popup each time it is called. Cancel restores the swipe bar and the
     * status subscription, and Submit validates the PIN length before verifyStorePin. It also
     * decides whether the reset-PIN icon is shown, from the stored per-delivery attempt count.
     */
    private void showpopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReturnOrder.this);
        LayoutInflater inflater = getLayoutInflater();
        // The inflated view is kept in a field so the Submit handler can later find the PIN field
        // in it.
        view = inflater.inflate(R.layout.store_pin_cash_return, null);
        builder.setView(view);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dialog calls are skipped once onDestroy has run.
                if (isActivityRunning)
                    alertDialog.dismiss();
                unlockBar.reset();
                // Re-adding the callback before connecting lets onConnect resubscribe and record a
                // fresh runnerStatusSubsId.
                runnerCurrentStatusMeteor.addCallback(ReturnOrder.this);
                runnerCurrentStatusMeteor.connect();
            }
        });
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Back on this progress dialog closes it and resets the bar, leaving the PIN
                    // popup dismissed.
                    progressDialog = new ProgressDialog(ReturnOrder.this) {
                        @Override
                        public void onBackPressed() {
                            try {
                                progressDialog.dismiss();
                                progressDialog = null;
                                unlockBar.reset();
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
                // Looked up on each Submit from the view inflated for this popup.
                storePin = (EditText) view.findViewById(R.id.storepin);

                // Empty input and input under four characters are rejected locally; exactly four
                // characters go to the server.
                if (storePin.getText().toString().equalsIgnoreCase("")) {
                    if (isActivityRunning) {
                        progressDialog.dismiss();
                        // AlertDialog buttons dismiss the dialog when clicked, so the popup is
                        // shown again for another try.
                        alertDialog.show();
                    }
                    unlockBar.reset();
                    Toast.makeText(ReturnOrder.this, "Please enter something", Toast.LENGTH_SHORT).show();
                } else if (storePin.getText().length() < 4) {
                    if (isActivityRunning) {
                        progressDialog.dismiss();
                        alertDialog.show();
                    }
                    unlockBar.reset();
                    Toast.makeText(ReturnOrder.this, "Please enter 4 digit pin", Toast.LENGTH_SHORT).show();
                } else if (storePin.getText().length() == 4) {
                    //call server to validate pin number
                    String storePinMD5 = UpdateOrderActivity.md5(storePin.getText().toString());
                    // Only this hashed value is sent; verifyStorePin stores it in a final
                    // parameter for its delayed call.
                    verifyStorePin(storePinMD5);
                }
            }
        });
        //resetpin
        final ImageView imageView = (ImageView) view.findViewById(R.id.resetPin);
        try {
            // Splits the stored value into id and count, for example "D72" gives dId "D7" and
            // attempts 2. An empty string makes substring throw, which is caught, so dId and
            // attempts keep their previous values.
            deliveryIdWithAttempts = sharedPreferences.getString("restPinAttemptsCashReturn", "");
            dId = deliveryIdWithAttempts.substring(0, deliveryIdWithAttempts.length() - 1);
            attempts = (Integer.parseInt(deliveryIdWithAttempts.substring(deliveryIdWithAttempts.length() - 1, deliveryIdWithAttempts.length())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reset icon is hidden from the start when this delivery already used all three
        // resets.
        if (dId.equalsIgnoreCase(getIntent().getStringExtra("delivery_id")) && attempts >= 3) {
            imageView.setVisibility(View.GONE);
        }
        // The preference is read again on each tap because a previous tap may have changed it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    deliveryIdWithAttempts = sharedPreferences.getString("restPinAttemptsCashReturn", "");
                    dId = deliveryIdWithAttempts.substring(0, deliveryIdWithAttempts.length() - 1);
                    attempts = (Integer.parseInt(deliveryIdWithAttempts.substring(deliveryIdWithAttempts.length() - 1, deliveryIdWithAttempts.length())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A stored id for another delivery, or none, starts a fresh count for this
                // delivery.
                if (!dId.equalsIgnoreCase(getIntent().getStringExtra("delivery_id"))) {
                    try {
                        counterToResetPin++;
                        // The stored value is the delivery id plus the tap counter, for example
                        // "D7" + 1 = "D71". commit writes it synchronously before the request is
                        // sent.
                        editor.putString("restPinAttemptsCashReturn", getIntent().getStringExtra("delivery_id") + counterToResetPin);
                        editor.commit();

                        // Back on this progress dialog only closes it; the reset request still
                        // runs.
                        pDialog = new ProgressDialog(ReturnOrder.this) {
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
                    // Sends the reset request whether or not the progress dialog could be shown.
                    resetPinMethod();
                } else if (dId.equalsIgnoreCase(getIntent().getStringExtra("delivery_id"))) {
                    // From here the same delivery already has a count. Below three, this tap and
                    // later taps on the icon go through the counting listener set next.
                    if (attempts < 3) {
                        // Replaces the icon's listener; later taps increment the in-memory
                        // attempts without re-reading the preference. For example, with "D71"
                        // stored, the performClick below turns it into "D72" with the
                        // one-more-attempt toast, and the next tap gives "D73", hides the icon and
                        // shows the last-attempt toast.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    attempts++;
                                    // The updated count is written back under the same key, so a
                                    // reopened popup sees it.
                                    editor.putString("restPinAttemptsCashReturn", getIntent().getStringExtra("delivery_id") + attempts);
                                    editor.commit();
                                    if (attempts == 3) {
                                        imageView.setVisibility(View.GONE);
                                        Toast.makeText(ReturnOrder.this, "This was your last attempt to reset pin", Toast.LENGTH_SHORT).show();
                                    } else if (attempts == 2) {
                                        Toast.makeText(ReturnOrder.this, "You have one more attempt left to reset the pin", Toast.LENGTH_SHORT).show();
                                    }
                                    pDialog = new ProgressDialog(ReturnOrder.this) {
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
                        // With three or more uses recorded, the icon is hidden instead of sending
                        // another reset.
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        });
        //end of resetpin
        alertDialog = builder.create();
        // The popup can only be closed through its buttons, so each exit path runs through the
        // handlers above.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the hashed PIN with the server. It connects or reuses pinVerificationMethod, then
     * after two seconds either sends "storePinVerificationMethod" or, if still not connected,
     * starts itself over. A success dismisses both dialogs and calls returnHit; other replies show
     * the popup again with a message.
     */
    private void verifyStorePin(final String encryptedPin) {
        // Created on first use; later calls reuse the object and reconnect it only if it has
        // dropped.
        if (pinVerificationMethod == null) {
            pinVerificationMethod = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            pinVerificationMethod.connect();
        } else {
            if (!pinVerificationMethod.isConnected()) {
                pinVerificationMethod.connect();
            }
        }
        // Like quotedStoreId, the store id is sent wrapped in single quotes, for example 42
        // becomes "'42'".
        storeId = "'" + getIntent().getExtras().getString("store_id") + "'";
        orderId = getIntent().getExtras().getString("order_id");
        // A new handler per attempt; each retry schedules its own two-second wait.
        final Handler pinVerifyHandler = new Handler();
        pinVerifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Sent only once the connection reports connected; otherwise the else branch
                // retries.
                if (pinVerificationMethod.isConnected()) {
                    pinVerificationMethod.call("storePinVerificationMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""), storeId, orderId,
                                    sharedPreferences.getString("secret_key", ""), encryptedPin},
                            new ResultListener() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        // Clears this attempt's handler so no pending run remains
                                        // after the reply.
                                        pinVerifyHandler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        pinVerificationMethod.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (response != null) {
                                        try {
                                            // The reply is a JSON text wrapped in quotes with
                                            // escaped inner quotes. Removing backslashes and then
                                            // the first and last characters turns
                                            // "{\"status\":\"Success\"}" into
                                            // {"status":"Success"}.
                                            response = response.replace("\\", "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A reply shorter than two characters makes substring
                                        // throw StringIndexOutOfBoundsException, which the
                                        // JSONException handler below does not catch.
                                        String unquoted = response.substring(1, response.length() - 1);
                                        try {
                                            String status = "";
                                            JSONObject j = new JSONObject(unquoted);
                                            status = j.getString("status");
                                            // Only a "status" of Success, in any letter case,
                                            // moves on to returnHit.
                                            if (status.equalsIgnoreCase("Success")) {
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
                                                // Both dialogs are closed first, because returnHit
                                                // opens its own progress dialog.
                                                returnHit();
                                            } else if (j.getString("Message").equals("pin not verified")) {
                                                if (isActivityRunning)
                                                    alertDialog.show();
                                                try {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Toast.makeText(ReturnOrder.this,
                                                        "Incorrect pin, please enter correct pin", Toast.LENGTH_SHORT).show();
                                            } else if (j.getString("Message")
                                                    .equalsIgnoreCase("Order has been already processed")) {
                                                try {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Toast.makeText(ReturnOrder.this, "This order has been already processed", Toast.LENGTH_SHORT).show();
                                                try {
                                                    runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                                                    runnerCurrentStatusMeteor.removeCallback(ReturnOrder.this);
                                                    runnerCurrentStatusMeteor.disconnect();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReturnOrder.this);
                                                    builder.setMessage("This order has already been processed.")
                                                            .setCancelable(false)
                                                            .setPositiveButton("Return to Home Screen", new DialogInterface.OnClickListener() {
                                                                public void onClick(final DialogInterface dialog, final int id) {
                                                                    final Intent i = new Intent(ReturnOrder.this, MainActivity.class);
                                                                    // The home screen is started only while the activity
                                                                    // is not already finishing.
                                                                    if(!isFinishing()) {
                                                                        startActivity(i);
                                                                        finish();
                                                                    }
                                                                }
                                                            });
                                                    final AlertDialog alert = builder.create();
                                                    alert.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                if (isActivityRunning)
                                                    alertDialog.show();
                                                try {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Toast.makeText(ReturnOrder.this,
                                                        "Something went wrong, please contact hub!", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A reply that is not parsable JSON, or lacks "status"
                                            // or "Message", is handled like a call error: the
                                            // popup is shown again with the internet message.
                                            onError(null, null, null);
                                        }
                                    } else {
                                        // A null reply shows the popup again and drops the
                                        // connection.
                                        if (isActivityRunning)
                                            alertDialog.show();
                                        try {
                                            pinVerificationMethod.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(ReturnOrder.this,
                                                "Something went wrong, please check you internet and try again!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(String error, String reason, String details) {
                                    try {
                                        pinVerifyHandler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //Handle errors, your connection request may not be accepted
                                    try {
                                        pinVerificationMethod.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (isActivityRunning)
                                        alertDialog.show();
                                    try {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(ReturnOrder.this,
                                            "Something went wrong, please check you internet and try again!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    try {
                        pinVerifyHandler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Not connected after two seconds: verifyStorePin runs again, which reconnects
                    // if needed and waits another two seconds, repeating until the connection is
                    // up.
                    verifyStorePin(encryptedPin);
                }
            }
        }, 2000);
    }

    /**
     * Reports the return to the server after a verified PIN. It shows a progress dialog, connects
     * updateReturnOrderMethod, reads the current location, and two seconds later sends
     * "updateReturnOrder" once. Success opens CashReturnSuccessfull; "Fail" replies are parsed for
     * a message that decides whether to go home or let the runner swipe again.
     */
    private void returnHit() {
        // Cleared before the delayed runnable is scheduled, so the not-connected branch can tell
        // that no request went out.
        flagReturnOrder = false;
        try {
            // Back on this dialog closes it and resets the bar, but a request already sent still
            // completes.
            progressDialog = new ProgressDialog(ReturnOrder.this) {
                @Override
                public void onBackPressed() {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                        unlockBar.reset();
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
        // Created on first use and reconnected only when it has dropped, as in verifyStorePin.
        if (updateReturnOrderMethod == null) {
            updateReturnOrderMethod = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            updateReturnOrderMethod.connect();
        } else {
            if (!updateReturnOrderMethod.isConnected()) {
                updateReturnOrderMethod.connect();
            }
        }
        final String dbId = sharedPreferences.getString("deliveryBoy_id", "");
        final String orderId = getIntent().getExtras().getString(ConCashR.ORDER_ID);
        final String secret_key = sharedPreferences.getString("secret_key", "");
        try {
            // If the singleton has no location yet, the exception is caught and the last stored
            // lat and lng are sent instead.
            lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the PIN and reset flows, a connection that is not up after two seconds is not
        // retried here.
        final Handler returnHandler = new Handler();
        final Runnable returnRunnable = new Runnable() {
            @Override
            public void run() {
                if (updateReturnOrderMethod.isConnected()) {
                    // Set just before the call so the not-connected branch of another pending
                    // runnable does not report a failure.
                    flagReturnOrder = true;
                    // Parameter order: runner id, order id, the two status strings "Delivered" and
                    // "In Transit", latitude, longitude, secret key.
                    updateReturnOrderMethod.call("updateReturnOrder", new Object[]{
                                    dbId, orderId, "Delivered", "In Transit", lat, lng, secret_key},
                            new ResultListener() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        returnHandler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        updateReturnOrderMethod.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The progress dialog is closed only while the activity is
                                        // alive and the dialog is still showing, then cleared so
                                        // later checks see null.
                                        if (isActivityRunning) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //stop listening for runner status updates
                                    try {
                                        // The runner-status subscription is dropped on every
                                        // reply, since the runner either leaves the screen or the
                                        // swipe restarts.
                                        runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                                        runnerCurrentStatusMeteor.removeCallback(ReturnOrder.this);
                                        runnerCurrentStatusMeteor.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Success is a substring match on the raw reply, checked
                                    // before "Fail".
                                    if (response.contains("Success")) {
                                        try {
                                            // The countdown is cancelled so it cannot update this
                                            // screen after it finishes.
                                            countDownTimerEta.cancel();
                                            countDownTimerEta = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final Intent i = new Intent(ReturnOrder.this, CashReturnSuccessfull.class);
                                        if(!isFinishing()){
                                            startActivity(i);
                                            finish();
                                        }
                                    } else if (response.contains("Fail")) {
                                        unlockBar.reset();
                                        // Same unwrapping as the PIN reply: strip the outer quote
                                        // characters, then remove backslashes, before parsing.
                                        String unquoted = response.substring(1, response.length() - 1).replace("\\", "");
                                        try {
                                            JSONObject j = new JSONObject(unquoted);
                                            String message = j.getString("Message");
                                            // Both "Order has been processed" and "Order Already
                                            // Accepted" show the same other-rider alert, which
                                            // sends the runner home.
                                            if (message.equalsIgnoreCase("Order has been processed")) {
                                                try {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReturnOrder.this);
                                                    builder.setMessage("This order has already been accepted by other rider.")
                                                            .setCancelable(false)
                                                            .setPositiveButton("Return to Home Screen", new DialogInterface.OnClickListener() {
                                                                public void onClick(final DialogInterface dialog, final int id) {
                                                                    final Intent i = new Intent(ReturnOrder.this, MainActivity.class);
                                                                    if(!isFinishing()) {
                                                                        startActivity(i);
                                                                        finish();
                                                                    }
                                                                }
                                                            });
                                                    final AlertDialog alert = builder.create();
                                                    alert.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (message.equalsIgnoreCase("Order Already Accepted")) {
                                                try {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReturnOrder.this);
                                                    builder.setMessage("This order has already been accepted by other rider.")
                                                            .setCancelable(false)
                                                            .setPositiveButton("Return to Home Screen", new DialogInterface.OnClickListener() {
                                                                public void onClick(final DialogInterface dialog, final int id) {
                                                                    final Intent i = new Intent(ReturnOrder.this, MainActivity.class);
                                                                    if(!isFinishing()) {
                                                                        startActivity(i);
                                                                        finish();
                                                                    }
                                                                }
                                                            });
                                                    final AlertDialog alert = builder.create();
                                                    alert.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if(message.equalsIgnoreCase("Delivery boy is not active")) {
                                                final Intent i = new Intent(ReturnOrder.this, MainActivity.class);
                                                if(!isFinishing()){
                                                    startActivity(i);
                                                    finish();
                                                }
                                                Toast.makeText(ReturnOrder.this, "Inactive runner", Toast.LENGTH_SHORT).show();
                                            } else if(message.equalsIgnoreCase("Outside Grid")) {
                                                unlockBar.reset();
                                                Toast.makeText(ReturnOrder.this,
                                                    "You are outside the delivery area, please contact HUB!",
                                                    Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(ReturnOrder.this, message, Toast.LENGTH_SHORT).show();
                                                unlockBar.reset();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A reply with neither "Success" nor "Fail" is reported as
                                        // a network problem.
                                        unlockBar.reset();
                                        Toast.makeText(ReturnOrder.this, "Please check you network connection and try again!", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onError(String error, String reason, String details) {
                                    try {
                                        returnHandler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        updateReturnOrderMethod.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (isActivityRunning) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    unlockBar.reset();
                                    Toast.makeText(ReturnOrder.this, "Please check you network connection and try again!", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    try {
                        returnHandler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reports a failed connection only when this run of returnHit has not yet sent
                    // its request.
                    if (!flagReturnOrder) {
                        try {
                            if (isActivityRunning) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        unlockBar.reset();
                        Toast.makeText(ReturnOrder.this, "Could not make a connection to the server", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        returnHandler.postDelayed(returnRunnable, 2000);
    }

    /**
     * Asks the server to send the store a new PIN. It connects or reuses resetPin, then every two
     * seconds retries itself until connected before calling "storeResetPinMethod"; the result
     * closes the "Sending new pin" dialog and shows a toast.
     */
    private void resetPinMethod() {
        if (resetPin == null) {
            resetPin = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            resetPin.connect();
        } else {
            if (!resetPin.isConnected()) {
                resetPin.connect();
            }
        }
        // Read through the ConCashR.STORE_ID key and wrapped in single quotes like the id in
        // verifyStorePin.
        quotedStoreId = "'" + getIntent().getExtras().getString(ConCashR.STORE_ID) + "'";
        final Handler resetPinHanldler = new Handler();
        resetPinHanldler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resetPin.isConnected()) {
                    resetPin.call("storeResetPinMethod", new Object[]{sharedPreferences.getString
                                    ("deliveryBoy_id", ""), quotedStoreId, sharedPreferences.getString("secret_key", "")},
                            new ResultListener() {
                                @Override
                                public void onSuccess(String response) {
                                    // A null reply is handled by onError, which also clears the
                                    // handler and disconnects.
                                    if (response == null) {
                                        onError(null, null, null);
                                        return;
                                    }
                                    try {
                                        resetPinHanldler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        resetPin.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        response = response.replace("\\", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Same unwrapping as the PIN reply, for example
                                    // "{\"status\":\"Success\"}" with quotes becomes
                                    // {"status":"Success"}.
                                    String unquoted = response.substring(1, response.length() - 1);
                                    String status = "";
                                    try {
                                        JSONObject j = new JSONObject(unquoted);
                                        status = j.getString("status");
                                        // Only a "status" of Success, in any letter case, counts
                                        // as sent; the attempt counter has already been stored
                                        // either way.
                                        if (status.equalsIgnoreCase("Success")) {
                                            try {
                                                if (pDialog != null) {
                                                    if (pDialog.isShowing())
                                                        pDialog.dismiss();
                                                    pDialog = null;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Toast.makeText(ReturnOrder.this, "New pin sent successfully", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (pDialog != null) {
                                                if (pDialog.isShowing())
                                                    pDialog.dismiss();
                                                pDialog = null;
                                            }
                                            Toast.makeText(ReturnOrder.this, "Fail to resend the pin, please try again", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String error, String reason, String details) {
                                    try {
                                        resetPinHanldler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        resetPin.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (pDialog != null) {
                                        if (pDialog.isShowing())
                                            pDialog.dismiss();
                                        pDialog = null;
                                    }
                                    Toast.makeText(ReturnOrder.this, "Unable to reach our servers, please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    try {
                        resetPinHanldler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Not connected after two seconds: the method runs again, reconnecting if
                    // needed, until the connection is up.
                    resetPinMethod();
                }
            }
        }, 2000);
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        // Called on every connect of runnerCurrentStatusMeteor, including the reconnect from the
        // popup's Cancel, so each connect makes a fresh subscription and stores its id.
        runnerStatusSubsId = runnerCurrentStatusMeteor.subscribe("runner_data",
                new Object[]{sharedPreferences.getString("deliveryBoy_id", ""),
                        sharedPreferences.getString("secret_key", "")});
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        // Only runner records in "deliveryBoyUsers" matter. The initial record is checked the same
        // way as later changes, so a runner who is already "Available" sees the alert straight
        // away.
        if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
            if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(newValuesJson);
                    // A current_status of "Available", in any letter case, means the runner is no
                    // longer on this order.
                    if (jsonObject.getString("current_status").equalsIgnoreCase("Available")) {
                        try {
                            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                            runnerCurrentStatusMeteor.removeCallback(ReturnOrder.this);
                            runnerCurrentStatusMeteor.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The alert is skipped once the activity is finishing, so no dialog is
                        // shown on a closing screen.
                        if(!isFinishing())
                            showCancelledAlert();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the bundled order_reject_new sound and shows a blocking alert. Its Ok button stops the
     * sound, stores the runner's local status as "Available", drops the subscription and opens
     * MainActivity.
     */
    private void showCancelledAlert() {
        Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() +
                "/" + R.raw.order_reject_new);
        // The ringtone is kept in a field so the Ok handler can stop it.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        ringtone.play();
        AlertDialog.Builder builder = new AlertDialog.Builder(ReturnOrder.this);
        builder.setMessage("OOPS!!! This order has been already processed")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            ringtone.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
                        // commit writes the status synchronously, before MainActivity starts.
                        sharedEditor.putString("dbStatusOnServer", "Available");
                        sharedEditor.commit();
                        final Intent i = new Intent(ReturnOrder.this, MainActivity.class);
                        try {
                            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                            runnerCurrentStatusMeteor.removeCallback(ReturnOrder.this);
                            runnerCurrentStatusMeteor.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(!isFinishing()) {
                            startActivity(i);
                            finish();
                        }
                    }
                });
        try {
            final AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        JSONObject jsonObject = null;
        try {
            if (collectionName.equalsIgnoreCase("deliveryBoyUsers")) {
                // Only changed fields arrive in updatedValuesJson; a change without
                // "current_status" throws JSONException, which is caught and ignored.
                jsonObject = new JSONObject(updatedValuesJson);
                if (jsonObject.getString("current_status").equalsIgnoreCase("Available")) {
                    try {
                        runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
                        runnerCurrentStatusMeteor.removeCallback(ReturnOrder.this);
                        runnerCurrentStatusMeteor.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(!isFinishing())
                        showCancelledAlert();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        /* Receiver for checking internet change */
        internetReceiver = new InternetBroadcastReceiverUtil();
        // The receivers are registered on every start and unregistered in onStop, so they run only
        // while the screen is visible.
        registerReceiver(internetReceiver
                , new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        /* Receiver for checking internet change ends here*/
        /*Receiver for checking gps state change */
        locationReceiver = new LocationBroadcastReceiverUtil();
        registerReceiver(locationReceiver
                , new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        /*Receiver for checking gps state change ends here*/
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Pairs with the registrations in onStart; the try keeps onStop going if a receiver is
            // not registered.
            unregisterReceiver(internetReceiver);
            unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* Method to check GPS is enabled or not */
        LocationManager locM = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        // Local preference objects shadow the fields; they open the same default preferences file.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With "is_only_gps" set to "yes" only the GPS provider counts; otherwise either GPS or
        // network location is enough.
        if(sharedPreferences.getString("is_only_gps","no")
                .equalsIgnoreCase("yes")) {
            if ( !locM.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                // A disabled provider marks the location faulty, which blocks the swipe in
                // onUnlock. No branch here clears the flag.
                editor.putBoolean("faultyLocation",true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // "YES" opens the system location settings; the dialog stays up
                                // and is dismissed on the next resume if the provider is then on.
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }
                );
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                // Closes a prompt left from an earlier resume once location is enabled.
                if(locationDialog!=null)
                    locationDialog.dismiss();
            }
        } else {
            // Prompts only when both providers are off.
            if ( !locM.isProviderEnabled( LocationManager.GPS_PROVIDER )
                    && !locM.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
                editor.putBoolean("faultyLocation",true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }
                );
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                if(locationDialog!=null)
                    locationDialog.dismiss();
            }
        }
    /* Method to check GPS is enabled or not ends here */
    }

    @Override
    protected void onDestroy() {
        // Drops the status subscription and stops the countdown so neither reaches a destroyed
        // activity; each step has its own try because either may never have been set up.
        super.onDestroy();
        try {
            runnerCurrentStatusMeteor.unsubscribe(runnerStatusSubsId);
            runnerCurrentStatusMeteor.removeCallback(this);
            runnerCurrentStatusMeteor.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            countDownTimerEta.cancel();
            countDownTimerEta = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared last; the dialog handlers in the other flows check it before showing or
        // dismissing.
        isActivityRunning = false;
    }
}
