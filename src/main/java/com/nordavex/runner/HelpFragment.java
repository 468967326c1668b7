package com.nordavex.runner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class HelpFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        helpText.setPadding(40, 40, 40, 40);
        helpText.setTextSize(18);
        helpText.setText("Need help with an order, your shift or your payments? Please contact your HUB.");
        setContentView(helpText);
        setTitle("Help");
    }
}
