// Stand-in for ML Kit's scanner options. ML Kit needs Google Play services' on-device models; the
// zxing-based stand-in scanner reads QR codes only, the one format the app asks for, so the options
// hold nothing.
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    private BarcodeScannerOptions() {
    }

    public static class Builder {
        public Builder setBarcodeFormats(int format) {
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions();
        }
    }
}
