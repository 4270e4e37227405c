package co.s12e.one.v2.features.MFS.LocationTargeting;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The map of LocationTargetingActivity, put into its container: a place search moves the map to
 * the place found (onLocationFound with the bounds shown, or null), and when the map comes to rest
 * after the user moved it the callback hears the address of its centre with the bounds shown
 * (onLocationUpdated). Places and addresses come from the platform's Geocoder, off the main thread.
 */
public abstract class MapController {

    public interface MapCallback {
        void onLocationUpdated(String address, LatLngBounds bounds);

        void onLocationFound(LatLngBounds bounds);

        void onLocationCleared();
    }

    public interface MapScaleListener {
        void onMapScale(float mapScale);
    }

    /** Half the height and width, in degrees, of the map shown around a place found. */
    private static final double PLACE_SPAN = 0.05;

    protected final Activity activity;
    protected final MapView map;
    private final MapCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean moving;

    protected MapController(Activity activity, int containerId, MapCallback callback) {
        this.activity = activity;
        this.callback = callback;
        map = new MapView(activity);
        ((ViewGroup) activity.findViewById(containerId)).addView(map,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        map.setOnCameraIdleListener(new MapView.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (!moving) {
                    onMapMoved(map.getVisibleBounds());
                }
            }
        });
    }

    public void search(final String query) {
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                final List<Address> found = geocode(query);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found.isEmpty() || !found.get(0).hasLatitude()) {
                            callback.onLocationFound(null);
                            return;
                        }
                        Address place = found.get(0);
                        moving = true;
                        map.moveCamera(new LatLngBounds(new LatLng(place.getLatitude() - PLACE_SPAN, place.getLongitude() - PLACE_SPAN),
                                new LatLng(place.getLatitude() + PLACE_SPAN, place.getLongitude() + PLACE_SPAN)));
                        moving = false;
                        callback.onLocationFound(map.getVisibleBounds());
                    }
                });
            }
        });
    }

    public void requestMapScale(MapScaleListener listener) {
        listener.onMapScale(map.getZoom());
    }

    private void onMapMoved(final LatLngBounds bounds) {
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                final String address = addressOf(bounds.getCenter());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationUpdated(address, bounds);
                    }
                });
            }
        });
    }

    private List<Address> geocode(String query) {
        try {
            List<Address> found = new Geocoder(activity, Locale.getDefault()).getFromLocationName(query, 1);
            return found != null ? found : Collections.<Address>emptyList();
        } catch (Exception e) {
            Logger.getInstance().warn("MapController", "place search failed: %s", e.getMessage());
            return Collections.emptyList();
        }
    }

    /** The name of the place at the point, or its coordinates when none is known. */
    private String addressOf(LatLng point) {
        try {
            List<Address> found = new Geocoder(activity, Locale.getDefault()).getFromLocation(point.latitude, point.longitude, 1);
            if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                return found.get(0).getLocality();
            }
        } catch (Exception e) {
            Logger.getInstance().warn("MapController", "address lookup failed: %s", e.getMessage());
        }
        return String.format(Locale.US, "%.4f, %.4f", point.latitude, point.longitude);
    }
}
