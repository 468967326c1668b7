/*
 * Opens maps directions from the runner's current location to the first order's pick-up point. It
 * reads the device location from LocationSingleton and the store coordinates from
 * SwipeWhenReached.orderList, and writes both pairs onto the SwipeToPick activity. When the
 * location or the pick-up point is unavailable, it shows a toast instead.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class SwipeToPickNavigateStoreListener implements View.OnClickListener {
    final SwipeToPick activity;

    SwipeToPickNavigateStoreListener(SwipeToPick activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {


        if (LocationSingleton.getInstance().getmSingletonLocation() != null) {
            try {
                activity.storeLt = Double.parseDouble(SwipeWhenReached.orderList.get(0).getPickUpLatitude());
                activity.storeLn = Double.parseDouble(SwipeWhenReached.orderList.get(0).getPickUpLongitude());
            } catch (Exception e) {
                e.printStackTrace();
                // Only storeLt is zeroed on a parse failure; that alone makes the check below fail
                // and show the pick-up toast.
                activity.storeLt = 0;
            }
            activity.lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            activity.lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();

            // Zero counts as missing: a pick-up latitude of "" (which throws and zeroes storeLt)
            // or a current latitude of 0.0 both lead to the toast.
            if (activity.storeLt != 0 && activity.lat != 0) {
                // Any failure building or starting the intent, such as no app able to handle it,
                // is only logged.
                try {
                    activity.lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
                    activity.lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();

                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + activity.lat + "," + activity.lng + "&daddr=" + activity.storeLt + "," + activity.storeLn));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                Toast.makeText(activity, "We were unable to find the location pickup point, please try after" +
                        "some time", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "We were unable to locate you at this point of time, please try after" +
                    "some time", Toast.LENGTH_SHORT).show();
        }
    }
}
