// Stand-in for Play services' fused LocationListener: receives the locations asked for with a LocationRequest.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
