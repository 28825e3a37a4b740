// Stand-in for the Google Maps SDK's PolylineOptions (Play services can't run here): width and colour
// of a line (defaults as in the real SDK: 10 px, black).
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    private float width = 10f;
    private int color = 0xff000000;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
