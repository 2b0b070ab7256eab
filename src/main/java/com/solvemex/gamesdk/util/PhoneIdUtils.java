package com.solvemex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class PhoneIdUtils {

	/**
	 * One id for this install, made at the first call and kept in prefs.
	 */
	public static String getOnlyId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
		String id = sp.getString("onlyid", "");
		if (id.equals("")) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("onlyid", id).commit();
		}
		return id;
	}

	/**
	 * Google's advertising id; it blocks, so it is asked for off the main thread.
	 */
	public static String getAdverId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getSIMOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null ? "" : manager.getSimOperator();
	}
}
