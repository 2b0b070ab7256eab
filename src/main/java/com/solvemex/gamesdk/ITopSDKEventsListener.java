package com.solvemex.gamesdk;

import android.content.Intent;

/**
 * Told when an SDK screen ends, with the request code it was opened with and its result.
 */
public interface ITopSDKEventsListener {
	void onEventDispatch(int requestCode, Intent data);
}
