/*
 * startSetup must succeed before the other calls, because only it sets mService.
 * queryInventoryAsync and consumeAsync each run their remote call on a new thread and post the
 * listener back through mMainHandler. launchPurchaseFlow runs on the caller's thread, and the
 * purchase's outcome arrives only when the activity passes its onActivityResult values to
 * handleActivityResult. dispose unbinds, and forgets both the service and any pending purchase
 * listener.
 */
package com.solvemex.gamesdk.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's billing service (In-app Billing v3): binds it, lists products and owned
 * purchases, starts a purchase and consumes it. Every listener is called on the main thread. A
 * device without Google Play answers setup with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
 */
public class IabHelper {
	/**
	 * 0, 3 and 6 are Google Play's own response codes; the helper's codes below are negative, so
	 * they never match one of Play's codes.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	/**
	 * The application context, so holding it does not keep an activity alive.
	 */
	Context mContext;
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Only one purchase can wait at a time: a new launch replaces the code and the listener, and
	 * only the last one hears back.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Tied to the main looper, so whatever thread posts, the posted listener runs on the UI
	 * thread.
	 */
	final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key that Google Play signs purchases with; the game's server checks the signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is taken, so the helper can outlive the activity it was made
		// from.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service and checks that it sells in-app products. A helper already set up
	 * answers at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// mService is set only after billing support is confirmed, so non-null means setup is
		// done. The answer is still posted, so the listener always runs after startSetup returns.
		if (mService != null) {
			post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
			return;
		}
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent explicit, which bindService requires from Android
		// 5.0 on.
		serviceIntent.setPackage("com.android.vending");
		// No matching service means Play is missing, and the answer is code 3 without trying to
		// bind.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			logDebug("Billing service unavailable on device.");
			post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device.")));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, calls that use mService throw and end in their catch blocks
				// with IABHELPER_REMOTE_EXCEPTION, until setup is run again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Asks whether version 3 of the billing API supports in-app products for this
					// package.
					int response = billing.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
					// Any other answer leaves mService null, so a later startSetup binds again.
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mService = billing;
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// ServiceConnection callbacks run on the main thread, so calling the listener
				// directly keeps it there.
				listener.onIabSetupFinished(result);
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		if (mServiceConn != null) {
			// Unbinds only when a connection was made; everything is cleared afterwards, so a
			// later startSetup starts from scratch.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Lists the given products and every in-app product that the player owns, in the background.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> skus) {
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			try {
				String packageName = mContext.getPackageName();
				// A null continuation token asks for the owned list from its start.
				Bundle owned = mService.getPurchases(3, packageName, ITEM_TYPE_INAPP, null);
				int response = owned.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK) {
					result = new IabResult(response, "Error refreshing inventory (querying owned items).");
				} else {
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// A missing data list skips the loop. Purchases and signatures are paired by
					// index, and purchases are keyed by sku, so a repeated sku keeps the later
					// one.
					for (int i = 0; data != null && i < data.size(); i++) {
						Purchase purchase = new Purchase(data.get(i), signatures.get(i));
						inv.mPurchaseMap.put(purchase.getSku(), purchase);
					}
					Bundle query = new Bundle();
					// A null skus list throws here, and the catch turns that into
					// IABHELPER_REMOTE_EXCEPTION.
					query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
					Bundle details = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, query);
					response = details.getInt("RESPONSE_CODE");
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
					} else {
						for (String json : details.getStringArrayList("DETAILS_LIST")) {
							SkuDetails sku = new SkuDetails(json);
							inv.mSkuMap.put(sku.getSku(), sku);
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a null mService before setup or bad JSON, ends here,
				// and inv still holds whatever had been added before the failure.
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
			}
			// Copied into a final local so the lambda can capture it.
			final IabResult finalResult = result;
			post(() -> listener.onQueryInventoryFinished(finalResult, inv));
		}).start();
	}

	/**
	 * Opens Google Play's purchase screen; its answer comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData is passed to Play with the purchase request.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			// A refused buy intent is reported at once, on the caller's thread, and leaves any
			// pending listener in place.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored only once the buy intent exists, so handleActivityResult can match the
			// returning result to this launch.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any exception, including a null mService before setup, is reported here as
			// IABHELPER_REMOTE_EXCEPTION.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// false tells the caller the result is not a purchase this helper is waiting for, so it
		// can handle the result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each purchase is reported once and a repeated
		// result returns false.
		mPurchaseListener = null;
		// Cancel is checked before data, so a back press that brings no Intent still counts as a
		// cancel.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, and no Intent at all counts as code 6.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// For example RESULT_OK with code 0 and purchase data is a success, while RESULT_OK with
		// code 7 gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchashing item."), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")));
		} catch (Exception e) {
			// Purchase data that Purchase can't parse gives IABHELPER_BAD_RESPONSE.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Uses up a purchase, in the background, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(() -> {
			IabResult result;
			try {
				// Uses the purchase's token; once it is consumed, the same sku can be bought
				// again.
				int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
			} catch (Exception e) {
				// The message carries the purchase's original JSON so the failed consume can be
				// traced.
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getOriginalJson());
			}
			final IabResult finalResult = result;
			post(() -> listener.onConsumeFinished(purchase, finalResult));
		}).start();
	}

	/**
	 * Every async answer goes through here, so listeners run on the main thread.
	 */
	void post(Runnable r) {
		mMainHandler.post(r);
	}

	void logDebug(String msg) {
		// Writes only when enableDebugLogging(true) was called.
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
