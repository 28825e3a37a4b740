// Stand-in for CameraX's analysis frame. The camera is a device and this machine has none; frames come
// from the stand-in camera (see StandInFrames).
package androidx.camera.core;

import android.media.Image;

public final class ImageProxy {
    private final Image image;
    private final Runnable onClose;

    ImageProxy(Image image, Runnable onClose) {
        this.image = image;
        this.onClose = onClose;
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        // The stand-in camera's frames are already upright.
        return () -> 0;
    }

    /** Hands the frame back; the next frame comes only after this. */
    public void close() {
        onClose.run();
    }
}
