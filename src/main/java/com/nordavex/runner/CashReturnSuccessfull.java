/*
 * Shows a success screen whose one visible action, the delivered button, opens MainActivity and
 * closes this screen. The network-check icon and send-location button from the layout are hidden,
 * and the back key is ignored, so that button is the only way out the code provides.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class CashReturnSuccessfull extends AppCompatActivity {

    Toolbar toolbar;
    Button success;
    ImageView checkingNetworkSpeed;
    Button sendLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_return_successfull);

        toolbar = (Toolbar) findViewById(R.id.toolbar_others);
        success=(Button)findViewById(R.id.delivered);
        // The toolbar is attached as the action bar before setTitle, so the title appears in this
        // toolbar.
        setSupportActionBar(toolbar);

        setTitle("Delivery Successful");

        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(CashReturnSuccessfull.this, MainActivity.class);
                startActivity(i);
                // finish() takes this screen off the back stack, so going back from MainActivity
                // does not return here.
                finish();
            }
        });

        checkingNetworkSpeed = (ImageView)findViewById(R.id.networkCheck);
        // GONE hides the view and also frees its space in the layout.
        checkingNetworkSpeed.setVisibility(View.GONE);
        sendLocation=(Button)findViewById(R.id.sendLocation);
        sendLocation.setVisibility(View.GONE);
    }

    /**
     * With no call to super, the back key does nothing and the delivered button stays the only
     * exit.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
