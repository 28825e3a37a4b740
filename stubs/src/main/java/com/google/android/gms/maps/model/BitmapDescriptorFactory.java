// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (Play services can't run here): makes a
// BitmapDescriptor from a Bitmap, copying the pixels as the real SDK does, so the caller may recycle
// its bitmap right away.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(image.copy(config, false));
    }
}
