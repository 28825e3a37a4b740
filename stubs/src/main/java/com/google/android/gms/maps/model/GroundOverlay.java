// Stand-in for the Google Maps SDK's GroundOverlay (Play services can't run here): an image laid on
// the map. It takes itself off its map's list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> map;

    /** Made by GoogleMap.addGroundOverlay; {@code map} is the map's list of overlays. */
    public GroundOverlay(List<GroundOverlay> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
