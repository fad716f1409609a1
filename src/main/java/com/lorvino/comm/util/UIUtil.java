/*
 * Converts dp to pixels and reads the screen size in pixels from the context's display metrics.
 */
package com.lorvino.comm.util;

import android.content.Context;

public class UIUtil {

    public static int toPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 20 dp at density
        // 2.0 gives 40.5, which becomes 40.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
