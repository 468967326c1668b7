/*
 * Sends two fixed heartbeat broadcast actions from the stored context each time broadcastIntents
 * is called. The context is the only state.
 */
package com.nordavex.runner;

import android.content.Context;
import android.content.Intent;

public class GcmKeepAlive {

    Context mContext;

    public GcmKeepAlive(Context context) {
        mContext = context;
    }

    // heartbeats that keep the GCM connection alive
    public void broadcastIntents() {
        mContext.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        mContext.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
    }
}
