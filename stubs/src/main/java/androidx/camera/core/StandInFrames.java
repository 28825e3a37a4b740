// The stand-in camera's picture. The camera is a device and this machine has none; what it "sees" is
// the image file named by the system property camera.standin.image (no property or an unreadable
// file: no picture, so no frames).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

final class StandInFrames {
    /** The picture in front of the camera, or null when there is none. */
    static Bitmap picture() {
        String path = System.getProperty("camera.standin.image");
        if (path == null) {
            return null;
        }
        // A stream of our own: decodeFile's own close path needs reflection that a plain JVM may refuse.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** A new frame of the picture, or null when there is none. */
    static Image frame() {
        Bitmap picture = picture();
        return picture == null ? null : new FrameImage(picture);
    }

    /** A YUV_420_888 frame that carries only its Y (luminance) plane, the one the app's scanner reads. */
    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        FrameImage(Bitmap picture) {
            width = picture.getWidth();
            height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] luma = new byte[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // BT.601 luma
                luma[i] = (byte) ((77 * Color.red(p) + 150 * Color.green(p) + 29 * Color.blue(p)) >> 8);
            }
            planes = new Plane[] {new LumaPlane(ByteBuffer.wrap(luma), width)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            // Nothing to release: the frame is plain memory.
        }
    }

    private static final class LumaPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        LumaPlane(ByteBuffer buffer, int rowStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
