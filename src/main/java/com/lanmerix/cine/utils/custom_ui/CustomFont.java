/*
 * Loads each of the app's two asset fonts on first request and keeps it in a static field, so all
 * custom widgets share one Typeface per weight.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;

/** The app's fonts, read once from the assets. */
class CustomFont {

    static final String REGULAR = "Product Sans Regular.ttf";
    static final String BOLD = "Product Sans Bold.ttf";

    private static Typeface regular;
    private static Typeface bold;

    /**
     * After a weight's first load, the context goes unused.
     */
    static Typeface get(Context context, boolean isBold) {
        if (isBold) {
            if (bold == null)
                bold = Typeface.createFromAsset(context.getAssets(), BOLD);
            return bold;
        }
        if (regular == null)
            regular = Typeface.createFromAsset(context.getAssets(), REGULAR);
        return regular;
    }
}
