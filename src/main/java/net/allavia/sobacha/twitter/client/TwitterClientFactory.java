/*
 * Creates blocking or asynchronous twitter4j clients, set up with the pair of keys read by
 * KeyReader and, when one is given, the user's access token. createTweetsResources returns the
 * same blocking client under a narrower type.
 */
package net.allavia.sobacha.twitter.client;

import android.content.Context;

import net.allavia.sobacha.keys.KeyReader;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.api.TweetsResources;
import twitter4j.auth.AccessToken;

/**
 * Builds the service clients with the app's consumer key and the session's access token. The
 * service's addresses come from twitter4j's own settings (twitter4j.properties).
 */
public class TwitterClientFactory {
	public Twitter createTwitter(Context context, AccessToken token) {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(KeyReader.getFirstKey(context), KeyReader.getSecondKey(context));
		// A null token leaves the client with only the consumer credentials.
		if (token != null) {
			twitter.setOAuthAccessToken(token);
		}
		return twitter;
	}

	public AsyncTwitter createAsyncTwitter(Context context, AccessToken token) {
		AsyncTwitter twitter = new AsyncTwitterFactory().getInstance();
		twitter.setOAuthConsumer(KeyReader.getFirstKey(context), KeyReader.getSecondKey(context));
		if (token != null) {
			twitter.setOAuthAccessToken(token);
		}
		return twitter;
	}

	/**
	 * This is the blocking client from createTwitter, typed down to TweetsResources.
	 */
	public TweetsResources createTweetsResources(Context context, AccessToken token) {
		return createTwitter(context, token);
	}
}
