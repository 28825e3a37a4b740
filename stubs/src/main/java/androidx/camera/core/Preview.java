// Stand-in for CameraX's preview use case. The camera is a device and this machine has none; while the
// camera is open the preview shows the stand-in camera's picture (see StandInFrames).
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    /** Where the preview is shown (a PreviewView). */
    public interface SurfaceProvider {
        /** Shows the camera picture; null clears it. */
        void showFrame(Bitmap frame);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onCameraOpened() {
        surfaceProvider.showFrame(StandInFrames.picture());
    }

    @Override
    public void onCameraClosed() {
        surfaceProvider.showFrame(null);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
