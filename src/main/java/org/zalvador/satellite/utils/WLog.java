/*
 * Passes debug and info messages to android.util.Log only when BuildConfig.DEBUG is true, so
 * release builds drop them.
 */
package org.zalvador.satellite.utils;

import android.util.Log;

import com.example.imagedemo.BuildConfig;

/**
 * 日志工具: writes only in debug builds.
 */
public class WLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
