package com.solvemex.gamesdk.interfa;

import android.os.Message;

/**
 * Takes the result of an account screen's request.
 */
public interface IHandleResult {
	void postResult(Message msg);
}
