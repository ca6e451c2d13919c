package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/** A button in the app's font; CustomMaterialButton extends it, so a layout's button can be read as either. */
public class CustomButton extends MaterialButton {

    public CustomButton(Context context) {
        super(context);
        // The font is set after super, so it replaces any typeface that the theme or the XML
        // attributes applied.
        setTypeface(CustomFont.get(context, false));
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFont.get(context, false));
    }
}
