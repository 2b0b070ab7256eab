/*
 * Wraps AppsFlyer tracking as an IThirdPartyPlugin: construction starts tracking with a dev key
 * read from a string resource, and onPurchase reports a purchase event, while every lifecycle hook
 * is empty. getSingleton builds the instance on first call, so tracking is started once per
 * process through that path.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.solvemex.gamesdk.util.RHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Representation of AppsFlyer SDK.
 * 
 */
public class AppsFlyerSDK implements IThirdPartyPlugin {

	
	/**
	 * Set lazily by getSingleton; the null check is not synchronized.
	 */
	private static AppsFlyerSDK _instance;

	public static AppsFlyerSDK getSingleton(Application application) {
		if (_instance == null)
			_instance = new AppsFlyerSDK(application);
		return _instance;
	}

	/**
	 * Tracking starts in the constructor itself, so calling this public constructor directly
	 * starts it again outside the singleton.
	 */
	public AppsFlyerSDK(Application application) {
		String appsflyer_devkey = application.getString(RHelper
				.getStringResIDByName(application, "com_7725_appsflyer_devkey"));
		
		AppsFlyerLib.getInstance().startTracking(application,
				appsflyer_devkey);
		AppsFlyerLib.getInstance().reportTrackSession(application);
		// IMEI and Android ID collection are switched off only after startTracking has run.
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);
	}

	public void onCreate(Context activity) {

	}

	public void onStart(Context activity) {
		
	}

	public void onDestroy(Context activity) {
		
	}

	public void onStop(Context activity) {
		
	}

	public void onPause(Context activity) {
		
	}

	public void onResume(Context activity) {
		
	}

	public void onBackPressed(Context activity) {
		
	}
	
	/**
	 * The currency code is set on the shared AppsFlyer instance before the event, total_amount
	 * goes out unchanged as the revenue string, and content type and id are fixed literal strings.
	 */
	public void onPurchase(Context activity, String payment_currency, String total_amount) {
		AppsFlyerLib.getInstance().setCurrencyCode(payment_currency);
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", total_amount);
		eventValue.put("af_content_type", "CONTENT_TYPE");
		eventValue.put("af_content_id", "CONTENT_ID");
		eventValue.put("af_currency", payment_currency);
		
		AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
	}

}
