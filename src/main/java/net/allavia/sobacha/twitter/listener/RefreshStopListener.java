/*
 * Called when a load has finished, whether it succeeded or failed.
 */
package net.allavia.sobacha.twitter.listener;

public interface RefreshStopListener {
	void onRefreshStopped();
}
