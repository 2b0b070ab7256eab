package com.solvemex.gamesdk.thirdPartySDK;

import android.content.Context;

/**
 * A third-party tracker that follows the game's lifecycle and its purchases.
 */
public interface IThirdPartyPlugin {
	void onCreate(Context context);

	void onStart(Context context);

	void onStop(Context context);

	void onPause(Context context);

	void onResume(Context context);

	void onDestroy(Context context);

	void onBackPressed(Context context);

	void onPurchase(Context context, String currency, String amount);
}
