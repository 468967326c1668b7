// Stand-in for Play services' FusedLocationProviderApi: hands on to android.location.LocationManager, on the
// GPS provider for PRIORITY_HIGH_ACCURACY and always on the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        Location gps = manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null || (network != null && network.getTime() > gps.getTime())) {
            return network;
        }
        return gps;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);
        LocationManager locationManager = manager(client);
        // Only interval and smallestDisplacement reach LocationManager, and fastestInterval and
        // maxWaitTime are ignored, whereas Play services honours both.
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                    request.smallestDisplacement, forwarder, Looper.getMainLooper());
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval,
                request.smallestDisplacement, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
    }

    private LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
