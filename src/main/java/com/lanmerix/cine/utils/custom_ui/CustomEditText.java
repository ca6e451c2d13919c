/*
 * A Material text input field that sets the app's regular font from the shared CustomFont cache in
 * both constructors, the one used from code and the one used by layout inflation.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class CustomEditText extends TextInputEditText {

    public CustomEditText(Context context) {
        super(context);
        setTypeface(CustomFont.get(context, false));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFont.get(context, false));
    }
}
