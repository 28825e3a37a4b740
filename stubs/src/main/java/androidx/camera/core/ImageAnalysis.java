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
        synchronized (this) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
        scheduleFrame();
    }

    @Override
    void onCameraOpened() {
        synchronized (this) {
            cameraOpen = true;
        }
        scheduleFrame();
    }

    @Override
    void onCameraClosed() {
        synchronized (this) {
            cameraOpen = false;
        }
        mainHandler.removeCallbacks(nextFrame);
    }

    private void scheduleFrame() {
        synchronized (this) {
            if (!cameraOpen || frameOut || analyzer == null) {
                return;
            }
        }
        mainHandler.removeCallbacks(nextFrame);
        mainHandler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
    }

    private void deliverFrame() {
        Executor frameExecutor;
        Analyzer frameAnalyzer;
        synchronized (this) {
            if (!cameraOpen || frameOut || analyzer == null) {
                return;
            }
            frameExecutor = executor;
            frameAnalyzer = analyzer;
            frameOut = true;
        }
        Image image = StandInFrames.frame();
        if (image == null) {
            // Nothing in front of the camera: no frames.
            synchronized (this) {
                frameOut = false;
            }
            return;
        }
        FrameProxy proxy = new FrameProxy(image);
        frameExecutor.execute(() -> frameAnalyzer.analyze(proxy));
    }

    private void frameClosed() {
        synchronized (this) {
            frameOut = false;
        }
        scheduleFrame();
    }

    private final class FrameProxy implements ImageProxy {
        private final Image image;
        private boolean closed;

        FrameProxy(Image image) {
            this.image = image;
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> 0;
        }

        @Override
        public void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            image.close();
            frameClosed();
        }
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
