// Stand-in for the Google Maps SDK's Marker (Play services can't run here): a pin on the map that can
// be moved, hidden and shown, and that takes itself off its map's list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String title;
    private LatLng position;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker; {@code map} is the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Nothing is drawn here, so there is no info window to open. */
    public void showInfoWindow() {
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        map.remove(this);
    }
}
