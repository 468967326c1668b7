/*
 * On each broadcast it checks the active network and shows a "No internet connection" dialog when
 * there is none or it is not connected, then dismisses that dialog once a connected network is
 * back. The dialog is kept in a field between broadcasts.
 */
package com.nordavex.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Warns the runner on the screen that registered it when the internet is lost, and clears the warning when it is back.
public class InternetBroadcastReceiverUtil extends BroadcastReceiver {

    AlertDialog internetDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        try {
            if (networkInfo == null || !networkInfo.isConnected()) {
                // A new dialog is built only when none is showing, so repeated offline broadcasts
                // don't stack dialogs.
                if (internetDialog == null || !internetDialog.isShowing()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle("No internet connection");
                    alertDialog.setMessage("Please check your internet connection.");
                    alertDialog.setPositiveButton("OK", null);
                    internetDialog = alertDialog.create();
                    internetDialog.show();
                }
            } else if (internetDialog != null) {
                internetDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
