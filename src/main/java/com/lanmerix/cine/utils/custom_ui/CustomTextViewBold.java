/*
 * Works like the regular custom text view but uses the bold asset font, set in both the code
 * constructor and the layout-inflation constructor.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextViewBold extends AppCompatTextView {

    public CustomTextViewBold(Context context) {
        super(context);
        setTypeface(CustomFont.get(context, true));
    }

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFont.get(context, true));
    }
}
