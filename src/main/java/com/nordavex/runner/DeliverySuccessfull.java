/*
 * Confirms a finished delivery. Its only way forward is the Delivered button, whose listener
 * decides whether the next order or the main screen follows.
 */
package com.nordavex.runner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class DeliverySuccessfull extends AppCompatActivity {

    Toolbar toolbar;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_successfull);
        toolbar = (Toolbar) findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);
        setTitle("Delivery Successful");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.delivered).setOnClickListener(new DeliverySuccessfullDeliveredListener(this));
        // The network-check and send-location views are hidden here, leaving the Delivered button
        // as the only action.
        findViewById(R.id.networkCheck).setVisibility(View.GONE);
        findViewById(R.id.sendLocation).setVisibility(View.GONE);
    }

    /**
     * Not calling super keeps the runner on this screen until the Delivered button moves on.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
