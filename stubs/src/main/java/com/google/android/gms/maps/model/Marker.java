// Stand-in for the Google Maps SDK's Marker (Play services can't run here): a pin on the map that can
// be moved, hidden and shown, and that takes itself off its map's list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final BitmapDescriptor icon;
    private final float zIndex;
    private final String title;
    private final String snippet;
    private LatLng position;
    private boolean visible = true;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; {@code map} is the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }

    public boolean isVisible() {
        return visible;
    }

    /** As on a real map, a marker with neither title nor snippet has no info window to show. */
    public void showInfoWindow() {
        infoWindowShown = visible && (title != null || snippet != null);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        map.remove(this);
    }
}
