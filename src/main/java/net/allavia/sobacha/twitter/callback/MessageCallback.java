package net.allavia.sobacha.twitter.callback;

import twitter4j.DirectMessage;

/** Told the sent message, or null when sending failed. */
public interface MessageCallback {
	void onMessageSent(DirectMessage message);
}
