/*
 * Converts dp and sp to pixels, and reports the screen size in pixels or dp, all from the
 * context's display metrics.
 */
package com.gartetor.util;

import android.content.Context;

public class DisplayUtil {

	public static int getScreenWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 5 dp at density
		// 1.5 gives 7.5 + 0.5, so 8 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// scaledDensity includes the user's font-size setting.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidthInDp(Context context) {
		// Truncated: 1080 px at density 2.75 is 392.7, so 392 dp.
		return (int) (getScreenWidthInPx(context) / getDensity(context));
	}

	public static int getScreenHeightInDp(Context context) {
		return (int) (getScreenHeightInPx(context) / getDensity(context));
	}
}
