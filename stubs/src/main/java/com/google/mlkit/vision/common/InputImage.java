// Stand-in for ML Kit's input image. ML Kit needs Google Play services' on-device models; here the
// stand-in scanner reads the image's luminance plane itself.
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    /** An image from the camera (YUV_420_888). The rotation is not kept: QR codes read in any orientation. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image);
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}
