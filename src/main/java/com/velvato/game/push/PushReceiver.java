/*
 * Routes incoming broadcasts by action, passing each of four kinds to its own abstract handler,
 * which a subclass must supply. Any other action is dropped without a call.
 */
package com.velvato.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Hands the push pull alarm (&lt;package&gt;.push.receiver.pull), the screen going on and off and
 * network changes to the method for each.
 */
public abstract class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The pull action is built from the running package name, so the expected string differs
		// per app package; the built string comes first, so a null action simply fails to match.
		if ((context.getPackageName() + ".push.receiver.pull").equals(action)) {
			onPullData(context, intent);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			onScreenOn(context, intent);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			onScreenOff(context, intent);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			onNetworkStateChange(context, intent);
		}
	}

	public abstract void onPullData(Context context, Intent intent);

	public abstract void onScreenOn(Context context, Intent intent);

	public abstract void onScreenOff(Context context, Intent intent);

	public abstract void onNetworkStateChange(Context context, Intent intent);
}
