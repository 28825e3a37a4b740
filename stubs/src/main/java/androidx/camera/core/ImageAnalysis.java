// Stand-in for CameraX's analysis use case. The camera is a device and this machine has none; while the
// camera is open this hands the stand-in camera's picture (see StandInFrames) to the analyzer as a
// frame about every 100 ms, each one only after the previous frame was closed.
package androidx.camera.core;

import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    private static final long FRAME_INTERVAL_MS = 100;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::deliverFrame;
    private Executor executor;
    private Analyzer analyzer;
    private boolean cameraOpen;
    private boolean frameOut;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onCameraOpened() {
        cameraOpen = true;
        if (!frameOut) {
            mainHandler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
        }
    }

    @Override
    public void onCameraClosed() {
        cameraOpen = false;
        mainHandler.removeCallbacks(nextFrame);
    }

    private void deliverFrame() {
        Image image = StandInFrames.frame();
        if (image == null) {
            // Nothing in front of the camera: no frames.
            return;
        }
        frameOut = true;
        ImageProxy proxy = new ImageProxy(image, this::frameClosed);
        executor.execute(() -> analyzer.analyze(proxy));
    }

    private void frameClosed() {
        frameOut = false;
        if (cameraOpen) {
            mainHandler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
        }
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
