/*
 * Checks that AttrsUtils resolves colors against the theme_dark flag in cine_preferences. The flag
 * is read on each call, so switching it changes the text color, while both contrast variants stay
 * colorPrimary and the primary contrast stays white.
 */
package com.lanmerix.cine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.lanmerix.cine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttrsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void setThemeDark(boolean dark) {
        // commit writes at once, so the next AttrsUtils call already sees the new flag.
        context.getSharedPreferences("cine_preferences", Context.MODE_PRIVATE).edit().putBoolean("theme_dark", dark).commit();
    }

    @Test
    public void colorsResolveAgainstTheStoredTheme() {
        setThemeDark(true);
        int darkText = AttrsUtils.getColorAttr(context, R.attr.textColor);
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary), AttrsUtils.getContrastColor(context, true));
        setThemeDark(false);
        assertNotEquals(darkText, AttrsUtils.getColorAttr(context, R.attr.textColor));
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary), AttrsUtils.getContrastColor(context, false));
        assertEquals(Color.WHITE, AttrsUtils.getContrastColorPrimary(context));
    }
}
