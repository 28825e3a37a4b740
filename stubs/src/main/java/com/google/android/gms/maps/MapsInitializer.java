// Stand-in for the Google Maps SDK's MapsInitializer (Play services can't run here): nothing has to be
// loaded for the stand-in map, so initialize answers 0, the SDK's code for success.
package com.google.android.gms.maps;

import android.content.Context;

import java.util.Objects;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        Objects.requireNonNull(context, "Context is null");
        return 0;
    }
}
