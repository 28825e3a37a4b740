// Stand-in for CameraX's camera selector. The camera is a device and this machine has none; the
// stand-in camera (see ProcessCameraProvider) is the only one, facing back.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
