/*
 * Shows whether the runner's shift is on and attaches a pull-to-refresh handler to the layout. The
 * refresh listener reaches back into this fragment through its progressDialog field and the static
 * refresh layout.
 */
package com.nordavex.runner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// Tab 0 of MainActivity (tag "available"): the shift state; pulling down fetches the runner's orders again.
public class AvailableDeliveries extends Fragment {

    /**
     * Static so the refresh listener can stop the spinner through the class; each onCreateView
     * replaces it with the newest layout's view.
     */
    static SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressDialog progressDialog;
    TextView shiftStatus;

    public AvailableDeliveries() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available_deliveries, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshAvailable);
        mSwipeRefreshLayout.setOnRefreshListener(new AvailableDeliveriesRefreshListener(this));
        shiftStatus = (TextView) view.findViewById(R.id.shiftStatus);
        setData(MainActivity.isShiftActive);
        return view;
    }

    /**
     * Needs onCreateView to have run first, because shiftStatus is only bound there.
     */
    public void setData(boolean shiftOn) {
        if (shiftOn) {
            shiftStatus.setText("Your shift is on.\nWaiting for new orders...");
        } else {
            shiftStatus.setText("Your shift is off.\nSlide the bar below to turn on your shift.");
        }
    }
}
