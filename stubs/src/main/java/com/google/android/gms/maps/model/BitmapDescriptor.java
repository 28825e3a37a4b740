// Stand-in for the Google Maps SDK's BitmapDescriptor (Play services can't run here): the image of a
// marker or ground overlay. It holds its own copy of the pixels, since callers may recycle the
// bitmap they made it from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
