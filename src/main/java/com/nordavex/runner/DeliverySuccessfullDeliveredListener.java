/*
 * Moves on after a delivery: either to the next queued order, or back to the main screen with the
 * runner marked available.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class DeliverySuccessfullDeliveredListener implements View.OnClickListener {
    final DeliverySuccessfull activity;
    
    DeliverySuccessfullDeliveredListener(final DeliverySuccessfull activity) {
        this.activity = activity;
    }
    
    public void onClick(final View v) {
        // With more than one order queued, the delivered head is dropped and the next order is
        // shown; three queued orders leave two.
        if (SwipeWhenReached.orderList.size() > 1) {
            SwipeWhenReached.orderList.remove(0);
            this.activity.startActivity(new Intent(this.activity, SwipeToDeliverActivity.class));
            this.activity.finish();
        }
        else {
            SwipeWhenReached.orderList.clear();
            final SharedPreferences.Editor sharedEditor = this.activity.sharedPreferences.edit();
            sharedEditor.putString("dbStatusOnServer", "Available");
            // commit writes synchronously, so the status is stored before MainActivity starts.
            sharedEditor.commit();
            this.activity.startActivity(new Intent(this.activity, MainActivity.class));
            this.activity.finish();
        }
    }
}
