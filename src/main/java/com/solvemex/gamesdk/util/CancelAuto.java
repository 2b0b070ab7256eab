package com.solvemex.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class CancelAuto {

	/**
	 * Whether the app may draw over other apps.
	 */
	public static boolean checkDrawOverlay(Context context) {
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}
}
