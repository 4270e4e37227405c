// Stand-in for the Google Maps SDK's map view (com.google.android.gms.maps.MapView with its
// GoogleMap camera), which can't be had: a plain view that holds the camera's visible bounds. The
// camera moves to given bounds (the user's pan and zoom, or the app's own move), the visible bounds
// are read back, and a listener hears when the camera comes to rest.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapView extends FrameLayout {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private LatLngBounds bounds = new LatLngBounds(new LatLng(-85.0, -180.0), new LatLng(85.0, 179.999999));
    private OnCameraIdleListener listener;

    public MapView(Context context) {
        super(context);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.listener = listener;
    }

    /** Moves the camera so that it shows exactly these bounds, then tells the listener. */
    public void moveCamera(LatLngBounds bounds) {
        this.bounds = bounds;
        if (listener != null) {
            listener.onCameraIdle();
        }
    }

    public LatLngBounds getVisibleBounds() {
        return bounds;
    }

    /** The camera's zoom level: 0 shows the whole world's width, each level halves it. */
    public float getZoom() {
        double span = bounds.northeast.longitude - bounds.southwest.longitude;
        if (span <= 0) {
            span += 360.0;
        }
        return (float) (Math.log(360.0 / span) / Math.log(2.0));
    }
}
