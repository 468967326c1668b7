/*
 * Builds a help screen in code: a padded message on top, with the RateCard fragment added below it
 * in the same vertical layout.
 */
package com.nordavex.runner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.fragments.RateCard;

public class HelpFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        helpText.setPadding(40, 40, 40, 40);
        helpText.setTextSize(18);
        helpText.setText("Need help with an order, your shift or your payments? Please contact your HUB.");
        // the help line, and under it the runner's rate card
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The id lets the fragment transaction below find this layout as its container.
        layout.setId(R.id.help);
        layout.addView(helpText);
        setContentView(layout);
        // Only on first creation. After recreation the fragment manager restores RateCard itself,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.help, new RateCard()).commit();
        }
        setTitle("Help");
    }
}
