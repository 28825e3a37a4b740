// Stand-in for the Google Maps SDK's MapsInitializer (Play services can't run here): nothing has to be
// loaded for the stand-in map, so initialize answers 0, the SDK's code for success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
