package net.allavia.sobacha.twitter.callback;

/** Told that a like or retweet has finished, or was declined, so its progress can stop. */
public interface TweetActionCallback {
	void reset();
}
