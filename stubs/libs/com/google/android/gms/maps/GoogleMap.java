// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap): a plain map keeping its
// markers and its camera (the point at the centre, the zoom level, the bounds last fitted).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2;
    LatLngBounds cameraBounds;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        view.invalidate();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once here; the real map animates the camera over time.
        moveCamera(update);
    }

    /** Bounds need a laid-out map (else IllegalStateException), to fit in it less the padding. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            if (view.getWidth() <= 2 * update.padding || view.getHeight() <= 2 * update.padding) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            cameraBounds = update.bounds;
        } else {
            cameraZoom = update.zoom;
        }
        cameraTarget = update.target;
        view.invalidate();
    }
}
