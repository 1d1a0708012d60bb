package net.allavia.sobacha.twitter.callback;

import twitter4j.Status;

/**
 * Told that a like or retweet was declined or failed (reset), or went through, with the tweet as it
 * now stands.
 */
public interface TweetActionCallback {
	void reset();

	void onStatusUpdated(Status status);
}
