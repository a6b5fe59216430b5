// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker on a map, gone
// from it once removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** A marker placed in markers, the list of its map. */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        markers.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        markers.remove(this);
    }
}
