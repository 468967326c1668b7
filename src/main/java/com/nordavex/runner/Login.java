/*
 * Signs a user in by sending the entered mobile number and device identifiers to a Meteor server
 * method, then stores the returned profile in default shared preferences and moves on to OtpC.
 * onLoginClick validates the input and shows a progress dialog. It then opens a fresh Meteor
 * connection for each attempt and makes one call. Both result callbacks disconnect and dismiss the
 * dialog before handling the outcome. Failure statuses are mapped to short keys that
 * showFailedLoginAlert turns into user-facing messages.
 */
package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavex.data.UrlOfApi;
import com.nordavex.gcm.RegistrationIntentService;

import im.delight.android.ddp.ResultListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    TextView login;
    SharedPreferences.Editor editor;
    EditText etLoginNumber;
    String deliveryBoy_id;
    ProgressDialog progressDialog;
    /**
     * Static, so it stays true across Login instances in the process once a login succeeds.
     */
    static boolean signedIn = false;
    AlertDialog loginAlertDialog;
    Context context;
    String provider;
    String alertMessageLogin;

    Meteor loginMeteorMethod;
    Location location;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        try {
            etLoginNumber = (EditText)findViewById(R.id.loginNumber);
            login = (TextView)findViewById(R.id.login);

            // Keeps the screen on while this activity is in front.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            context = getApplicationContext();

            TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mngr.getDeviceId();

            login.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onLoginClick();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the bytes of s in the platform default charset and hex-encodes each digest byte. The
     * 0xFF mask turns a negative byte such as -1 into 255 ("ff"), and the padding turns 0x0A into
     * "0a", so the result is 32 characters long. Returns "" if MD5 is unavailable.
     */
    public static String md5(String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public void onLoginClick() {
        // Empty input is rejected first and lengths 1 to 9 get a digit-count error. Ten or more
        // characters, whether digits or not, go to the server.
        if (etLoginNumber.getText().toString().length() < 1) {
            etLoginNumber.setError("Please enter your mobile number");
        } else if (etLoginNumber.getText().toString().length() < 10 && etLoginNumber.getText().toString().length() > 0) {
            etLoginNumber.setError("Number must be of 10 digits");
        } else {

                try {
                    // The dialog is created only when none exists, so repeated taps during a
                    // pending call do not stack dialogs. Its back handler dismisses and clears it,
                    // which lets a later tap create a new one.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(Login.this) {
                            @Override public void onBackPressed() {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        };
                        progressDialog.setMessage("Signing In Nordavex...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // A new connection is opened for every attempt, and each callback disconnects it.
                loginMeteorMethod = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                loginMeteorMethod.connect();

                JSONObject jsonObject = new JSONObject();

                // A failure while building the payload is printed, and the call still goes out
                // with whichever fields were added before it.
                try {
                    jsonObject.put("access_token", "YOUR_ACCESS_TOKEN");
                    jsonObject.put("phone", etLoginNumber.getText().toString());
                    jsonObject.put("runner_device", Build.SERIAL);
                    jsonObject.put("device_id", RegistrationIntentService.gcm_device_id);
                    jsonObject.put("imei", mngr.getDeviceId());
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // The server method receives the whole payload as one JSON string argument.
                loginMeteorMethod.call("loginDeliveryBoyMethod", new Object[]{jsonObject.toString()}, new ResultListener() {
                    @Override
                    public void onSuccess(String callResult) {
                        loginMeteorMethod.disconnect();

                        // The dialog may already be null if the user dismissed it with back.
                        if(progressDialog != null){
                            if (progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            progressDialog = null;
                        }

                        try {
                            JSONObject loginObj = new JSONObject(callResult);
                            String status = loginObj.getString("status");

                            if (status.equalsIgnoreCase("Success")) {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                editor = sharedPreferences.edit();
                                // Some server fields are stored under different keys, for example
                                // deliveryBoy_phone as deliveryBoy_num and city as dbCity. If any
                                // field is missing, getString throws, so nothing is committed and
                                // no screen change follows.
                                editor.putString("deliveryBoy_id", loginObj.getString("deliveryBoy_id"));
                                editor.putString("secret_key", loginObj.getString("secret_key"));
                                editor.putString("deliveryBoy_name", loginObj.getString("deliveryBoy_name"));
                                editor.putString("deliveryBoy_num", loginObj.getString("deliveryBoy_phone"));
                                editor.putString("dbCity", loginObj.getString("city"));
                                editor.putString("acceptArgreement", loginObj.getString("agreement_accept"));
                                editor.putString("total_earned", loginObj.getString("Total Earned"));
                                editor.commit();
                                signedIn = true;

                                // finish removes Login from the back stack, so pressing back in
                                // OtpC does not return here.
                                Intent i = new Intent(Login.this, OtpC.class);
                                startActivity(i);
                                finish();

                            } else if (status.equalsIgnoreCase("Already Logged In")) {
                                showFailedLoginAlert("Online");
                            } else if (status.equalsIgnoreCase("Fail") && loginObj.getString("Message").equalsIgnoreCase("This is not valid device.")) {
                                showFailedLoginAlert("Invalid Credentials");
                            } else if (status.equalsIgnoreCase("Fail") && loginObj.getString("Message").equalsIgnoreCase("Inactive")) {
                                showFailedLoginAlert("Inactive");
                            } else {
                                showFailedLoginAlert(loginObj.getString("Message"));
                            }

                        }catch (JSONException e ){
                            // An unparseable response or a missing status or Message field is only
                            // printed, and the user sees no alert.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String reason, String details) {
                        loginMeteorMethod.disconnect();

                        if(progressDialog != null){
                            if (progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            progressDialog = null;
                        }
                        // Every call error gets the same toast, whatever the error code or reason.
                        Toast.makeText(getApplicationContext(), "Unable to reach our servers, please check your internet or contact HUB!",Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    private void showFailedLoginAlert(String failureMessage) {
        // The three keys map to fixed texts, and any other text is shown verbatim.
        if(failureMessage.equalsIgnoreCase("Online")){
            alertMessageLogin = "Please contact HUB, you need to be OFFLINE to login into the app";
        }else if (failureMessage.equalsIgnoreCase("Invalid Credentials")) {
            alertMessageLogin = "You have changed the device, please contact HUB for help";
        }else if (failureMessage.equalsIgnoreCase("Inactive")) {
            alertMessageLogin = "You are currently INACTIVE on the system, please contact hub to Login";
        }else {
            alertMessageLogin = failureMessage;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        builder.setMessage(alertMessageLogin);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // loginAlertDialog is assigned before show, so this handler dismisses the
                    // current alert; a later alert replaces the field.
                    loginAlertDialog.dismiss();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loginAlertDialog = builder.create();
        // Back and outside touches cannot close the alert, so only OK dismisses it.
        loginAlertDialog.setCancelable(false);
        loginAlertDialog.setCanceledOnTouchOutside(false);
        try {
            loginAlertDialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
