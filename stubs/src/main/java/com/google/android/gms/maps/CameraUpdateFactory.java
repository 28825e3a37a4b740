// Stand-in for the Google Maps SDK's CameraUpdateFactory (Play services can't run here): the camera
// moves the app uses — to a whole position, to a new target keeping the zoom, to a new zoom keeping
// the target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(current -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(current -> CameraPosition.fromLatLngZoom(latLng, current.zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(current -> CameraPosition.fromLatLngZoom(current.target, zoom));
    }
}
