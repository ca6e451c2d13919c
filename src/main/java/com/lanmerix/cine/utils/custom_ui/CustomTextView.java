/*
 * A compat text view that applies the app's regular font from the shared cache in both its code
 * constructor and its layout-inflation constructor.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        setTypeface(CustomFont.get(context, false));
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFont.get(context, false));
    }
}
