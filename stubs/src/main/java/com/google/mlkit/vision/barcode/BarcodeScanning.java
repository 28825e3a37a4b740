// Stand-in for ML Kit's barcode scanning entry point. ML Kit needs Google Play services' on-device
// models; the stand-in scanner decodes QR codes with zxing.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner();
    }
}
