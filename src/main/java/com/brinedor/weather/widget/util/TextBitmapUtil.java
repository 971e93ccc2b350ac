/*
 * Renders a string to an ARGB_8888 bitmap sized from the paint's measured width and font metrics.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextBitmapUtil {

    /**
     * Draws the text on a transparent bitmap just large enough for it.
     */
    public static Bitmap createBitmap(Context context, String text, Typeface typeface, int sizePx,
            int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(sizePx);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Both sizes are at least 1 because Bitmap.createBitmap rejects zero; empty text gives a
        // bitmap 1 pixel wide.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing the baseline at -top puts the font's top at row 0. With top -30 and bottom 8,
        // the bitmap is 38 pixels high and the baseline sits at 30.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
