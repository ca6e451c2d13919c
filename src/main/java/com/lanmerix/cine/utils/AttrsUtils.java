/*
 * Resolves colour attributes from the light or dark app style, as selected by the theme flag in
 * ApplicationData, and derives readable foreground colours from them. A colour is chosen either by
 * its contrast ratio against the background or by the perceived brightness of the primary colour.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

@SuppressWarnings({"UnusedDeclaration", "UnnecessaryLocalVariable", "unused"})

public class AttrsUtils {

    // Reads the attribute from DarkTheme or LightTheme explicitly, whatever theme the context is
    // using, and returns 0 (transparent) when that style does not define it.
    public static int getColorAttr(Context context, int idAttributes) {
        TypedArray arr;
        int[] attrs = new int[]{idAttributes};
        if (ApplicationData.getThemeDark(context)) {
            arr = context.obtainStyledAttributes(R.style.DarkTheme, attrs);
        } else {
            arr = context.obtainStyledAttributes(R.style.LightTheme, attrs);
        }
        return arr.getColor(0, 0);
    }

    // Uses the primary colour when its contrast ratio against the theme background is above 1.5,
    // and the accent colour otherwise; a primary identical to the background gives ratio 1, so
    // accent is used. If resolving the attribute inside the try throws
    // UnsupportedOperationException, the accent colour resource is returned instead.
    public static int getContrastColor(Context context, boolean isNight) {
        double contrast = ColorUtils.calculateContrast(getColorAttr(context, R.attr.colorPrimary),
                isNight ? ContextCompat.getColor(context, R.color.colorBackgroundNight) :
                        ContextCompat.getColor(context, R.color.colorBackground));
        try{
            if (contrast > 1.5) {
                return (getColorAttr(context, R.attr.colorPrimary));
            } else {
                return (getColorAttr(context, R.attr.colorAccent));
            }
        } catch (UnsupportedOperationException ex){
            return (ContextCompat.getColor(context, R.color.colorAccent));
        }


    }

    public static int getContrastColorPrimary(Context context) {
        int primaryColor = getColorAttr(context, R.attr.colorPrimary);
        // Weighted luma from 0 to 1, inverted: pure red gives 1 - 0.299 = 0.701, so WHITE is
        // returned, while white gives 0, so BLACK is returned.
        double darkness = 1 - (0.299 * Color.red(primaryColor) + 0.587 * Color.green(primaryColor) + 0.114 * Color.blue(primaryColor)) / 255;
        if (darkness < 0.3) {
            return (Color.BLACK);   // It's a light color
        } else {
            return (Color.WHITE);
        }
    }
}
