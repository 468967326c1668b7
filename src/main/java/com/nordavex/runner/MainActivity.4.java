package com.nordavex.runner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.nordavex.data.UrlOfApi;
import com.nordavex.fragments.EarningSlip;
import com.nordavex.fragments.Leaderboard;
import com.nordavex.fragments.OrderAndShiftHistoryFragment;
import com.nordavex.utils.InternetBroadcastReceiverUtil;
import com.nordavex.utils.LocationBroadcastReceiverUtil;
import com.sendbird.android.SendBird;

import im.delight.android.ddp.MeteorCallback;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {

    public static boolean isShiftActive = false;
    Meteor meteorCourierDB;
    String courierDB;
    String TAG;
    UnlockBar unlockBar;

    Meteor mMeteor;
    Meteor runner_data;
    Meteor general_options;

    String runnerOrderSId;
    String runnerDataSId;
    String generalOptionsSId;

    private static boolean isCourierPublisherSubscribed = false;

    ImageView chat;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private boolean isActivityRunning;
    int prevPosition;

    String userId;
    String userName;

    private boolean isInFront;
    ImageView renew;
    ImageView networkSpeedCheck;

    InternetBroadcastReceiverUtil internetReceiver;
    LocationBroadcastReceiverUtil locationReceiver;

    Bundle args;


    ProgressDialog progressDialog;

    AlertDialog alertDialog;

    AlertDialog locationDialog;



    @Override
    protected void onPause() {
        isInFront = false;
        super.onPause();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    @Override
    protected void onDestroy() {

        try {
            unregisterReceiver(internetReceiver);
            unregisterReceiver(locationReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        isActivityRunning = false;
        try {
            if (runnerDataSId != null) {
                runner_data.unsubscribe(runnerDataSId);
                runner_data.removeCallback(this);
                runner_data.disconnect();
                runnerDataSId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (runnerOrderSId != null) {
                mMeteor.unsubscribe(runnerOrderSId);
                mMeteor.removeCallback(this);
                mMeteor.disconnect();
                runnerOrderSId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (generalOptionsSId != null) {
            general_options.unsubscribe(generalOptionsSId);
            general_options.removeCallbacks();
            general_options.disconnect();
            generalOptionsSId = null;
        }

        try {
            isCourierPublisherSubscribed = false;
            Log.d(this.getClass().toString(), "** ON DESTROY -- COURIER METEOR UNSUBSCRIBED*** " + meteorCourierDB.isConnected());
            meteorCourierDB.unsubscribe(courierDB);
            meteorCourierDB.removeCallbacks();
            meteorCourierDB.disconnect();
            courierDB = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();
        isInFront = false;
    }

    @Override
    public void onBackPressed() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unlockBar.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
            chat.setVisibility(View.GONE);
        }

        if (sharedPreferences.getBoolean("isChatOpen", false)) {
            try {
                displayView(0);
            } catch (IllegalStateException e) {
            }
        }

        LocationManager locM = (LocationManager) getSystemService(LOCATION_SERVICE);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (sharedPreferences.getString("is_only_gps", "no").equalsIgnoreCase("yes")) {
            if (!locM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                editor.putBoolean("faultyLocation", true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
            }
        } else {
            if (!locM.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && (!locM.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                editor.putBoolean("faultyLocation", true);
                editor.commit();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Turn on gps...");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                locationDialog = alertDialog.create();
                locationDialog.show();
            } else {
                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
            }
        }

        isInFront = true;

        if (isShiftActive && runnerDataSId == null) {
            if (runner_data != null) {
                if (runner_data.isConnected()) {
                    runner_data.disconnect();
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.addCallback(this);
                    runner_data.connect();
                } else {
                    runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                    runner_data.addCallback(this);
                    runner_data.connect();
                }
            } else {
                runner_data = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                runner_data.addCallback(this);
                runner_data.connect();
            }
        }


    }

    /**
     * Displays the fragment view for the selected nav drawer list item
     */
    private void displayView(int position) {

        if (prevPosition != position) {
            Fragment fragment = null;
            if (Splash.showEarningSlip.equalsIgnoreCase("yes")) {
                if (Splash.show_chat.equalsIgnoreCase("yes")) {
                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {

                        switch (position) {
                            case 0:
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;

                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else {

                        switch (position) {
                            case 0:
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;

                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            case 2:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new EarningSlip();
                                TAG = "earning";
                                prevPosition = 2;

                                getSupportActionBar().setTitle("Earning Slip");
                                unlockBar.setVisibility(View.GONE);

                                break;
                            case 3:
                                SendBird.init(MainActivity.this, "YOUR_SENDBIRD_APP_ID");

                                SendBird.login(SendBird.LoginOption.build(userId).setUserName(userName));
                                Intent intent = new Intent(this, SendBirdChatActivity.class);
                                 args = SendBirdChatActivity.makeSendBirdArgs("YOUR_SENDBIRD_APP_ID",
                                        userId, userName, "36db9.Partners");
                                intent.putExtras(args);
                                editor.putBoolean("isChatOpen", true);
                                editor.commit();
                                startActivityForResult(intent, 101);

                                break;
                            case 4:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new Leaderboard();
                                TAG = "Leaderboard";
                                prevPosition = 4;

                                getSupportActionBar().setTitle("Leaderboard");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                        switch (position) {
                            case 0:
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                networkSpeedCheck.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;
                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } else {

                        switch (position) {
                            case 0:
                                renew.setVisibility(View.VISIBLE);
                                networkSpeedCheck.setVisibility(View.VISIBLE);
                                if (isShiftActive) {
                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }
                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Available Deliveries");
                                    unlockBar.setText("Turn Off Shift");
                                    unlockBar.setImageGreen();
                                    prevPosition = 0;

                                } else {

                                    if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                        chat.setVisibility(View.GONE);
                                    } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                        chat.setVisibility(View.VISIBLE);
                                    }

                                    unlockBar.setVisibility(View.VISIBLE);
                                    getSupportActionBar().setTitle("Shift Turned Off");
                                    unlockBar.setImageRed();
                                    unlockBar.setText("Turn On Shift");
                                    prevPosition = 0;
                                    try {
                                        stopService(new Intent(this, LocationService.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fragment = new AvailableDeliveries();
                                TAG = "available";

                                break;
                            case 1:
                                networkSpeedCheck.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                fragment = new OrderAndShiftHistoryFragment();
                                TAG = "history";
                                prevPosition = 1;

                                getSupportActionBar().setTitle("History");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            case 2:
                                networkSpeedCheck.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                fragment = new EarningSlip();
                                TAG = "earning";
                                prevPosition = 2;
                                getSupportActionBar().setTitle("Earning Slip");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            case 3:
                                networkSpeedCheck.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                renew.setVisibility(View.GONE);
                                fragment = new Leaderboard();
                                TAG = "Leaderboard";
                                prevPosition = 3;
                                getSupportActionBar().setTitle("Leaderboard");
                                unlockBar.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                if (Splash.show_chat.equalsIgnoreCase("no")) {

                    switch (position) {
                        case 0:
                            networkSpeedCheck.setVisibility(View.VISIBLE);
                            renew.setVisibility(View.VISIBLE);
                            if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                chat.setVisibility(View.GONE);
                            }
                            if (isShiftActive) {
                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Available Deliveries");
                                unlockBar.setText("Turn Off Shift");
                                unlockBar.setImageGreen();
                                prevPosition = 0;

                            } else {
                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Shift Turned Off");
                                unlockBar.setImageRed();
                                unlockBar.setText("Turn On Shift");
                                prevPosition = 0;
                                try {
                                    stopService(new Intent(this, LocationService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            fragment = new AvailableDeliveries();
                            TAG = "available";

                            break;
                        case 1:
                            networkSpeedCheck.setVisibility(View.GONE);
                            renew.setVisibility(View.GONE);
                            fragment = new OrderAndShiftHistoryFragment();
                            TAG = "history";
                            prevPosition = 1;

                            getSupportActionBar().setTitle("History");
                            unlockBar.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            networkSpeedCheck.setVisibility(View.VISIBLE);
                            renew.setVisibility(View.VISIBLE);
                            if (isShiftActive) {
                                if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                    chat.setVisibility(View.GONE);
                                } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                    chat.setVisibility(View.VISIBLE);
                                }

                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Available Deliveries");
                                unlockBar.setText("Turn Off Shift");
                                unlockBar.setImageGreen();
                                prevPosition = 0;

                            } else {

                                if (sharedPreferences.getString("courier_partners", "").equalsIgnoreCase("1")) {
                                    chat.setVisibility(View.GONE);
                                } else if (Splash.show_chat.equalsIgnoreCase("yes")) {
                                    chat.setVisibility(View.VISIBLE);
                                }
                                unlockBar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("Shift Turned Off");
                                unlockBar.setImageRed();
                                unlockBar.setText("Turn On Shift");
                                prevPosition = 0;
                                try {
                                    stopService(new Intent(this, LocationService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            fragment = new AvailableDeliveries();
                            TAG = "available";

                            break;
                        case 1:
                            networkSpeedCheck.setVisibility(View.GONE);
                            renew.setVisibility(View.GONE);
                            chat.setVisibility(View.GONE);
                            fragment = new OrderAndShiftHistoryFragment();
                            TAG = "history";
                            prevPosition = 1;

                            getSupportActionBar().setTitle("History");
                            unlockBar.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }


            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Animations only apply to operations added after they are set
                fragmentTransaction.setCustomAnimations(R.anim.in_anim, R.anim.out_anim);
                fragmentTransaction.replace(R.id.frame, fragment, TAG);
                fragmentTransaction.commit();
            }
        }
    }

}
