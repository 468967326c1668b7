/*
 * Captures once, at construction, the TrafficStats received and transmitted byte totals for the
 * installed package com.nordavex.runner; the getters return those values, which stay null if that
 * package isn't installed.
 */
package com.nordavex.datausage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import java.util.List;

public class TrafficSnapshot{
    Long receivedBytes;
    Long transmittedBytes;

    public Long getReceivedBytes() {
        return receivedBytes;
    }

     public Long getTransmittedBytes() {
        return transmittedBytes;
    }

    public TrafficSnapshot(final Context ctxt) {
        List<ApplicationInfo> packages=ctxt.getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo app:packages) {
            if(app.packageName.equalsIgnoreCase("com.nordavex.runner")) {
                // TrafficStats counts since device boot and returns -1 where per-UID stats are
                // unsupported.
                receivedBytes=TrafficStats.getUidRxBytes(app.uid);
                transmittedBytes=TrafficStats.getUidTxBytes(app.uid);
            }
        }
    }

}
