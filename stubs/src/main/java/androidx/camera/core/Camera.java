// Stand-in for CameraX's camera. The camera is a device and this machine has none; this one opens and
// closes the use cases bound to it, and its picture comes from StandInFrames.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class Camera {
    private final List<UseCase> useCases = new ArrayList<>();
    private boolean open;

    /** Adds use cases; they start at once when the camera is already open. */
    public void addUseCases(UseCase... more) {
        for (UseCase useCase : more) {
            if (!useCases.contains(useCase)) {
                useCases.add(useCase);
                if (open) {
                    useCase.onCameraOpened();
                }
            }
        }
    }

    public void open() {
        if (!open) {
            open = true;
            for (UseCase useCase : useCases) {
                useCase.onCameraOpened();
            }
        }
    }

    public void close() {
        if (open) {
            open = false;
            for (UseCase useCase : useCases) {
                useCase.onCameraClosed();
            }
        }
    }
}
