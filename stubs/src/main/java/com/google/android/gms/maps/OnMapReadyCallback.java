// Stand-in for the Google Maps SDK's OnMapReadyCallback (Play services can't run here): told when a
// map fragment's GoogleMap is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
