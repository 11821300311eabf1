/*
 * Runs on the main thread, so an implementation may touch its views directly.
 */
package com.torvonix.app_game.inter;

/**
 * A list adapter that rebuilds its rows when the state of a download or an installed app changes.
 * MarketCommond's listeners call it (directly, or through the Handler registered with it).
 */
public interface AdapterReloader {
	void onReload();
}
