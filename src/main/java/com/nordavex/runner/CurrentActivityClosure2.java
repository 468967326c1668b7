package com.nordavex.runner;

import android.view.View;

class CurrentActivityClosure2 implements View.OnClickListener {
    final CurrentActivity activity;
    
    CurrentActivityClosure2(final CurrentActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final View v) {
        CurrentActivity.getAddressFromLocation(CurrentActivity.latitude, CurrentActivity.longitude, this.activity.getApplicationContext(), this.activity.new GeocoderHandler());
    }
}
