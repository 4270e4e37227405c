/*
 * Starts and stops network-provider location updates delivered as a broadcast PendingIntent and
 * pushes each position into LocationProvider. startLocationUpdates also seeds LocationProvider
 * with the last known fix, stopLocationUpdates resets it to 0,0, and onReceive stores any fix
 * found in the KEY_LOCATION_CHANGED extra. Stopping builds its intent the same way as starting so
 * the PendingIntent matches and removeUpdates finds the registration.
 */
package co.s12e.one.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.logging.Logger;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.v2.AnalyticsEvents;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationUpdateReceiver extends BroadcastReceiver {

    public static void startLocationUpdates() {

        int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getContext());

        // All three checks must pass: Play services available, the app's location setting on and
        // coarse location granted; otherwise no updates are requested and the stored location is
        // left unchanged.
        if (res == ConnectionResult.SUCCESS && AppSettings.getInstance().isLocationEnabled() && hasLocationPermission()) {

            Intent intent = AnalyticsEvents.Intents.newIntent(AnalyticsEvents.Intents.action("LOCATION_UPDATED"));

            // Get the location manager
            LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);

            // Asks for at most one update every 1000 * 60 * 30 = 1,800,000 ms (30 minutes), and
            // only after moving at least 1000 metres.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60 * 30, 1000, PendingIntent.getBroadcast(App.getContext(), 0, intent, 0));

            Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                updateLocation(last.getLatitude(), last.getLongitude());
            }
        }
    }

    public static void stopLocationUpdates() {
        Intent intent = AnalyticsEvents.Intents.newIntent(AnalyticsEvents.Intents.action("LOCATION_UPDATED"));
        LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(PendingIntent.getBroadcast(App.getContext(), 0, intent, 0));
        updateLocation(0, 0);
    }

    /** Without the location permission (never asked for at run time) LocationManager would throw. */
    private static boolean hasLocationPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(App.getContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    private static void updateLocation(double lat, double lng) {
        LocationProvider.getInstance().setLocation(lat, lng);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the location extra, or with a null location in it, are ignored and
        // keep the previous position.
        if(intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            Bundle bd = intent.getExtras();
            android.location.Location loc = (android.location.Location) bd.get(LocationManager.KEY_LOCATION_CHANGED);
            if ( loc != null ) {
                Logger.getInstance().debug("location", "%s %s", loc.getLatitude(), loc.getLongitude());
                updateLocation(loc.getLatitude(), loc.getLongitude());
            }
        }
    }
    
}
