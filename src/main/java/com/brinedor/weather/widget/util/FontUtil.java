/*
 * Gives the light sans-serif system typeface used to draw temperature text.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class FontUtil {

    /** The widget's temperature face, one that Android has. */
    public static Typeface getTypeface() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
