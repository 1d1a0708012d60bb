package net.allavia.sobacha.twitter.callback;

/** Told the id of the deleted tweet or message, or -1 when nothing was deleted. */
public interface TweetCallback {
	void onResult(long id);
}
