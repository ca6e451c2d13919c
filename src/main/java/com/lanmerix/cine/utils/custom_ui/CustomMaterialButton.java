/*
 * Adds nothing to CustomButton: both constructors pass straight through, so the regular app font
 * is set by the parent.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

public class CustomMaterialButton extends CustomButton {

    public CustomMaterialButton(Context context) {
        super(context);
    }

    public CustomMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
