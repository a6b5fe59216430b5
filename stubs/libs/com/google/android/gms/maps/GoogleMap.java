// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap): a plain map keeping its
// markers and its camera (the point at the centre and the bounds it shows).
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
    LatLngBounds cameraBounds;
    float cameraZoom;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        view.invalidate();
        return marker;
    }

    /** Moves the camera; bounds need a laid-out map (else IllegalStateException), to fit in it less the padding. */
    public void animateCamera(CameraUpdate update) {
        if (view.getWidth() <= 2 * update.padding || view.getHeight() <= 2 * update.padding) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        cameraBounds = update.bounds;
        cameraTarget = update.bounds.getCenter();
        view.invalidate();
    }

    /** Moves the camera at once to a point and zoom level. */
    public void moveCamera(CameraUpdate update) {
        cameraBounds = null;
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        view.invalidate();
    }
}
