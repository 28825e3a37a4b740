// Stand-in for the Google Maps SDK's LatLngBounds (Play services can't run here): a rectangle given
// by its southwest and northeast corners. As in the real class, a southwest corner north of the
// northeast one is refused with IllegalArgumentException.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
