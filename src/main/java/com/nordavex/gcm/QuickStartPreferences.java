/*
 * Two public string constants, both holding the identical value sentTokenToServer.
 */
package com.nordavex.gcm;

public class QuickStartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "sentTokenToServer";
}
