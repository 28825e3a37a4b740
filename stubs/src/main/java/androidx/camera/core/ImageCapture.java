// Stand-in for CameraX's still-capture use case. The camera is a device and this machine has none; the
// app binds this use case but takes no pictures.
package androidx.camera.core;

public final class ImageCapture extends UseCase {
    private ImageCapture() {
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
