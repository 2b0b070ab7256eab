/*
 * Three thin wrappers over android.util.Log. Each passes the message through String.valueOf, so a
 * null message logs as "null"; i uses a String tag as it is and any other object's simple class
 * name.
 */
package com.solvemex.gamesdk.util;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class Print {
	private static final String TAG = "P7725SDK";

	public static void out(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(Object tag, String msg) {
		Log.i(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), String.valueOf(msg));
	}

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, String.valueOf(msg));
	}
}
