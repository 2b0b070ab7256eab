/*
 * Opens a private SharedPreferences file, writes one string entry with an empty key and value, and
 * commits it synchronously.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {
	public void saveDataByXml(Context context){
		SharedPreferences share = context.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("", "");
		editor.commit();
	}
}
