package cn.obnovan.utils;

import android.content.Context;

/**
 * Converts dp to pixels and reads the screen width, from the display metrics of the context.
 */
public class DensityUtil {

	/**
	 * Rounds to the nearest pixel: 21dp at density 3 gives 63 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
