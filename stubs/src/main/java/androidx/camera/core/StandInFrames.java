// The stand-in camera's picture. The camera is a device and this machine has none; what it "sees" is
// the image file named by the system property camera.standin.image (no property or an unreadable
// file: no picture, so no frames).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

final class StandInFrames {
    static final String PROPERTY = "camera.standin.image";

    private static String loadedKey;
    private static Bitmap picture;
    private static byte[] luma;
    private static int rowStride;

    private StandInFrames() {
    }

    /** The picture in front of the camera, or null when there is none. */
    static synchronized Bitmap picture() {
        String path = System.getProperty(PROPERTY);
        File file = path == null ? null : new File(path);
        if (file == null || !file.canRead()) {
            loadedKey = null;
            picture = null;
            return null;
        }
        String key = file.getAbsolutePath() + "|" + file.lastModified() + "|" + file.length();
        if (!key.equals(loadedKey)) {
            loadedKey = key;
            picture = decode(file);
            luma = picture == null ? null : toLuma(picture);
        }
        return picture;
    }

    private static Bitmap decode(File file) {
        // A stream of our own: decodeFile's own close path needs reflection that a plain JVM may refuse.
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** A new YUV_420_888 frame of the picture, or null when there is none. */
    static synchronized Image frame() {
        Bitmap bitmap = picture();
        if (bitmap == null) {
            return null;
        }
        return new FrameImage(bitmap.getWidth(), bitmap.getHeight(), luma, rowStride);
    }

    /** Grey level of every pixel (BT.601 luma, transparency shown over white), rows padded to 16 bytes. */
    private static byte[] toLuma(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        rowStride = (width + 15) / 16 * 16;
        byte[] y = new byte[rowStride * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[row * width + col];
                int grey = (77 * Color.red(p) + 150 * Color.green(p) + 29 * Color.blue(p)) >> 8;
                int alpha = Color.alpha(p);
                y[row * rowStride + col] = (byte) ((grey * alpha + 255 * (255 - alpha)) / 255);
            }
        }
        return y;
    }

    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = SystemClock.elapsedRealtimeNanos();
        private final Plane[] planes;

        FrameImage(int width, int height, byte[] luma, int lumaRowStride) {
            this.width = width;
            this.height = height;
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            byte[] chroma = new byte[chromaWidth * chromaHeight];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {
                    new FramePlane(ByteBuffer.wrap(luma).asReadOnlyBuffer(), lumaRowStride),
                    new FramePlane(ByteBuffer.wrap(chroma).asReadOnlyBuffer(), chromaWidth),
                    new FramePlane(ByteBuffer.wrap(chroma).asReadOnlyBuffer(), chromaWidth)
            };
            mIsImageValid = true;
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
            return timestamp;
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
            throwISEIfImageIsInvalid();
            return planes.clone();
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        FramePlane(ByteBuffer buffer, int rowStride) {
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
