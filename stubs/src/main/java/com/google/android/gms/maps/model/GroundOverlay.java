// Stand-in for the Google Maps SDK's GroundOverlay (Play services can't run here): an image laid on
// the map. It keeps the options' values from the moment it was added (the options object may be
// reused) and takes itself off its map's list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> map;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float zIndex;
    private final boolean visible;

    /** Made by GoogleMap.addGroundOverlay; {@code map} is the map's list of overlays. */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> map) {
        this.map = map;
        this.image = options.getImage();
        this.bounds = options.getBounds();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public void remove() {
        map.remove(this);
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
