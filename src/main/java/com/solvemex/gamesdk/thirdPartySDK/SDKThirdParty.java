/*
 * Holds the enabled third-party plugins and fans each lifecycle and purchase call out to them.
 * init must run first: it creates the single container and, through initSDK, asks the KuADCPA,
 * Chartboost and AppsFlyer getters in that order whether their string resource flag is exactly
 * "true", appending each enabled plugin's singleton to a shared list. Every dispatch method walks
 * that list in the same order, and getSingleton returns null until init has run.
 */
package com.solvemex.gamesdk.thirdPartySDK;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;

import java.util.LinkedList;
import java.util.List;

public class SDKThirdParty {

	/**
	 * Each flag caches its resource string on first read, so later getter calls skip the resource
	 * lookup.
	 */
	private String _enableMobileKuADCPAAdvertisementTracker;
	private String _enableChartboostTracker;
	private String _enableAppsFlyerTracker;
	private String _enableJpush;

	private static SDKThirdParty _thirdPartySDKPluginsContainer = null;
	/**
	 * Static and shared; only initSDK adds entries, and nothing removes them.
	 */
	private static List<IThirdPartyPlugin> allPlugins = new LinkedList<IThirdPartyPlugin>();

	/**
	 * Later calls are ignored once the container exists, which keeps the plugin list free of
	 * duplicates.
	 */
	public static void init(Application application) {
		if (_thirdPartySDKPluginsContainer == null) {
			_thirdPartySDKPluginsContainer = new SDKThirdParty();
			_thirdPartySDKPluginsContainer.initSDK(application);
		}
	}

	public static SDKThirdParty getSingleton() {
		return _thirdPartySDKPluginsContainer;
	}

	/**
	 * Returns null unless the flag is exactly "true", so "TRUE" or " true" leave the plugin off;
	 * obtaining the singleton constructs it, which for this plugin sends its trace immediately.
	 */
	public IThirdPartyPlugin getKuADCPAAdvertisementTracker(Application application) {
		if (_enableMobileKuADCPAAdvertisementTracker == null)
			_enableMobileKuADCPAAdvertisementTracker = application
					.getString(RHelper
							.getStringResIDByName(application,
									"com_7725_enable_mobile_kuadcpa_advertisement_tracker"));
		if ("true".equals(_enableMobileKuADCPAAdvertisementTracker))
			return KuADCPASDK.getSingleton(application);
		return null;
	}

	public IThirdPartyPlugin getChartboostSDKPlugin(Application application) {
		if (_enableChartboostTracker == null)
			_enableChartboostTracker = application
					.getString(RHelper
							.getStringResIDByName(application,
									"com_7725_enable_mobile_charboost_advertisement_tracker"));
		if ("true".equals(_enableChartboostTracker))
			return ChartboostSDK.getSingleton(application);
		return null;
	}
	
	/**
	 * Because AppsFlyerSDK starts tracking in its constructor, calling this with the flag on
	 * starts AppsFlyer even if the result is discarded.
	 */
	public IThirdPartyPlugin getAppsFlyerSDKPlugin(Application application) {
		if (_enableAppsFlyerTracker == null)
			_enableAppsFlyerTracker = application
					.getString(RHelper
							.getStringResIDByName(application,
									"com_7725_enable_mobile_appsflyer_advertisement_tracker"));
		if ("true".equals(_enableAppsFlyerTracker))
			return AppsFlyerSDK.getSingleton(application);
		return null;
	}
	
	private void initSDK(Application application) {
		// One try covers all three lookups: if an earlier one throws, the later plugins are never
		// added, while those already added stay in the list.
		try {
			IThirdPartyPlugin op = getKuADCPAAdvertisementTracker(application);
			if (op != null) {
				allPlugins.add(op);
			}

			op = getChartboostSDKPlugin(application);
			if (null != op) {
				allPlugins.add(op);
			}
			
			op = getAppsFlyerSDKPlugin(application);
			if (null != op) {
				allPlugins.add(op);
			}
		} catch (Exception e) {
			Print.i("P7725SDK", Log.getStackTraceString(e));
		}
	}

	public void onCreate(Context activity) {
		try {
			// The try wraps the whole loop, so an exception from one plugin keeps the rest of the
			// list from receiving the call; the other dispatch methods share this pattern.
			for (IThirdPartyPlugin op : allPlugins) {
				op.onCreate(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onStart(Context activity) {
		try {
			for (IThirdPartyPlugin op : allPlugins) {
				op.onStart(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onDestroy(Context activity) {
		try {
			for (IThirdPartyPlugin op : allPlugins) {
				op.onDestroy(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onStop(Context activity) {
		try {
			for (IThirdPartyPlugin op : allPlugins) {
				op.onStop(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onPause(Context activity) {
		try {
			for (IThirdPartyPlugin op : allPlugins) {
				op.onPause(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onResume(Context activity) {
		try {
			for (IThirdPartyPlugin op : allPlugins) {
				op.onResume(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onBackPressed(Context activity) {
		try {
			for (IThirdPartyPlugin op : allPlugins) {
				op.onBackPressed(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Currency and amount are passed through unchanged; of the plugins here, only AppsFlyer acts
	 * on them.
	 */
	public void onPurchase(Context activity, String payment_currency, String total_amount) {
		try {
			for (IThirdPartyPlugin op : allPlugins) {
				op.onPurchase(activity, payment_currency, total_amount);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
