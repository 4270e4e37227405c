// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (Play
// services can't be had): only the status code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
