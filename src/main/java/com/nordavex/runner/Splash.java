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
    public static String sendLocationOffline = "no";
    public static String showEarningSlip = "yes";

    SharedPreferences sharedPreferences;
    Meteor splashMeteor;
    String deliveryBoy_id, secret_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (sharedPreferences.getBoolean("signedIn", false)) {
            deliveryBoy_id = sharedPreferences.getString("deliveryBoy_id", "");
            secret_key = sharedPreferences.getString("secret_key", "");
            splashMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
            splashMeteor.addCallback(this);
            splashMeteor.connect();
        } else {
            startActivity(new Intent(Splash.this, Login.class));
            finish();
        }
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        splashMeteor.subscribe("runner_options", new Object[]{deliveryBoy_id, secret_key});
        splashMeteor.subscribe("runner_data", new Object[]{deliveryBoy_id, secret_key});
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        try {
            JSONObject json = new JSONObject(newValuesJson);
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
                splashMeteor.removeCallbacks();
                splashMeteor.disconnect();
                sharedPreferences.edit().putBoolean("fromSplash", true).commit();
                Intent intent = new Intent(Splash.this, MainActivity.class);
                intent.putExtra("dbStatusOnServer", json.getString("current_status"));
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
