/*
 * Runs as a background Android service that collects location fixes from the platform GPS and
 * network providers and from the Google Play services fused provider, all delivered to one
 * onLocationChanged. Each fix updates a mock-location flag and may trigger a one-time sound,
 * vibration and notification when the last-sent time in preferences is more than ten minutes old.
 * Fixes also feed a four-slot latitude/longitude history. From the fourth fix on, a fix near the
 * history average is published to LocationSingleton and stored in default shared preferences with
 * faultyLocation false, and a distant fix sets that flag to true. The Google client is built in
 * onCreate, connected in onStart, and starts fused updates once it connects.
 */
package com.nordavex.runner;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.Date;

public class LocationServiceTime extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener, android.location.LocationListener {

    /**
     * Held in public static fields, so the playing sound and vibration stay reachable outside this
     * service instance after shoutHooterAndVibrate returns.
     */
    public static Ringtone ringtone;
    public static Vibrator vibratorForLocation;
    LocationManager mLocationManager;
    SharedPreferences locationSharedPreference;
    SharedPreferences.Editor locationEditor;

    PowerManager powerManager;

    private long currentSystemTime;
    private long timeDifference;

    Location nCurrentLocation;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    /**
     * Static, so the mock flag of the latest fix is visible across the process; below API 18 it is
     * never updated and keeps its false default.
     */
    public static boolean isMockLocation = false;

    /**
     * Next history slot to fill during warm-up: it counts down 2, 1, 0 and stops at -1, leaving
     * slot 3 at 0.0 until the first shift.
     */
    int counterForLat = 2;
    double[] latArray = {0.0,0.0,0.0,0.0};
    double[] lngArray = {0.0,0.0,0.0,0.0};

    /**
     * Count of fixes received; averaging and storage start only once it exceeds 3.
     */
    int locationCounter = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A zero minimum time and distance ask for every fix both providers produce, and this
        // service listens to both.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        // These are the same default preferences that onLocationChanged reads for server status
        // and last-sent time, and writes fix data to.
        locationSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        locationEditor = locationSharedPreference.edit();

        // Only builds the client; the connection is started in onStart.
        buildGoogleApiClient();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Each start request calls connect; once connected, onConnected requests fused updates.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Zero intervals with high-accuracy priority request fused fixes as often as the provider
        // can deliver them.
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setInterval(0);
        mLocationRequest.setMaxWaitTime(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Platform listeners are removed first; a failure while removing fused updates is printed
        // and does not prevent the disconnect below.
        mLocationManager.removeUpdates(this);
        try {
            stopLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGoogleApiClient.disconnect();
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public void onConnected(@Nullable Bundle hint) {
        Log.d("interval", "" + hint);
        // Fused updates need a connected client, so they are requested here rather than in
        // onCreate.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(final Location location) {

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMockLocation = location.isFromMockProvider();
            Log.d("locationservicetime", "" + isMockLocation);
        }

        // The hooter check runs only when the server status preference equals "Available",
        // ignoring case; a missing value reads as "" and skips it.
        if(locationSharedPreference.getString("dbStatusOnServer", "").equalsIgnoreCase("Available")) {
            currentSystemTime = new Date().getTime();
            // Example: with lastLocationSentAt at 1,000,000 ms and the current time at 1,700,000
            // ms, the difference is 700,000, which exceeds 600,000 (ten minutes). A missing value
            // reads as 0, so any current time exceeds the limit.
            timeDifference = currentSystemTime - locationSharedPreference.getLong("lastLocationSentAt", 0);

            // shoutHooterAndVibrate sets isFirstTimeHooter to "no", so later fixes skip the alert
            // for as long as the preference stays "no".
            if(timeDifference > 600000 && locationSharedPreference.getString("isFirstTimeHooter", "yes").equalsIgnoreCase("yes")) {
                shoutHooterAndVibrate();
            }
        }

        Log.i("LocationSource", location.getProvider());

        // Warm-up: the first three fixes fill slots 2, 1 and 0, and they are neither checked nor
        // stored.
        if (counterForLat >= 0) {
            latArray[counterForLat] = location.getLatitude();
            lngArray[counterForLat] = location.getLongitude();
            counterForLat = counterForLat - 1;
        }

        locationCounter = locationCounter + 1;
        // From the fourth fix on, every fix shifts the history and is tested against the average.
        if (locationCounter > 3) {

            // Shift the history one slot and put the newest fix at index 0
            for(int i = latArray.length - 1; i >= 0; i--) {
                // The loop walks from the end so each slot copies its neighbour before that
                // neighbour is overwritten.
                if (i != 0) {
                    latArray[i] = latArray[i-1];
                }
                else {
                    latArray[i] = location.getLatitude();
                }
            }

            for(int i = lngArray.length - 1; i >= 0; i--) {
                if (i != 0) {
                    lngArray[i] = lngArray[i-1];
                }
                else {
                    lngArray[i] = location.getLongitude();
                }
            }

            // Example: on the fourth fix, slots 0 to 3 hold fixes 4, 3, 2 and 1. The mean is a
            // plain average of degrees that includes the current fix.
            double locationLngAverage = (lngArray[0] + lngArray[1] + lngArray[2] + lngArray[3])/4;
            double locationLatAverage = (latArray[0] + latArray[1] + latArray[2] + latArray[3])/4;

            // The average location serves only as a point for distanceTo, which returns metres, so
            // the test below accepts fixes within 500 m of the mean.
            Location averageLocation = new Location("averageLocation");
            averageLocation.setLatitude(locationLatAverage);
            averageLocation.setLongitude(locationLngAverage);

            // Fixes too far from the recent average are treated as faulty
            if (averageLocation.distanceTo(location) < 500) {
                nCurrentLocation = location;

                LocationSingleton.getInstance().setmSingletonLocation(nCurrentLocation);

                try {
                    powerManager = (PowerManager) getSystemService(POWER_SERVICE);

                    // isPowerSaveMode needs API 21. The value is only staged in the editor and is
                    // written by the commit in the next block.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (powerManager.isPowerSaveMode()) {
                            locationEditor.putString("battery_saver", "on");
                        } else {
                            locationEditor.putString("battery_saver", "off");
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }catch (OutOfMemoryError o) {
                    o.printStackTrace();
                    // On OutOfMemoryError the method returns before the coordinates and
                    // faultyLocation false are stored, although the singleton already holds this
                    // fix.
                    return;
                }

                try {
                    locationEditor.putBoolean("faultyLocation", false);
                    // SharedPreferences has no double type, so coordinates are stored as raw long
                    // bits; readers need Double.longBitsToDouble.
                    locationEditor.putLong("locationLatitude", Double.doubleToLongBits(nCurrentLocation.getLatitude()));
                    locationEditor.putLong("locationLongitude", Double.doubleToLongBits(nCurrentLocation.getLongitude()));
                    locationEditor.commit();
                }catch (OutOfMemoryError o) {
                    o.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // A rejected fix leaves the stored coordinates and the singleton at the last
                // accepted fix.
                locationEditor.putBoolean("faultyLocation", true);
                locationEditor.commit();
            }

        }
    }

    private void shoutHooterAndVibrate() {
        // Tapping the notification opens Splash; FLAG_ONE_SHOT lets the pending intent fire only
        // once.
        Intent notificationIntentForOrders = new Intent(this, Splash.class);
        notificationIntentForOrders.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntentForOrders = PendingIntent.getActivity(this, 0,
                notificationIntentForOrders, PendingIntent.FLAG_ONE_SHOT);

        try {
            Answers.getInstance().logCustom(new CustomEvent("Hooter shouted on dbId: " + locationSharedPreference.getString("deliveryBoy_id","")));
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is committed before the alert itself, so it is set even if playback or posting
        // the notification fails afterwards.
        locationEditor.putString("isFirstTimeHooter", "no");
        locationEditor.commit();

        try {
            Uri orderSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.nordavex_orders);
            ringtone = RingtoneManager.getRingtone(this, orderSound);
            ringtone.play();

            vibratorForLocation = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 15,000 ms. An exception from the sound or the vibration is printed, and
            // the notification is still posted.
            vibratorForLocation.vibrate(15000);
        }catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder orderNotificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.nordavex_notificationbar)
                .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.login_logo))
                .setContentTitle("Nordavex - SHIFT OFF")
                .setContentText("आपकी Shift Off होने वाली है | कृपया अपने phone का data check करे और Location send करे\n")
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("आपकी Shift Off होने वाली है | कृपया अपने phone का data check करे और Location send करे"))
                .setContentIntent(pendingIntentForOrders);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means a new alert replaces any notification this app posted earlier with
        // id 0.
        notificationManager.notify(0, orderNotificationBuilder.build());
    }
}
