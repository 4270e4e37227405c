package co.s12e.one.v2.features.MFS.LocationTargeting;

import android.app.Activity;

/**
 * The map outside China, where Google Play services are there: Google's map view.
 */
public class GoogleMapController extends MapController {

    public GoogleMapController(Activity activity, int containerId, MapCallback callback) {
        super(activity, containerId, callback);
    }
}
