// Stand-in for CameraX's analysis frame. The camera is a device and this machine has none; frames come
// from the stand-in camera (see StandInFrames).
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    /** Hands the frame back; the next frame comes only after this. */
    @Override
    void close();
}
