// Stand-in for CameraX's use case base class. The camera is a device and this machine has none; a use
// case here is told when the stand-in camera opens and closes.
package androidx.camera.core;

public abstract class UseCase {
    /** The camera this use case is bound to started (its lifecycle reached STARTED). */
    public void onCameraOpened() {
    }

    /** The camera stopped, or this use case was unbound. */
    public void onCameraClosed() {
    }
}
