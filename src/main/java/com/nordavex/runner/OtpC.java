/*
 * Runs the screen where a runner confirms sign-in with a one-time code, typed into the field or
 * pushed in through update. If the "acceptArgreement" preference is "yes", an agreement dialog
 * comes first, and accepting it sends an agreement call carrying the fused-location coordinates;
 * only a success reply then leads on to code verification. Each server call opens its own Meteor
 * connection and is sent 2000 ms later, with the shared progress dialog shown meanwhile. A
 * successful verification stores sign-in flags and a data-usage baseline, then hands over to
 * MainActivity. Alongside this, a separate connection subscribes to "display_earnings" and stores
 * a courier-partner charges flag.
 */
package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.data.UrlOfApi;
import com.nordavex.datausage.TrafficSnapshot;
import com.nordavex.gcm.RegistrationIntentService;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpC extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MeteorCallback {
    EditText otpEt;
    AlertDialog agreementDialog;
    Button nextBtn;
    View view;
    TelephonyManager manager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Connection used only for the agreement call, created on first use and reconnected on later
     * taps if it is no longer connected.
     */
    Meteor acceptAgreementMeteor;
    private String versionApp;
    /**
     * Connection used only for code verification, kept and reused across attempts like the
     * agreement connection.
     */
    Meteor verifyOtpMeteor;
    /**
     * Starts true and is set false only in onDestroy, so dialogs and toasts are still allowed
     * while the activity is stopped but not yet destroyed.
     */
    private boolean isActivityRunning=true;
    Location mLastLocation;
    GoogleApiClient mGoogleApiClient;
    /**
     * Subscription id returned by subscribe in onConnect; null means no subscription is active,
     * which lets publisherForCourierDB and onConnect set up a new one.
     */
    private String courierDB;
    private Meteor meteorCourierDB;
    /**
     * Coordinates sent with the agreement call; they stay 0.0 until onConnected finds a last known
     * location.
     */
    double lat = 0.0;
    double lng = 0.0;
    /**
     * Assumed true until the connectivity receiver reports otherwise, so a tap before the first
     * broadcast is treated as online.
     */
    private boolean internetActive=true;
    /**
     * One progress dialog shared by both flows; it is created once and afterwards only gets a new
     * message and is shown again.
     */
    ProgressDialog otpScreenDialog;
    /**
     * Static handle to the live screen, set in onStart and cleared in onDestroy, so instance()
     * returns null before start or after destroy.
     */
    static  OtpC otpC;
    public static OtpC instance()
    {
        return otpC;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Publishes this instance here rather than in onCreate, so instance() reaches it only once
        // the screen has started.
        otpC=this;
        // The client is built in onCreate, so it exists by the time onStart runs; the connection
        // it opens is closed again in onStop.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_c);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor=sharedPreferences.edit();
        manager = (TelephonyManager)OtpC.this.getSystemService(Context.TELEPHONY_SERVICE);
        otpEt=(EditText)findViewById(R.id.otp);
        // The receiver keeps internetActive current and is unregistered in onDestroy.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        nextBtn=(Button) findViewById(R.id.next);
        nextBtn.setOnClickListener(this);
        // Opens the earnings connection early; the subscription itself is made later in onConnect,
        // once the socket reports it is connected.
        publisherForCourierDB();
        buildGoogleApiClient();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.next){
            validateOtp(otpEt.getText().toString());
        }

    }

    /**
     * Registers this activity for both connection callbacks, so onConnected fills lat and lng once
     * onStart connects the client.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    private void validateOtp(String otpText) {
        // Any input shorter than four characters is rejected, for example "482" shows the toast;
        // four or more characters are accepted as they are.
        if (otpText.equals("") || otpText.length()<4){
            showToast("Please enter a 4-digit OTP") ;
        }else{
            if (internetActive) {
                // When the preference is "yes" the agreement must be accepted first, and that path
                // starts verification itself after a success reply; otherwise verification starts
                // at once.
                if (sharedPreferences.getString("acceptArgreement", "").equalsIgnoreCase("yes")){
                    showAcceptAgreementPopUp(otpText);
                }else{
                    showProgressDialog("otp", otpText);
                }

            }else{
                // Offline taps only show a dismissable notice; nothing is sent and the entered
                // code stays in the field.
                AlertDialog.Builder builder = new AlertDialog.Builder(OtpC.this);
                builder.setMessage(getResources().getString(R.string.internet_check))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                if (isActivityRunning == true) {
                    alert.show();
                }
            }

        }

    }
    /**
     *
     * Reading OTP from message and setting
     */
    public void update(String otp) {
        // Ignored once the activity is destroyed. The text "Error" (any case) leaves the field
        // untouched; anything else is reduced to its digits, e.g. "Code: 4821." becomes "4821".
        if (isActivityRunning == true) {
            if (!otp.equalsIgnoreCase("Error")) {
                String otpFinal = otp.replaceAll("\\D+", "");
                otpEt.setText(otpFinal);
                // Verification starts automatically only when no agreement is required; with an
                // agreement pending the runner still has to press next, which opens the agreement
                // dialog.
                if (!sharedPreferences.getString("acceptArgreement", "").equalsIgnoreCase("yes")){
                    showProgressDialog("otp", otpEt.getText().toString());
                }
            }
        }

    }
    private void showAcceptAgreementPopUp(final String otpText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A fresh layout is inflated on every call, and agreementDialog is replaced with the new
        // dialog, so the result handlers dismiss the most recent one.
        view = getLayoutInflater().inflate(R.layout.accept_agreement, null);
        builder.setView(view);
        TextView acceptAgreement=(TextView)view.findViewById(R.id.accept_agreement_text);
        Button accept =( Button)view. findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting leaves the agreement dialog open; acceptAgreementHit closes it in both
                // its success and error handlers.
                showProgressDialog("agreement", otpText);
            }
        });
        Button decline =( Button)view.findViewById(R.id.decline);
        String agreementLink="<a href='http://www.courier-app.example/rider-agreement.pdf'> Rider Contract </a>";
        acceptAgreement.setClickable(true);
        // LinkMovementMethod together with the HTML anchor makes the contract text tappable so the
        // link opens from the dialog.
        acceptAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        acceptAgreement.setText(Html.fromHtml(agreementLink));
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                 // Declining only closes the dialog; no call is made and the code is not verified.
                 agreementDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        agreementDialog = builder.create();
        // Touches outside the dialog do not close it, so only the two buttons or the back key can
        // close it.
        agreementDialog.setCanceledOnTouchOutside(false);
        if (isActivityRunning == true) {
            agreementDialog.show();
        }
    }
/**
 *
 * Progress Dialog
 */
    private void showProgressDialog(String screen, final String otpText) {
        // "otp" shows the verifying message and any other screen value shows the generic one; only
        // "otp" and "agreement" start a server call after the dialog is shown.
        String message="";
        if (screen.equals("otp"))
        {
            message="Verifying OTP...";
        }else{
            message="Processing your request...";
        }
        if (isActivityRunning == true) {
            if (otpScreenDialog == null) {
                otpScreenDialog = new ProgressDialog(OtpC.this);
                otpScreenDialog.setMessage(message);
                otpScreenDialog.show();
            } else {
                otpScreenDialog.setMessage(message);
                otpScreenDialog.show();
            }
        }

        if (screen.equals("otp"))
        {
            verifyOtp(otpText);
        }else if (screen.equals("agreement")){
            acceptAgreementHit(otpText);
        }
    }

    private void publisherForCourierDB() {
        try {
            // A new connection is made only while no subscription id is held; a connected old
            // instance is disconnected first, and in every branch this activity is registered for
            // callbacks before connect.
            if (courierDB == null) {
                if (meteorCourierDB != null) {
                    if (meteorCourierDB.isConnected()) {
                        meteorCourierDB.disconnect();
                        // The application context is used for this long-lived connection, unlike
                        // the two request connections, which take the activity.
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

    /**
     * The otpText is only carried through so the success path can go on to verifyOtp with the same
     * code.
     */
    private void acceptAgreementHit(final String otpText) {
        if (acceptAgreementMeteor == null) {
            acceptAgreementMeteor = new Meteor(OtpC.this,UrlOfApi.socketUrl);
            acceptAgreementMeteor.connect();
        } else if (!acceptAgreementMeteor.isConnected()) {
            acceptAgreementMeteor.connect();
        }

        /**
         *
         * Call the method after a short delay so the connection can open
         */
        final Handler acceptAgreementHandler = new Handler();
        // The call reads lat and lng when the delay ends, so a location that arrives during the
        // 2000 ms is still sent.
        acceptAgreementHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               // Arguments go in this order: runner id, latitude, longitude, secret key, all taken
               // from preferences except the coordinates.
               acceptAgreementMeteor.call("acceptAgreementRunnerMethod", new Object[]{sharedPreferences.getString("deliveryBoy_id", ""),lat,lng, sharedPreferences.getString("secret_key", "")}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The connection is closed after every reply, so the next tap reconnects
                        // it through the isConnected check above.
                        acceptAgreementMeteor.disconnect();
                        if (isActivityRunning == true) {
                            if (otpScreenDialog.isShowing()) {
                                otpScreenDialog.dismiss();
                            }
                        }
                        try {
                            // Clears anything still queued on this handler; the delayed runnable
                            // itself has already run by the time a reply arrives.
                            acceptAgreementHandler.removeCallbacksAndMessages(null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (isActivityRunning == true) {
                            if (agreementDialog.isShowing()) {
                                agreementDialog.dismiss();
                            }
                        }
                        // Any reply text containing "Success" or "success" counts as accepted and
                        // moves straight on to code verification with the same code.
                        if (result.contains("Success")||result.contains("success")){
                            //show progress
                            showProgressDialog("otp", otpText);
                        }else {
                            // An escaped JSON string reply is unwrapped: all backslashes are
                            // removed, then the first and last characters are dropped. For example
                            // "{\"Message\":\"Expired\"}" in quotes becomes {"Message":"Expired"},
                            // and the toast shows "Expired".
                            if (result.contains("\\")){
                                result=result.replace("\\","");
                                result=result.substring(1,result.length()-1);
                            }
                            JSONObject agreementResponseJson= null;
                            try {
                                agreementResponseJson = JSONObjectInstrumentation.init(result);
                                showToast(agreementResponseJson.getString("Message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Replies that still do not parse, or that lack a Message field,
                                // end up here with a generic toast.
                                showToast("Something went wrong, please try again");
                            }

                        }

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        acceptAgreementMeteor.disconnect();
                        if (isActivityRunning == true) {
                            if (otpScreenDialog.isShowing()) {
                                otpScreenDialog.dismiss();
                            }
                        }
                        try {
                            acceptAgreementHandler.removeCallbacksAndMessages(null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (isActivityRunning == true) {
                            if (agreementDialog.isShowing()) {
                                agreementDialog.dismiss();
                            }
                        }
                        // Server errors are shown as reason and details joined by a comma; the
                        // runner can tap next again to retry.
                        showToast(reason + ", " + details);

                    }
                });
            }
        }, 2000);

    }

    /**
     * Starts or reuses the verification connection, reads the app version name, and after 2000 ms
     * sends one JSON string argument with the phone number, secret key, code, device id, version
     * and serial.
     */
    private void verifyOtp(final String otpText) {
        if (verifyOtpMeteor == null) {
            verifyOtpMeteor = new Meteor(OtpC.this,UrlOfApi.socketUrl);
            verifyOtpMeteor.connect();
        } else if (!verifyOtpMeteor.isConnected()) {
            verifyOtpMeteor.connect();
        }

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name is stored in a field so the delayed runnable can read it when it builds
        // the request.
        versionApp= pInfo.versionName;
        /**
         *
         * Call the method after a short delay so the connection can open
         */
        final Handler verifyOtpHandler = new Handler();
        verifyOtpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A failing put is only logged, and the call is still sent with whatever fields
                // were added before the failure.
                JSONObject verifyOtpRequestJson=new JSONObject();
                try{
                       verifyOtpRequestJson.put("phone", sharedPreferences.getString("deliveryBoy_num", ""));
                       verifyOtpRequestJson.put("secret_key", sharedPreferences.getString("secret_key", ""));
                       verifyOtpRequestJson.put("otp", otpText);
                       verifyOtpRequestJson.put("imei",manager.getDeviceId());
                       verifyOtpRequestJson.put("current_app_version", versionApp);
                       verifyOtpRequestJson.put("runner_device", Build.SERIAL);
                }catch (Exception e){
                    e.printStackTrace();
                }
                verifyOtpMeteor.call("otpVerifyRunnerMethod", new Object[]{verifyOtpRequestJson.toString()}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        verifyOtpMeteor.disconnect();
                        if (isActivityRunning == true) {
                            if (otpScreenDialog.isShowing()) {
                                otpScreenDialog.dismiss();
                            }
                        }
                        try {
                            verifyOtpHandler.removeCallbacksAndMessages(null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Success is decided by a substring match on the raw reply, as in the
                        // agreement flow.
                        if (result.contains("Success")||result.contains("success")){
                            // Push registration starts only when Play services are available, but
                            // the sign-in flags below are written and MainActivity is started
                            // either way.
                            if (checkPlayServices()) {
                                // Start IntentService to register this application with GCM.
                                Intent intent = new Intent(OtpC.this, RegistrationIntentService.class);
                                startService(intent);
                            }
                            // These three flags are committed together with the data-usage
                            // baseline in a single commit below.
                            editor.putBoolean("signedIn", true);
                            editor.putBoolean("isFirst", true);
                            editor.putBoolean("fromOtp", true);
                            /**
                             *
                             * Datausage tracking start
                             */
                            TrafficSnapshot snapshot=new TrafficSnapshot(OtpC.this);
                            // The baseline is the total of transmitted and received bytes at
                            // sign-in, e.g. 1200000 sent plus 3400000 received gives 4600000 as
                            // the starting point.
                            editor.putLong("dataUsageInitial", (snapshot.getTransmittedBytes() + snapshot.getReceivedBytes()));
                            editor.commit();
                            Intent i=new Intent(OtpC.this,MainActivity.class);
                            startActivity(i);
                            // Finishing removes this screen from the back stack, so going back
                            // from MainActivity does not return to code entry.
                            finish();
                        }else {
                            if (isActivityRunning == true) {
                                // Any reply without a success marker is reported as an invalid
                                // code, and the field keeps its text for another try.
                                showToast("Invalid OTP");
                            }

                        }

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        verifyOtpMeteor.disconnect();
                        if (isActivityRunning == true) {
                            if (otpScreenDialog.isShowing()) {
                                otpScreenDialog.dismiss();
                            }
                        }
                        try {
                            verifyOtpHandler.removeCallbacksAndMessages(null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Transport or server errors show reason and details; the progress dialog
                        // is already closed, so the runner can submit again.
                        showToast(reason + ", " + details);

                    }
                });
            }
        }, 2000);
    }
    /**
     * Returns true only when Play services report success. A user-fixable problem shows Google's
     * fix dialog with request code 9000; any other problem finishes the activity. Both cases
     * return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void showToast(String text) {
        Toast.makeText(OtpC.this,text,Toast.LENGTH_SHORT).show();
    }

    /**
     *
     * For getting my location
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reads only the last known fix once per connection; no updates are requested, so lat and
        // lng stay as set here until the next reconnect.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (mLastLocation != null) {
            lat =mLastLocation.getLatitude();
            lng = mLastLocation.getLongitude();
        }
    }
    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    /**
     *
     * Check internet
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast overwrites internetActive with whether the reported
            // network is connected.
            NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            internetActive = (currentNetworkInfo.isConnected()) ? true : false;
        }
    };
    /**
     *
     * Unsubscribing the courier listener and receiver before leaving this screen.
     */
    @Override
    protected void onDestroy() {
        // Tears down the earnings subscription, its callbacks and its connection; any exception,
        // for example with no subscription held, is only logged.
        try {
            Log.d(this.getClass().toString(), "** OTP Screen ON DESTROY -- COURIER METEOR UNSUBSCRIBED***");
            meteorCourierDB.unsubscribe(courierDB);
            meteorCourierDB.removeCallbacks();
            meteorCourierDB.disconnect();
            courierDB=null;
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(mConnReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isActivityRunning=false;
        otpC=null;
        super.onDestroy();
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        String deliveryBoyId = sharedPreferences.getString("deliveryBoy_id", "");
        String secretKey = sharedPreferences.getString("secret_key", "");
        // Subscribes only while no id is held, so a reconnect after a successful subscribe does
        // not add a second subscription.
        if (courierDB == null) {
            if (meteorCourierDB != null) {
                Log.d(this.getClass().toString(), "** OTP Screen On COnnect-- SUBSCTIBTION ACCESSED***");
                courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoyId, secretKey});
            } else {
                // With no connection object, one is created here and subscribed at once, without
                // registering callbacks or calling connect.
                meteorCourierDB = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                courierDB = meteorCourierDB.subscribe("display_earnings", new Object[]{deliveryBoyId, secretKey});
                Log.d(this.getClass().toString(), "On CONNECT COURIER DB --> " + courierDB);
            }
        }
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onException(Exception e) {
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        /**
         * Courier partner charges
         */
        if (collectionName.equalsIgnoreCase("vehicleCharges")) {
            try {
                JSONObject json = JSONObjectInstrumentation.init(newValuesJson);
                // optString returns an empty string when the field is absent, so the stored
                // "courier_partners" value is left unchanged in that case.
                String courierPartnerCharges = json.optString("isCourierPartnerCharges");
                Log.d(OtpC.this.getClass().toString(), "** COURIER CHARGES VALUE " + courierPartnerCharges);
                if (courierPartnerCharges.length() > 0) {
                    Log.d(OtpC.this.getClass().toString(), "COURIER PARTNER VALUE : " + courierPartnerCharges);
                    editor = sharedPreferences.edit();
                    editor.putString("courier_partners", courierPartnerCharges);
                    editor.commit();
                }
                // Only the exact value "1" (any case) hides the earning slip; any other value,
                // including an empty one, sets "yes" in both the preference and
                // Splash.showEarningSlip.
                if (courierPartnerCharges.equalsIgnoreCase("1")) {
                    editor.putString("show_earning_slip", "no");
                    editor.commit();
                    Splash.showEarningSlip = "no";
                } else {
                    editor.putString("show_earning_slip", "yes");
                    editor.commit();
                    Splash.showEarningSlip = "yes";
                }
                Log.d(OtpC.this.getClass().toString(), "** OTP Screen COURIER CHARGES --> " + sharedPreferences.getString("courier_partners", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After the first charges document has been handled, the subscription and connection
            // are closed and courierDB is cleared, so later documents from the same subscription
            // are not processed here.
            try {
                Log.d(OtpC.this.getClass().toString(), "** OTP Screen ON DESTROY -- COURIER METEOR UNSUBSCRIBED***");
                meteorCourierDB.unsubscribe(courierDB);
                meteorCourierDB.removeCallbacks();
                meteorCourierDB.disconnect();
                courierDB = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {

    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

    }
}
