/*
 * Applies one fixed typeface to the spanned range of styled text.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** A span that draws its text in the given typeface. */
public class FontSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    /**
     * Setting the typeface for measuring as well keeps the laid-out widths equal to the glyphs
     * that are drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
