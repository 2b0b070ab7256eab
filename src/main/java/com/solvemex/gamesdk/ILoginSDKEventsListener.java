package com.solvemex.gamesdk;

/**
 * A login listener that is also told of the login screen's lifecycle.
 */
public interface ILoginSDKEventsListener extends ITopSDKEventsListener {
	void onStart();

	void onResume();

	void onPause();

	void onStop();
}
