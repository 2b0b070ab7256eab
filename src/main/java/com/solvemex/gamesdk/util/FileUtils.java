/*
 * Tells whether external storage is mounted for reading and writing.
 */
package com.solvemex.gamesdk.util;

import android.os.Environment;

public class FileUtils {

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
