package com.velvato.game;

import android.app.Application;

import com.velvato.game.sdks.GameSDKManager;
import com.solvemex.gamesdk.P7725SDK;

/**
 * The game's Application: keeps the application context for GameSDKManager and starts the SDK's
 * third-party plugins.
 */
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GameSDKManager.MyApp = this;
		P7725SDK.initThirdPartyPlugins(this);
	}
}
