// Stand-in for ML Kit's barcode result. ML Kit needs Google Play services' on-device models; here the
// codes are decoded with zxing.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
