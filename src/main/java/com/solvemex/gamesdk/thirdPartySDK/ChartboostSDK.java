/*
 * Forwards activity lifecycle callbacks to Chartboost. Unlike the AppsFlyer wrapper, nothing
 * starts at construction: onCreate reads the app id and signature from string resources and starts
 * Chartboost with them, and later hooks pass the same kind of Activity on. Every hook except
 * onBackPressed and onPurchase returns early when its Context is not an Activity, so an
 * Application context reaches none of them.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.solvemex.gamesdk.util.RHelper;

/**
 * Representation of Chartboost SDK.
 * 
 */
public class ChartboostSDK implements IThirdPartyPlugin {

	
	private static ChartboostSDK _instance;

	public static ChartboostSDK getSingleton(Application application) {
		if (_instance == null)
			_instance = new ChartboostSDK(application);
		return _instance;
	}

	/**
	 * Empty, with the argument unused; setup waits for onCreate because startWithAppId takes an
	 * Activity.
	 */
	public ChartboostSDK(Application application) {
		
	}

	public void onCreate(Context activity) {
		if (!(activity instanceof Activity))
			return;
		
		String chartboost_appId = activity.getString(RHelper
				.getStringResIDByName(activity, "com_7725_chartboost_appid"));
		String chartboost_appSignature = activity.getString(RHelper
				.getStringResIDByName(activity,
						"com_7725_chartboost_appsignature"));
		
		Activity act = (Activity)activity;
		Chartboost.startWithAppId(act, chartboost_appId,
				chartboost_appSignature);
		
		// Logging is set to the ALL level again on every onCreate call.
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
	
		// Must follow startWithAppId so Chartboost is already started when the lifecycle
		// forwarding begins.
		Chartboost.onCreate(act);
	}

	public void onStart(Context activity) {
		if (!(activity instanceof Activity))
			return;
		
		Chartboost.onStart((Activity)activity);
	}

	public void onDestroy(Context activity) {
		if (!(activity instanceof Activity))
			return;
		
		Chartboost.onDestroy((Activity)activity);
	}

	public void onStop(Context activity) {
		if (!(activity instanceof Activity))
			return;
		
		Chartboost.onStop((Activity)activity);
	}

	public void onPause(Context activity) {
		if (!(activity instanceof Activity))
			return;
		
		Chartboost.onPause((Activity)activity);
	}

	public void onResume(Context activity) {
		if (!(activity instanceof Activity))
			return;
		
		Chartboost.onResume((Activity)activity);
	}

	/**
	 * No Activity check is needed here because the Chartboost call takes no argument.
	 */
	public void onBackPressed(Context activity) {
		Chartboost.onBackPressed();
	}

	/**
	 * Purchases are not reported to Chartboost.
	 */
	public void onPurchase(Context activity, String payment_currency, String total_amount) {}

}
