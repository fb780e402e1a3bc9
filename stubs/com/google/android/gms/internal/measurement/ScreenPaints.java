// Stand-in for a class of the Google measurement library: the paints the screenshot code draws with.
package com.google.android.gms.internal.measurement;

import android.graphics.Color;
import android.graphics.Paint;

public final class ScreenPaints {
    public static Paint clearPaint;
    public static Paint keyboardPaint;
    public static Paint keyboardTextPaint;
    private static Paint mask;

    /** The cached paint that fills masked areas. */
    public static Paint maskPaint() {
        if (mask == null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            mask = paint;
        }
        return mask;
    }
}
