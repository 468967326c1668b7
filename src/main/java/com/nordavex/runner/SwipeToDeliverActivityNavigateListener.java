/*
 * Opens directions from the runner's current location to the first order's destination through a
 * maps view intent. It reads the device position from LocationSingleton and the destination from
 * SwipeWhenReached.orderList, and stores both pairs on the activity. When either end is unknown,
 * it shows a toast instead.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class SwipeToDeliverActivityNavigateListener implements View.OnClickListener {
    final SwipeToDeliverActivity activity;

    SwipeToDeliverActivityNavigateListener(SwipeToDeliverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (LocationSingleton.getInstance().getmSingletonLocation() != null) {

            try {
                activity.destLat = Double.parseDouble(SwipeWhenReached.orderList.get(0).getDestinationLatitude());
                activity.destLng = Double.parseDouble(SwipeWhenReached.orderList.get(0).getDestinationLongitude());
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure clears only destLng, which is enough to fail the check below;
                // destLat may keep an older value.
                activity.destLng = 0;
            }
            activity.lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
            activity.lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();


            // Zero counts as unknown: for example, a destination latitude of "abc" throws before
            // destLng is set, destLng becomes 0 and the toast is shown instead of the map.
            if (activity.destLng != 0 && activity.lat != 0) {
                activity.lat = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
                activity.lng = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
                // Builds a URL such as saddr=12.9,77.6&daddr=13.0,77.7 from the doubles' default
                // string form.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + activity.lat + "," + activity.lng + "&daddr=" + activity.destLat + "," + activity.destLng));
                activity.startActivity(intent);

            } else {
                Toast.makeText(activity, "Couldn't find the path, please try after some time!! try after", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(activity, "We were unable to locate you at this point of time, please try after" +
                    "some time", Toast.LENGTH_SHORT).show();
        }
    }
}
