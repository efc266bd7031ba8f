/*
 * Scales dp by the display density and rounds: at density 2.75, 10 dp gives 27.5 and so 28 px.
 */
package com.mirafen.angel.util;

import android.content.Context;

public class DimensionUtil {

    /**
     * Converts dp to whole pixels for the screen's density, rounding to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
