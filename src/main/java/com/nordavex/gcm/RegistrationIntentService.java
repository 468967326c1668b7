/*
 * Requests an InstanceID token in the background and keeps it in a static field. It records
 * success or failure as a boolean in the default shared preferences, then sends a local
 * REGISTRATION_COMPLETE broadcast so listeners can read both.
 */
package com.nordavex.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

// Gets this install's GCM token; Login sends it to the server as device_id.
public class RegistrationIntentService extends IntentService {

    /**
     * Stays null until a request succeeds. A failed request throws before this assignment, so any
     * earlier token is kept.
     */
    public static String gcm_device_id;

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken does network work; IntentService runs onHandleIntent on a worker thread,
            // not the main thread.
            gcm_device_id = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            sharedPreferences.edit().putBoolean(QuickStartPreferences.SENT_TOKEN_TO_SERVER, true).commit();
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().putBoolean(QuickStartPreferences.SENT_TOKEN_TO_SERVER, false).commit();
        }
        // Sent after either branch, so a waiting listener is released on failure as well and must
        // check the stored flag.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickStartPreferences.REGISTRATION_COMPLETE));
    }
}
