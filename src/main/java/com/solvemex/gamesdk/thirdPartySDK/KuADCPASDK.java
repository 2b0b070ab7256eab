/*
 * Sends a single trace through ValririaTrace when constructed, using an app id and key read from
 * string resources; all lifecycle hooks and onPurchase do nothing. getSingleton builds the
 * instance on first call from whatever Context it receives.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;

import com.valriria.ValririaTrace;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;

/***
 * 酷推CPA广告SDK
 */
public class KuADCPASDK implements IThirdPartyPlugin {
	
	private static KuADCPASDK _instance;

	/**
	 * Accepts any Context; SDKThirdParty passes its Application. The null check is not
	 * synchronized.
	 */
	public static KuADCPASDK getSingleton(Context activity)
	{
		if (_instance == null)
		{
			_instance = new KuADCPASDK(activity);
		}
		return _instance;
	}
	
	/**
	 * Any exception, such as a missing resource in getString, is only printed, so construction
	 * never fails; since the singleton is kept even then, the send is not tried again through
	 * getSingleton.
	 */
	public KuADCPASDK(Context application)
	{
		try {
			
			Print.out("!!!!!!!KuADCPASDKPluginImpl        KuADCPASDK");
			
			String kuADCPAAppId = application.getString(RHelper.getStringResIDByName(application, "com_7725_kuadcpa_appid"));
			String kuADCPAAppKey = application.getString(RHelper.getStringResIDByName(application, "com_7725_kuadcpa_appkey"));
			
			ValririaTrace.send(application, kuADCPAAppId, kuADCPAAppKey);
		} catch (Exception e) {
			Print.out("!!!!!!!KuADCPASDKPluginImpl KuADCPASDK 异常 !!!!!!!!!");
		}
	}


	public void onCreate(Context activity) {}

	public void onStart(Context activity) {}

	public void onDestroy(Context activity) {}

	public void onStop(Context activity) {}

	public void onPause(Context activity) {}

	public void onResume(Context activity) {}

	public void onBackPressed(Context activity) {}

	public void onPurchase(Context activity, String payment_currency, String total_amount) {}

}
