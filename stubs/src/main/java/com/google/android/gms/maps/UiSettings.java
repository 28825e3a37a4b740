// Stand-in for the Google Maps SDK's UiSettings (Play services can't run here): the map's on-screen
// controls; only the compass switch is used (on by default, as on a real map).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
