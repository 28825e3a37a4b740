// Stand-in for ML Kit's barcode scanner. ML Kit needs Google Play services' on-device models; this one
// decodes QR codes from the image's luminance (Y) plane with zxing.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner implements Closeable {
    private final int formats;
    private boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.formats = options.getFormats();
    }

    public Task<List<Barcode>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("The scanner is closed"));
        }
        List<Barcode> barcodes = new ArrayList<>();
        if (formats == Barcode.FORMAT_ALL_FORMATS || (formats & Barcode.FORMAT_QR_CODE) != 0) {
            try {
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance(image))));
                barcodes.add(new Barcode(Barcode.FORMAT_QR_CODE, result.getText()));
            } catch (ReaderException e) {
                // No readable QR code in this image.
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(barcodes);
    }

    /** The Y plane as a zxing source, honoring the plane's row and pixel strides. */
    private static PlanarYUVLuminanceSource luminance(InputImage image) {
        Image.Plane plane = image.getMediaImage().getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        ByteBuffer buffer = plane.getBuffer().duplicate();
        buffer.rewind();
        if (pixelStride == 1) {
            // The last row may stop at the image width instead of the full row stride.
            byte[] data = new byte[rowStride * height];
            buffer.get(data, 0, Math.min(buffer.remaining(), data.length));
            return new PlanarYUVLuminanceSource(data, rowStride, height, 0, 0, width, height, false);
        }
        byte[] data = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    @Override
    public void close() {
        closed = true;
    }
}
