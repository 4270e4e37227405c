// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the
// app only asks whether Play services are there before it uses the platform's LocationManager,
// which works without them, so they count as there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
