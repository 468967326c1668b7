package com.nordavex.runner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.data.UrlOfApi;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;
import java.util.Date;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.FragmentDrawerListener, MeteorCallback {
    public static boolean isShiftActive = false;
    UnlockBar unlockBar;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Meteor meteor_shift_toggle;
    ProgressDialog progressDialog;
    double lastLatitude, lastLongitude;
    boolean flagShift;
    private boolean isActivityRunning;
    boolean isCharging = false;
    public AlarmReceiver alarmReceiver;
    private void unlockShift(){
        if(!sharedPreferences.getBoolean("faultyLocation",true)){
            //initiate Meteor
            if (meteor_shift_toggle == null) {
                meteor_shift_toggle = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                meteor_shift_toggle.connect();

            } else {
                if (!meteor_shift_toggle.isConnected()) {
                    meteor_shift_toggle.connect();
                }
            }
            //setting up location
            if (LocationSingleton.getInstance().getmSingletonLocation() != null) {
                lastLatitude = LocationSingleton.getInstance().getmSingletonLocation().getLatitude();
                lastLongitude = LocationSingleton.getInstance().getmSingletonLocation().getLongitude();
            } else {
                try {
                    lastLatitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLatitude", 0));
                    lastLongitude = Double.longBitsToDouble(sharedPreferences.getLong("locationLongitude", 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //initiating progress dialog
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this) {
                        @Override
                        public void onBackPressed() {
                            progressDialog.dismiss();
                            progressDialog = null;
                            unlockBar.reset();
                        }
                    };
                    progressDialog.setMessage("Turning Shift On..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch (Exception e){e.printStackTrace();}
            Handler turnShiftOnHandler =new Handler();
            turnShiftOnHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (meteor_shift_toggle.isConnected()) {
                        //meteor call to set shift on in database and handle the response
                        meteor_shift_toggle.call("updateRunnerStatusMethod", new Object[]{
                                        sharedPreferences.getString("deliveryBoy_id", ""),//delivery id
                                        sharedPreferences.getString("secret_key", ""),//secret key
                                        "Available",//status of available in case turn on shift
                                        lastLatitude,
                                        lastLongitude
                                },
                                new ResultListener() {//The response handler of the meteor method called
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            turnShiftOnHandler.removeCallbacksAndMessages(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            meteor_shift_toggle.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (result != null) {
                                            String responseString;
                                            if (result.contains("\\")) {
                                                String stringWithEscapeCharacter = result.replace("\\", "");
                                                responseString = stringWithEscapeCharacter.substring(1, stringWithEscapeCharacter.length() - 1);
                                            } else {
                                                responseString = result.substring(1, result.length() - 1);
                                            }
                                            Date date = new Date();
                                            editor.putLong("lastLocationSentAt", date.getTime());
                                            editor.commit();
                                            try {
                                                JSONObject turnOnShiftJsonResponse = JSONObjectInstrumentation.init(responseString);
                                                if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Success")) {
                                                    try {
                                                        if (alarmReceiver != null){
                                                            alarmReceiver.cancelAlarm();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                        else {
                                                            alarmReceiver=new AlarmReceiver();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    //changing title of main activity
                                                    getSupportActionBar().setTitle("Available Deliveries");
                                                    isShiftActive = true;
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn Off Shift");
                                                    unlockBar.setImageGreen();
                                                    try {
                                                        AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                                        availableDeliveriesFragment.setData(true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    //Starting the location service
                                                    try {
                                                        startService(new Intent(MainActivity.this,LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    flagShift = false;
                                                    //save shift end time
                                                    editor.putString("dbShiftTime", turnOnShiftJsonResponse.getString("shift_off"));
                                                    editor.commit();
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                    try {
                                                        if (alarmReceiver != null){
                                                            alarmReceiver.cancelAlarm();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                        else {
                                                            alarmReceiver=new AlarmReceiver();
                                                            alarmReceiver.setAlarm(getApplicationContext(),sharedPreferences.getLong("timer_time",0));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // runner is already assigned a shift
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("already assigned")) {
                                                    //Starting the location service
                                                    try {
                                                        startService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    flagShift = false;
                                                    isShiftActive = true;
                                                    getSupportActionBar().setTitle("Available Deliveries");
                                                    //unlock bar reset
                                                    unlockBar.reset();
                                                    //Refreshing View with recent data
                                                    try {
                                                        AvailableDeliveries availableDeliveriesFragment = (AvailableDeliveries) getSupportFragmentManager().findFragmentByTag("available");
                                                        availableDeliveriesFragment.setData(true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                    editor.putString("dbShiftTime", turnOnShiftJsonResponse.getString("shift_off"));
                                                    editor.commit();
                                                }
                                                // shift is turned off right now
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Nordavex Shift is off right now")) {
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    Toast.makeText(MainActivity.this, "Nordavex is off right now", Toast.LENGTH_SHORT).show();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (Exception b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // runner state is not online
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("State should be Online")) {
                                                    //Starting the location service
                                                    try {
                                                        startService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    //unlock bar reset
                                                    unlockBar.reset();
                                                }

                                                // no shift available
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && (turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Default shift is not available") || turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Currently no shift available"))) {
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    flagShift = true;
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Toast.makeText(MainActivity.this, "No shifts available to you right now", Toast.LENGTH_SHORT).show();
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail") && turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Out of Map Area. Please call Hub.")) {
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Toast.makeText(MainActivity.this, "Either your location isn't accurate or you are out of range, please try after some time or contact HUB", Toast.LENGTH_SHORT).show();
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (Exception b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // invalid request from phone to server
                                                else if (turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Invalid Request")) {
                                                    isShiftActive = false;
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn On Shift");
                                                    unlockBar.setImageRed();
                                                    showLogOutPopUp();
                                                }

                                                // delivery boy outside of the grid
                                                else if (turnOnShiftJsonResponse.getString("Message").equalsIgnoreCase("Outside Grid")) {
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    Toast.makeText(MainActivity.this, "You are outside the delivery area, please contact HUB!", Toast.LENGTH_SHORT).show();
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn On Shift");
                                                    unlockBar.setImageRed();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // any other error
                                                else if (turnOnShiftJsonResponse.getString("status").equalsIgnoreCase("Fail")) {
                                                    isShiftActive = false;
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    flagShift = true;
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    showAlertFailRunnerStatus(turnOnShiftJsonResponse.getString("Message"));
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                } else {
                                                    flagShift = true;
                                                    isShiftActive = false;
                                                    Toast.makeText(MainActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                                    //set title shift turned off
                                                    getSupportActionBar().setTitle("Shift Turned Off");
                                                    unlockBar.reset();
                                                    unlockBar.setText("Turn On Shift");
                                                    unlockBar.setImageRed();
                                                    //Stopping the location service
                                                    try {
                                                        stopService(new Intent(MainActivity.this, LocationService.class));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                                        try {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        } catch (WindowManager.BadTokenException b) {
                                                            b.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String s, String s1, String s2) {
                                        try {
                                            turnShiftOnHandler.removeCallbacksAndMessages(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        meteor_shift_toggle.disconnect();
                                        flagShift = true;
                                        isShiftActive = false;
                                        Toast.makeText(MainActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                        //set title shift turned off
                                        getSupportActionBar().setTitle("Shift Turned Off");
                                        unlockBar.reset();
                                        //Stopping the location service
                                        try {
                                            stopService(new Intent(MainActivity.this, LocationService.class));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isActivityRunning && progressDialog!=null && progressDialog.isShowing()) {
                                            try {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            } catch (Exception b) {
                                                b.printStackTrace();
                                            }
                                        }
                                    }
                                }

                        );
                    } else {
                        try {
                            turnShiftOnHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!isShiftActive) {
                            unlockBar.reset();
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
                            Toast.makeText(MainActivity.this, "Slow internet connection, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            },2500);
        }
        else {
            unlockBar.reset();
            if(progressDialog!= null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                progressDialog=null;
            }
            Log.d("runner","Value of shiftflag: "+isShiftActive);
            if(isShiftActive){
                runnerStatusSubscription();
            }
            Toast.makeText(getApplicationContext(),"Couldn't find your location, please try again in sometime or contact HUB",Toast.LENGTH_SHORT).show();
        }

    }

    // Returns the battery percentage and updates the charging flag
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = registerReceiver(null, ifilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to 50% when level or scale is missing
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        return ((float) level / (float) scale) * 100.0f;
    }
    public boolean getChargingStatus() {
        return isCharging;
    }
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
        try {
            fetchingCurrentShiftTiming();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
