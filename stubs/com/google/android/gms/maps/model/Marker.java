// Stand-in for the Google Maps marker: a position on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }
}
