/*
 * Tracks the device location in an Android background service and pushes each new position to a
 * remote server over a socket client. Fixes arrive from both the fused location client and the
 * platform LocationManager into the same onLocationChanged, which keeps the better fix in
 * LocationSingleton, persists it, broadcasts it and hands it to sendCurrentLocationToServer.
 * Sending and counter resynchronisation share SharedPreferences keys, chiefly
 * "counterLocationFromServer", plus the static last-sent coordinates. Each remote call connects
 * first and fires after a fixed delay, and a rejected send can trigger fetchingLocationCounter,
 * which reloads the server counter and sends again.
 */
package com.nordavex.runner;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nordavex.data.ConCashR;
import com.nordavex.data.UrlOfApi;
import com.nordavex.datausage.TrafficSnapshot;

import im.delight.android.ddp.ResultListener;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the Play services and the platform LocationListener interfaces, so fixes from
 * either source arrive in the single onLocationChanged below.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener {

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Location mCurrentLocation;
    /**
     * Window in milliseconds (120000) beyond which isBetterLocation decides on age alone, ignoring
     * accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    LocationManager locationManager;
    /**
     * Shared between sendCurrentLocationToServer and its delayed send; each send replaces it with
     * a fresh payload.
     */
    JSONObject jsonObject = null;
    int locationCounterFromServer;

    Intent intent;
    /**
     * Minimum movement in metres between updates; onCreate overwrites it from the
     * "tracker_distance" preference before either location source is configured.
     */
    int distance = 50;//distance in the meters

    @Override
    public void onCreate() {
        super.onCreate();
        if(MainActivity.isShiftActive)
            buildGoogleApiClient();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        distance = sharedPreferences.getInt("tracker_distance", 50);
        createLocationRequest();
        if(MainActivity.isShiftActive)
            startLocationUpdate();
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Minimum time 0 with a minimum distance means updates are gated only by movement. Any
            // exception here, such as a SecurityException when location permission is missing or
            // an unknown provider, is caught and only logged.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, distance, this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, distance, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The client does nothing until connect() is called in onStart; onConnected then requests
     * fused updates.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Registers this service as the fused listener using mLocationRequest, so
     * createLocationRequest must already have run; it is called from onCreate and again from
     * onConnected after the client connects, and failures are logged and swallowed.
     */
    private void startLocationUpdate() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fused request with the same displacement threshold used for the platform
     * providers, at the highest-accuracy priority.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setSmallestDisplacement(distance);

        /**
         * Highest accuracy priority
         */
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Null-safe provider comparison: two null providers count as the same, and one null with one
     * non-null counts as different.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
        try {
            stopLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Socket client used for sending positions; created lazily and reconnected on each send.
     */
    Meteor mSendLocation;
    /**
     * Separate socket client used only to fetch the server's last location counter.
     */
    Meteor locationCounterMeteor;
    SharedPreferences sharedPreferences;
    JSONArray jsonArray;
    String timeStamp;
    /**
     * Consecutive rejected sends other than "Outside Grid"; reset to 0 on a successful send or
     * after more than three failures.
     */
    int counterForHits = 0;
    boolean isCharging = false;
    String charging;
    boolean isBetter = false;
    private long lastLocationSentAt;
    int nextLocationCounter;

    /**
     * Connects the counter client if needed, then after 3000 ms calls
     * "deliveryBoyLastCounterMethod" with the rider id. On a "Success" reply it stores the
     * returned Counter in preferences and, if ConCashR.runObject is set, resends the given
     * coordinates, so the next send uses the refreshed counter. The return value is read from
     * preferences immediately, so it is the counter stored before this fetch completes.
     */
    private int fetchingLocationCounter(final double lat, final double lng) {

        try {
            if (locationCounterMeteor == null) {
                locationCounterMeteor = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                locationCounterMeteor.connect();

            } else {
                if (!locationCounterMeteor.isConnected()) {
                    locationCounterMeteor.connect();
                }
            }

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("dbID", sharedPreferences.getString("deliveryBoy_id", ""));
            jsonObject.put("access_token", "YOUR_ACCESS_TOKEN");

            // A no-argument Handler posts to the looper of the calling thread. The 3000 ms delay
            // gives the freshly started connect time to complete before isConnected is checked.
            final Handler locationCounterHandler = new Handler();
            locationCounterHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the connection is still not up after the delay, the fetch is abandoned
                    // without a retry.
                    if (locationCounterMeteor.isConnected()) {
                        locationCounterMeteor.call("deliveryBoyLastCounterMethod", new Object[]{jsonObject.toString()}, new ResultListener() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    Log.d("rider", "Response for counter is:" + result);
                                    // Disconnects as soon as a reply arrives, so every fetch opens
                                    // a new connection.
                                    locationCounterMeteor.disconnect();

                                    JSONObject rootObj = JSONObjectInstrumentation.init(result);
                                    String status = rootObj.getString("status");
                                    try {
                                        // Clears anything still queued on this handler so no
                                        // further delayed calls from this fetch remain.
                                        locationCounterHandler.removeCallbacksAndMessages(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (status.equalsIgnoreCase("Success")) {
                                        // The server returns the counter as a string, so it is
                                        // parsed before being stored.
                                        locationCounterFromServer = Integer.parseInt(rootObj.getString("Counter"));
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putInt("counterLocationFromServer", locationCounterFromServer);
                                        editor.commit();


                                        if (ConCashR.runObject != null) {
                                            sendCurrentLocationToServer(lat, lng);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error, String reason, String details) {

                                try {
                                    locationCounterHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                locationCounterMeteor.disconnect();
                            }
                        });
                    } else {
                        try {
                            locationCounterHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sharedPreferences.getInt("counterLocationFromServer", 0);
    }


    /**
     * Sends one position only when a shift is active and "faultyLocation" is false. That key
     * defaults to true, so nothing is sent until onLocationChanged has stored a fix at least once.
     * The payload carries speed, bearing and coordinates of the singleton location, the last fix
     * time string, battery data, the next counter and data usage, and it is sent 2000 ms after
     * connecting.
     */
    private void sendCurrentLocationToServer(final double lat, final double lng) {
        // Runs first so the "dataConsumed" value placed in the payload below reflects traffic up
        // to this send.
        fetchCurrentDataUsage();
        if (MainActivity.isShiftActive && !sharedPreferences.getBoolean("faultyLocation",true)) {
            batteryLevel = getBatteryLevel();
            // The payload fields come from the singleton fix, while lat and lng serve only as the
            // zero check and for updating the last-sent coordinates.
            mCurrentLocation = LocationSingleton.getInstance().getmSingletonLocation();

            try {

                // A 0.0 latitude or longitude is treated as no fix and nothing is sent.
                if (lat != 0.0 && lng != 0.0) {

                    if (mSendLocation == null) {
                        mSendLocation = new Meteor(getApplicationContext(), UrlOfApi.socketUrl);
                        mSendLocation.connect();
                    } else {
                        if (!mSendLocation.isConnected()) {
                            mSendLocation.connect();
                        }
                    }
                    // Recorded before the call, so onLocationChanged skips a repeat of these
                    // coordinates even if this send is later rejected.
                    lastLatitude = lat;
                    lastLongitude = lng;
                    if (isCharging)
                        charging = "true";
                    else
                        charging = "false";
                    jsonArray = new JSONArray();
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("dbID", sharedPreferences.getString("deliveryBoy_id", ""));
                        jsonObject.put("access_token", "YOUR_ACCESS_TOKEN");
                        jsonObject.put("db_speed", mCurrentLocation.getSpeed());
                        jsonObject.put("db_angle", mCurrentLocation.getBearing());
                        jsonObject.put("lat_lng", mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
                        jsonObject.put("time_stamp", timeStamp);
                        jsonObject.put("battery_level", batteryLevel);
                        nextLocationCounter = sharedPreferences.getInt("counterLocationFromServer", 0);
                        nextLocationCounter++;
                        // The payload counter is one more than the stored value; the stored value
                        // is incremented only after the server reports success. For example, a
                        // stored 41 sends 42 and becomes 42 on success.
                        jsonObject.put("counter", sharedPreferences.getInt("counterLocationFromServer", 0) + 1);
                        jsonObject.put("is_charging", charging);
                        jsonObject.put("power_saving_mode", sharedPreferences.getString("battery_saver", ""));
                        jsonObject.put("dataUsage", sharedPreferences.getLong("dataConsumed", 0));
                        jsonObject.put("mockLocation", "" + isMockLocaiton);
                        jsonArray.put(jsonObject);
                    } catch (Exception e) {
                    }
                    // Captures the current payload reference so the delayed runnable sends this
                    // object even if another send replaces jsonObject meanwhile.
                    final JSONObject sentJson = jsonObject;
                    final Handler sendLocationHandler = (new android.os.Handler());
                    sendLocationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the socket has not connected within 2000 ms, this position is
                            // dropped without a retry.
                            if (mSendLocation.isConnected()) {
                                mSendLocation.call("deliveryBoyLocationTrackerSecondMethod", new Object[]{sentJson.toString()}, new ResultListener() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            mSendLocation.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Only replies containing backslashes are parsed; any
                                        // other reply skips status handling and only clears the
                                        // handler.
                                        if (result.contains("\\")) {
                                            result = result.replace("\\", "");
                                            // After the backslashes are removed, the first and
                                            // last characters are cut off, for example a reply
                                            // "{...}" wrapped in quotes becomes the bare object
                                            // text.
                                            result = result.substring(1, result.length() - 1);
                                            try {
                                                JSONObject jObject = JSONObjectInstrumentation.init(result);

                                                if (jObject.getString("status").equalsIgnoreCase("Success")) {
                                                    counterForHits = 0;
                                                    Log.i("SOURCE123", "location service");
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    // Stores the wall-clock time of the last accepted
                                                    // send in milliseconds.
                                                    lastLocationSentAt = new Date().getTime();
                                                    editor.putLong("lastLocationSentAt", lastLocationSentAt);
                                                    editor.putString("isFirstTimeHooter", "yes");
                                                    editor.putInt("counterLocationFromServer", sharedPreferences.getInt("counterLocationFromServer", 0) + 1);
                                                    editor.commit();

                                                    try {
                                                        // Stops the alert vibration and ringtone held by
                                                        // LocationServiceTime; failures, such as those
                                                        // objects not existing, are caught and logged.
                                                        LocationServiceTime.vibratorForLocation.cancel();
                                                        LocationServiceTime.ringtone.stop();

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // An "Outside Grid" rejection only shows a toast and
                                                    // neither counts as a hit nor triggers a retry.
                                                    if (jObject.getString("Message").equalsIgnoreCase("Outside Grid")) {
                                                        Toast.makeText(getApplicationContext(), "You are outside the delivery area, please contact hub!", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        counterForHits++;

                                                        // The first three consecutive failures each refetch
                                                        // the server counter, which resends on success; the
                                                        // fourth resets counterForHits to 0 without
                                                        // refetching, so the next failure starts a new cycle
                                                        // of three.
                                                        if (counterForHits <= 3) {
                                                            fetchingLocationCounter(lat, lng);
                                                        } else {
                                                            counterForHits = 0;

                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        try {
                                            sendLocationHandler.removeCallbacksAndMessages(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String error, String reason, String details) {
                                        try {
                                            mSendLocation.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.d("tracker", "Service, credentials not submitted");
                                        try {
                                            // Logs an analytics event carrying the rider id for
                                            // each failed send.
                                            Answers.getInstance().logCustom(new CustomEvent("Location Error : " + sharedPreferences.getString("deliveryBoy_id", "")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            sendLocationHandler.removeCallbacksAndMessages(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                try {
                                    sendLocationHandler.removeCallbacksAndMessages(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static so the last-sent coordinates are shared by all instances of this class;
     * onLocationChanged compares against them to skip sending an unchanged position.
     */
    static double lastLatitude = 0.0;
    static double lastLongitude = 0.0;

    float batteryLevel = 0.0f;
    /**
     * Returns the charge as a percentage and also sets isCharging as a side effect. Passing a null
     * receiver to registerReceiver returns the sticky battery intent without registering anything.
     * For example, level 45 with scale 100 gives 45.0, and a missing extra read as -1 makes it
     * return 50.0.
     */
    private float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = 0;
        int scale = 0;

        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = registerReceiver(null, ifilter);

            int status = 0;

            if (batteryStatus != null)
                status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Counts both charging and full as charging, so a full battery still on power reports
            // "true".
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isCharging) {
            Log.d("quickly", "Charging");
        } else
            Log.d("quickly", "Not Charging");

        return level != -1 && scale != -1 ? ((float) level / (float) scale) * 100.0f : 50.0f;
    }
    /**
     * Set only on API 18 and above; on older versions it keeps its previous value.
     */
    boolean isMockLocaiton = false;

    @Override
    public void onLocationChanged(Location location) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                isMockLocaiton = location.isFromMockProvider();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isBetter = isBetterLocation(location, LocationSingleton.getInstance().getmSingletonLocation());
        try {
            if (isBetter)
                mCurrentLocation = location;
            else
                mCurrentLocation = LocationSingleton.getInstance().getmSingletonLocation();
            LocationSingleton.getInstance().setmSingletonLocation(mCurrentLocation);
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            // Preferences have no double type, so coordinates are stored as raw long bits and must
            // be read back with Double.longBitsToDouble.
            sharedEditor.putLong("locationLatitude", Double.doubleToLongBits(mCurrentLocation.getLatitude()));
            sharedEditor.putLong("locationLongitude", Double.doubleToLongBits(mCurrentLocation.getLongitude()));
            // Clearing this flag is what allows sendCurrentLocationToServer to send.
            sharedEditor.putBoolean("faultyLocation",false);
            sharedEditor.commit();
            // The broadcast carries the incoming fix even when it was rejected as worse than the
            // stored one.
            this.intent = new Intent(getPackageName() + ".LOCATION_CHANGED");
            this.intent.putExtra("Latitude", location.getLatitude());
            this.intent.putExtra("Longitude", location.getLongitude());

            // Formatted in the default locale's time style and sent as "time_stamp" with the next
            // payload.
            timeStamp = DateFormat.getTimeInstance().format(new Date());
            this.intent.putExtra("Provider", location.getProvider());
            sendBroadcast(this.intent);

            if ((lastLatitude !=mCurrentLocation.getLatitude() || lastLongitude != mCurrentLocation.getLongitude()) && ConCashR.runObject != null) {
                sendCurrentLocationToServer(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between a new fix and the current best, first by age and then by accuracy. For
     * example, a fix 3 minutes newer (180000 ms above 120000) always wins, and one 3 minutes older
     * always loses. Within the window, a more accurate fix wins. A newer but less accurate fix
     * wins only if it is from the same provider and at most 200 m worse, and a fix that is not
     * newer loses unless it is more accurate.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean better = true;
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // The accuracy difference in metres is truncated to int, so differences under 1 m count as
        // equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        }
        if (!isNewer || isLessAccurate) {
            if (!isNewer || isSignificantlyLessAccurate || !isFromSameProvider) {
                better = false;
            }
        }
        return better;
    }


    /**
     * Stores in "dataConsumed" the kilobytes of traffic since the previous call and moves the
     * baseline to the current total. For example, a baseline of 5000000 bytes and a current total
     * of 5250000 gives 250. With no stored baseline the first call reports the whole device total.
     */
    private void fetchCurrentDataUsage() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        TrafficSnapshot trafficSnapshot = new TrafficSnapshot(getApplicationContext());
        // Skips the update when either counter is unsupported on this device, leaving the earlier
        // values in place.
        if (trafficSnapshot.getTransmittedBytes() != TrafficStats.UNSUPPORTED && trafficSnapshot.getReceivedBytes() != TrafficStats.UNSUPPORTED) {
            long dataUsage = sharedPreferences.getLong("dataUsageInitial", 0);
            long currentDataUsage = trafficSnapshot.getReceivedBytes() + trafficSnapshot.getTransmittedBytes();
            // counters went backwards (e.g. after a reboot), so count from zero
            if (currentDataUsage < dataUsage) {
                editor.putLong("dataConsumed", (currentDataUsage) / 1000);
                dataUsage = currentDataUsage;
                editor.putLong("dataUsageInitial", dataUsage);
                editor.commit();
            } else {
                // Integer division by 1000 drops any remainder under 1000 bytes.
                editor.putLong("dataConsumed", (currentDataUsage - dataUsage) / 1000);
                dataUsage = currentDataUsage;
                editor.putLong("dataUsageInitial", dataUsage);
                editor.commit();
            }
        }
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
    public void onConnected(Bundle bundle) {
        try {
            startLocationUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
