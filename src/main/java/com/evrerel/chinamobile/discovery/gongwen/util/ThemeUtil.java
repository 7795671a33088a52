/*
 * Converts dp to whole pixels with rounding: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
 */
package com.evrerel.chinamobile.discovery.gongwen.util;

import android.content.Context;

public class ThemeUtil {

    /** dp 转像素 */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
