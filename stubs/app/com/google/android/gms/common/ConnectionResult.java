// Stand-in for Play services' ConnectionResult: the outcome of connecting to Play services.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
