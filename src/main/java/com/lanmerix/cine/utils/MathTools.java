/*
 * Formats amounts with two or with no decimals, using Locale.US so the decimal separator is always
 * a dot.
 */
package com.lanmerix.cine.utils;

import java.util.Locale;

public class MathTools {

    public static String format2f(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String format0f(double value) {
        return String.format(Locale.US, "%.0f", value);
    }
}
