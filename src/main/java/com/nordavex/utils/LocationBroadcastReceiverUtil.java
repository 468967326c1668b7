/*
 * On each broadcast it decides whether location is off. If it is, it stores a faultyLocation flag
 * in the default preferences and shows a dialog that cannot be cancelled, whose YES button opens
 * the system location settings. Once location is on again it dismisses that dialog. Which
 * providers count depends on the is_only_gps preference, and the dialog is kept in a field so
 * repeated broadcasts reuse the one showing.
 */
package com.nordavex.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

// Asks the runner to turn the gps back on when it is switched off while a screen that registered it is open.
public class LocationBroadcastReceiverUtil extends BroadcastReceiver {

    AlertDialog locationDialog;

    @Override
    public void onReceive(final Context context, Intent intent) {
        LocationManager locM = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean locationOff;
        // With is_only_gps set to "yes" in any case, only the GPS provider counts; otherwise
        // location is off only when GPS and network are both disabled, so network on with GPS off
        // still counts as on.
        if (sharedPreferences.getString("is_only_gps", "no").equalsIgnoreCase("yes")) {
            locationOff = !locM.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            locationOff = !locM.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locM.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        try {
            if (locationOff) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("faultyLocation", true);
                // commit() writes the flag synchronously, before the dialog appears.
                editor.commit();
                if (locationDialog == null || !locationDialog.isShowing()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle("Turn on gps...");
                    alertDialog.setMessage("Are you sure?");
                    // Back and outside taps can't close it; only YES or a later broadcast with
                    // location on removes it.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context
                            // that may not be an activity.
                            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                    locationDialog = alertDialog.create();
                    locationDialog.show();
                }
            } else if (locationDialog != null) {
                locationDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
