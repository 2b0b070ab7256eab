package com.solvemex.gamesdk.util;

import android.content.Context;

/**
 * Reads a key of the SDK's settings file, assets/p7725sdk_conf.properties.
 */
public class PropertiesUtils {

	public String getProperties(Context context, String key) {
		try {
			return new WebUtil().getProperties(context).getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
