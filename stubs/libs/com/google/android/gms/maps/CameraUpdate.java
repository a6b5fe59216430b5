// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate): a move of the camera to
// show given bounds with a padding in pixels, or a point at a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;
    LatLng target;
    float zoom;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraUpdate(LatLng target, float zoom) {
        this((LatLngBounds) null, 0);
        this.target = target;
        this.zoom = zoom;
    }
}
