package co.s12e.one.v2.features.MFS.LocationTargeting;

import android.app.Activity;

/**
 * The map in China, or where Google Play services are missing (Baidu's map in the product; the
 * same map view stand-in here).
 */
public class BaiduMapController extends MapController {

    public BaiduMapController(Activity activity, int containerId, MapCallback callback) {
        super(activity, containerId, callback);
    }
}
