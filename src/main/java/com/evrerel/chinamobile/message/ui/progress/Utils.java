/*
 * Converts dp to pixels by multiplying by the display density; for example, 10 dp at density 3
 * gives 30 px.
 */
package com.evrerel.chinamobile.message.ui.progress;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class Utils {

	/** dp 换算为像素 */
	public static float dp2px(Resources resources, float dp) {
		return dp * resources.getDisplayMetrics().density;
	}
}
