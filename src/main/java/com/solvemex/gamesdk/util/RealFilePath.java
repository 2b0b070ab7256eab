/*
 * A file Uri gives its own path. Any other Uri is looked up through the content resolver for its
 * DATA column, and a null Uri, a null cursor or an empty result gives null. The finally closes the
 * cursor on every return from the query.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picture's Uri (file or content) into its file path.
 */
public class RealFilePath {

	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
