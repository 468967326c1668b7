package com.nordavex.runner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Runner is at the store: swipe when the order is picked.
 */
public class SwipeToPick extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    UnlockBar unlockSwipePick;
    double storeLt, storeLn, lat, lng;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_to_pick);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Pick Order");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.networkCheck).setOnClickListener(new SwipeToPickClosure(this));
        findViewById(R.id.sendLocation).setOnClickListener(new SwipeToPickClosure2(this));
        findViewById(R.id.navigateStore).setOnClickListener(new SwipeToPickClosure3(this));
        findViewById(R.id.callStore).setOnClickListener(new SwipeToPickClosure4(this));
        ((TextView) findViewById(R.id.packages)).setText(SwipeWhenReached.orderList.get(0).getStoreName() + "\n"
                + SwipeWhenReached.orderList.get(0).getStoreAddress() + "\nOrder " + SwipeWhenReached.orderList.get(0).getDeliveryId()
                + ": " + SwipeWhenReached.orderList.size() + " package(s) to pick");
        unlockSwipePick = (UnlockBar) findViewById(R.id.unlock);
        unlockSwipePick.setText("Swipe when picked");
        unlockSwipePick.setOnUnlockListener(new SwipeToPickClosure5(this));
    }

    void onSwipeToPick() {
        OrderCall.call(this, "updateOrderStatusMethod", OrderCall.statusParams(this, "In Transit", "Accepted"), new OrderCall.Result() {
            @Override
            public void onDone() {
                startActivity(new Intent(SwipeToPick.this, SwipeToDeliverActivity.class));
                finish();
            }

            @Override
            public void onFailed(String message) {
                unlockSwipePick.reset();
                Toast.makeText(SwipeToPick.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
