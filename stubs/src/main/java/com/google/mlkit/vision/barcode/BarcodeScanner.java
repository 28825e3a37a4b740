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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner {
    BarcodeScanner() {
    }

    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance(image.getMediaImage()))));
            barcodes.add(new Barcode(result.getText()));
        } catch (ReaderException e) {
            // No readable QR code in this image.
        }
        return Tasks.forResult(barcodes);
    }

    /** The Y plane as a zxing source; its pixel stride is always 1, its rows are rowStride bytes apart. */
    private static PlanarYUVLuminanceSource luminance(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new PlanarYUVLuminanceSource(data, plane.getRowStride(), image.getHeight(), 0, 0,
                image.getWidth(), image.getHeight(), false);
    }
}
