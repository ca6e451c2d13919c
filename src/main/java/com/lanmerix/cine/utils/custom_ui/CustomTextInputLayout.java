/*
 * A Material text input container that gives its own texts, such as the floating hint, the app's
 * regular font, whether it is built in code or inflated from a layout.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context) {
        super(context);
        setTypeface(CustomFont.get(context, false));
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFont.get(context, false));
    }
}
