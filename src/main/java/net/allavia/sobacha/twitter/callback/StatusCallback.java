package net.allavia.sobacha.twitter.callback;

import twitter4j.Status;

/** Told the loaded tweet, or null when it could not be loaded. */
public interface StatusCallback {
	void onLoaded(Status status);
}
