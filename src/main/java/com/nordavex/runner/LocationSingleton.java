/*
 * Holds two Location values in one process-wide shared instance, so code that stores a location
 * and code that later reads it meet at the same object; both start null until set.
 */
package com.nordavex.runner;

import android.location.Location;

public class LocationSingleton{
    private static LocationSingleton locationSingleton;

    Location mSingletonLocation;
    Location locationOrderUpdate;

    public Location getmSingletonLocation() {
        return mSingletonLocation;
    }

    public void setmSingletonLocation(Location mSingletonLocation) {
        this.mSingletonLocation = mSingletonLocation;
    }

    /**
     * Creates the instance on the first call only; every later call returns that same object.
     */
    public static LocationSingleton getInstance() {
        if(locationSingleton == null) {
            locationSingleton = new LocationSingleton();
            return locationSingleton;
        }else {
            return locationSingleton;
        }
    }

    public Location getLocationOrderUpdate() {
        return locationOrderUpdate;
    }

    public void setLocationOrderUpdate(Location locationOrderUpdate) {
        this.locationOrderUpdate = locationOrderUpdate;
    }
}
