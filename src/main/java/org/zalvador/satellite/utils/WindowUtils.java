/*
 * Pixel helpers built on the resources' display metrics: dp conversion, screen size, status bar
 * height and new view ids.
 */
package org.zalvador.satellite.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸工具.
 */
public class WindowUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
		// 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int generateViewId() {
		// View.generateViewId needs API level 17 or later.
		return View.generateViewId();
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels in the current orientation, as the display metrics report them.
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * The system's status bar height, or 0 where the system names none.
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
