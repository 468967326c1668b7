/*
 * On tap, opens a maps directions URL from the runner's last fix to the pickup point of the first
 * order in SwipeWhenReached's static order list. Both ends are written into the activity's lat,
 * lng, storeLt and storeLn fields. A toast tells the runner which end is missing when the URL
 * can't be built.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class SwipeWhenReachedDetailedNavigateStoreListener implements View.OnClickListener{
    final SwipeWhenReachedDetailed activity;

    SwipeWhenReachedDetailedNavigateStoreListener(SwipeWhenReachedDetailed activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (LocationSingleton.getInstance().getmSingletonLocation() != null) {

            activity.lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            activity.lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
            try {
                // The pickup coordinates arrive as strings. A parse failure, or a null or empty
                // order list, is caught and sets storeLt to 0, which the check below treats as no
                // pickup location.
                activity.storeLn = Double.parseDouble(SwipeWhenReached.orderList.get(0).getPickUpLongitude());
                activity.storeLt = Double.parseDouble(SwipeWhenReached.orderList.get(0).getPickUpLatitude());
            } catch (Exception e) {
                e.printStackTrace();
                activity.storeLt = 0;
            }


            // Zero acts as the "unknown" marker for a latitude on either end. Longitudes are not
            // checked here.
            if (activity.storeLt != 0 && activity.lat != 0) {

                activity.lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
                activity.lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();

                // The URL has the form saddr=lat,lng&daddr=storeLt,storeLn, using the doubles'
                // default string form.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + activity.lat + "," + activity.lng + "&daddr=" + activity.storeLt + "," + activity.storeLn));
                activity.startActivity(intent);

            } else {
                Toast.makeText(activity, "We were unable to find the location of pickup, please try after" +
                        "some time", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "We were unable to locate you at this point of time, please try after" +
                    "some time", Toast.LENGTH_SHORT).show();
        }
    }
}
