/*
 * Startup screen that routes the user once the server answers. It always subscribes to
 * runner_options and, for a signed-in runner, also to runner_data. Option documents fill the
 * static flags. A runner status document opens MainActivity with that status; when nobody is
 * signed in, a shift document opens Login. Each route goes through open, which detaches and closes
 * the connection first.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.nordavex.data.UrlOfApi;

import im.delight.android.ddp.MeteorCallback;

import org.json.JSONObject;

public class Splash extends AppCompatActivity implements MeteorCallback {

    // server options read by MainActivity
    public static String show_chat = "no";
    /**
     * Defaults until the server sends the matching option; being static, they stay set for later
     * screens in the same process.
     */
    public static String sendLocationOffline = "no";
    public static String showEarningSlip = "yes";

    SharedPreferences sharedPreferences;
    Meteor splashMeteor;
    String deliveryBoy_id, secret_key;
    /**
     * Read once in onCreate; it decides both the extra subscription and which document routes.
     */
    boolean signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // the options are read for everyone, signed in or not; then Splash routes
        signedIn = sharedPreferences.getBoolean("signedIn", false);
        deliveryBoy_id = sharedPreferences.getString("deliveryBoy_id", "");
        secret_key = sharedPreferences.getString("secret_key", "");
        splashMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
        splashMeteor.addCallback(this);
        splashMeteor.connect();
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        // Missing credentials are sent as empty strings.
        splashMeteor.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
        if (signedIn) {
            splashMeteor.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
        }
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        try {
            JSONObject json = new JSONObject(newValuesJson);
            // The options differ in their defaults. show_chat and show_earning_slip turn on only
            // for value 1, while send_location_offline turns off only for value 0, so a value of 2
            // gives no, yes and no.
            if (collectionName.equalsIgnoreCase("manageOptions")) {
                String value = json.getString("value");
                if (json.getString("key").equalsIgnoreCase("show_chat")) {
                    show_chat = value.equalsIgnoreCase("1") ? "yes" : "no";
                } else if (json.getString("key").equalsIgnoreCase("send_location_offline")) {
                    sendLocationOffline = value.equalsIgnoreCase("0") ? "no" : "yes";
                } else if (json.getString("key").equalsIgnoreCase("show_earning_slip")) {
                    showEarningSlip = value.equalsIgnoreCase("1") ? "yes" : "no";
                }
            } else if (collectionName.equalsIgnoreCase("deliveryBoyUsers") && json.has("current_status")) {
                // the options come first (subscribed first); the runner's status opens MainActivity
                sharedPreferences.edit().putBoolean("fromSplash", true).commit();
                open(new Intent(Splash.this, MainActivity.class).putExtra("dbStatusOnServer", json.getString("current_status")));
            } else if (collectionName.equalsIgnoreCase("manageShift") && !signedIn) {
                // the shift flag ends runner_options: with nobody signed in, Login opens
                open(new Intent(Splash.this, Login.class));
            }
        } catch (Exception e) {
            // Malformed documents or missing key and value fields are only logged; Splash keeps
            // waiting for the next document.
            e.printStackTrace();
        }
    }

    private void open(Intent intent) {
        // Callbacks are removed before disconnecting, and finish follows startActivity, so this
        // screen closes once the next one is started.
        splashMeteor.removeCallbacks();
        splashMeteor.disconnect();
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also runs after open's finish, and when the user leaves before any routing, so the
        // connection is closed either way.
        splashMeteor.removeCallbacks();
        splashMeteor.disconnect();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onException(Exception e) {
        e.printStackTrace();
    }
}
