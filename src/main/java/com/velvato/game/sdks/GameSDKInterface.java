/*
 * Declares the calls that GameSDKManager forwards to whichever bridge it loaded. The abstract
 * methods, covering account, payment, role reports and the main activity lifecycle, must be
 * implemented by every bridge. The methods with empty bodies are overridden only by a bridge that
 * needs them.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * One SDK bridge: what Unity and GameActivity ask of the SDK. The lifecycle calls that a bridge
 * does not need do nothing.
 */
public abstract class GameSDKInterface {

	public abstract void init();

	public abstract void init2(Bundle savedInstanceState);

	public abstract void login();

	public abstract void logout();

	public abstract void extFunc(String functionName, String info);

	public abstract void pay(String data);

	public abstract void payFeedback(String data);

	public abstract void createRole(String data);

	public abstract void enterScene(String info);

	public abstract void roleUpgrade(String info);

	public abstract void quitGame(String jsonstr);

	public abstract void start();

	public abstract void resume();

	public abstract void pause();

	public abstract void stop();

	public abstract void destroy();

	public abstract void backPressed();

	public abstract void onWindowFocusChanged(boolean focused);

	/**
	 * These defaults do nothing, so a bridge that ignores restart, finish, new intents,
	 * configuration changes, saved state, activity results or permission answers needs no code for
	 * them.
	 */
	public void restart() {
	}

	public void finish() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void saveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
