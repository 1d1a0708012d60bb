package net.allavia.sobacha.twitter.callback;

import twitter4j.Status;

/** Told the posted tweet, or null when posting failed. */
public interface PostCallback {
	void updatedStatus(Status status);
}
