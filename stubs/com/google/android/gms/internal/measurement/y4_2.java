// Stand-in for y4_2 of the Google measurement library: the paints the screenshot code draws with.
package com.google.android.gms.internal.measurement;

import android.graphics.Color;
import android.graphics.Paint;

public final class y4_2 {
    public static Paint b;
    public static Paint d;
    public static Paint e;
    private static Paint mask;

    /** The cached paint that fills masked areas. */
    public static Paint a() {
        if (mask == null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            mask = paint;
        }
        return mask;
    }
}
