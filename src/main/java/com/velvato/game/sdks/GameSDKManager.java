/*
 * Chooses one bridge by name at run time, then forwards each static call unchanged to that single
 * instance, so callers never hold the bridge themselves. setSDKType must run first: until it has
 * built a bridge, sdk is null and every forwarding method throws NullPointerException. The
 * requested type is recorded even when loading fails.
 */
package com.velvato.game.sdks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Holds the SDK bridge that the manifest's "sdk_type" names (a class in this package) and hands it
 * every call from Unity and GameActivity.
 */
public class GameSDKManager {
	/**
	 * Set to the Application in GameApplication.onCreate, so it holds an application context
	 * rather than an activity.
	 */
	public static Context MyApp;
	private static String sdkType = "";
	private static GameSDKInterface sdk;

	public static void setSDKType(String type) {
		sdkType = type;
		try {
			// The class name is this package plus the given type; for example, type "Foo" loads
			// com.velvato.game.sdks.Foo. The class needs an accessible no-argument constructor and
			// must extend GameSDKInterface. Otherwise the exception is only logged, and any bridge
			// loaded earlier stays in place.
			sdk = (GameSDKInterface) Class.forName(GameSDKManager.class.getPackage().getName() + "." + type)
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e("Unity", "no SDK bridge for sdk_type " + type, e);
		}
	}

	public static String getSDKType() {
		return sdkType;
	}

	public static void init() {
		sdk.init();
	}

	public static void init2(Bundle savedInstanceState) {
		sdk.init2(savedInstanceState);
	}

	public static void login() {
		sdk.login();
	}

	public static void logout() {
		sdk.logout();
	}

	public static void extFunc(String functionName, String info) {
		sdk.extFunc(functionName, info);
	}

	public static void pay(String data) {
		sdk.pay(data);
	}

	public static void payFeedback(String data) {
		sdk.payFeedback(data);
	}

	public static void createRole(String data) {
		sdk.createRole(data);
	}

	public static void enterScene(String info) {
		sdk.enterScene(info);
	}

	public static void roleUpgrade(String info) {
		sdk.roleUpgrade(info);
	}

	public static void quitGame(String jsonstr) {
		sdk.quitGame(jsonstr);
	}

	public static void start() {
		sdk.start();
	}

	public static void resume() {
		sdk.resume();
	}

	public static void pause() {
		sdk.pause();
	}

	public static void stop() {
		sdk.stop();
	}

	public static void restart() {
		sdk.restart();
	}

	public static void destroy() {
		sdk.destroy();
	}

	public static void finish() {
		sdk.finish();
	}

	public static void backPressed() {
		sdk.backPressed();
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		sdk.onWindowFocusChanged(hasFocus);
	}

	public static void onNewIntent(Intent intent) {
		sdk.onNewIntent(intent);
	}

	public static void configurationChanged(Configuration newConfig) {
		sdk.configurationChanged(newConfig);
	}

	public static void saveInstanceState(Bundle outState) {
		sdk.saveInstanceState(outState);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
