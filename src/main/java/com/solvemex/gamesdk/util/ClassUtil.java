/*
 * Finds the class of the app's launch activity by its name. Any failure, such as a missing launch
 * intent, is printed and gives null.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.Intent;

public class ClassUtil {

	/**
	 * The app's launcher activity, which a notice opens.
	 */
	public static Class<?> startToActivity(Context context) {
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			return Class.forName(launch.getComponent().getClassName());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
