package com.solvemex.gamesdk;

/**
 * Told when the player confirms leaving the game.
 */
public interface IExitEventsListener {
	void onExitEventDispatch();
}
