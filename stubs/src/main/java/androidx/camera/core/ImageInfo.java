// Stand-in for CameraX's frame metadata. The camera is a device and this machine has none.
package androidx.camera.core;

public interface ImageInfo {
    /** Degrees to turn the frame clockwise so that it is upright. */
    int getRotationDegrees();
}
