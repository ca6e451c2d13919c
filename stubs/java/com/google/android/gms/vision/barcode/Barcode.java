// Stand-in for Play services vision's Barcode (the real library needs Play services).
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
