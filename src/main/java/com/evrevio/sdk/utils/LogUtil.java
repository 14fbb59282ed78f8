package com.evrevio.sdk.utils;

import android.util.Log;

/**
 * Debug log, silent unless debug is switched on (JsonFileUtils.setDebug).
 */
public class LogUtil {

	public static final String TAG = "LDataCenter";

	public static boolean isDebug = false;

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}
}
