/*
 * Wraps one blocking twitter4j call in an AsyncTask. run builds a client for the account's token,
 * doInBackground performs the request on a worker thread, and onPostExecute passes the outcome on
 * the main thread to either the result or the failure callback. The outcome travels as a plain
 * Object, so a TwitterException can take the place of the result.
 */
package net.allavia.sobacha.twitter.client;

import android.content.Context;
import android.os.AsyncTask;

import net.allavia.sobacha.data.account.Account;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Runs one request to the service as the session's user off the main thread, and hands its result
 * or its failure to the main thread.
 */
public class TwitterRequest<T> extends AsyncTask<Void, Void, Object> {
	public interface Request<T> {
		T run(Twitter twitter) throws TwitterException;
	}

	public interface Result<T> {
		void done(T result);
	}

	public interface Failure {
		void failed(TwitterException e);
	}

	private final Twitter twitter;
	private final Request<T> request;
	private final Result<T> result;
	private final Failure failure;

	private TwitterRequest(Twitter twitter, Request<T> request, Result<T> result, Failure failure) {
		this.twitter = twitter;
		this.request = request;
		this.result = result;
		this.failure = failure;
	}

	public static <T> void run(Context context, Account account, Request<T> request, Result<T> result, Failure failure) {
		Twitter twitter = new TwitterClientFactory().createTwitter(context, account.getToken(context));
		new TwitterRequest<>(twitter, request, result, failure).execute();
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return request.run(twitter);
		} catch (TwitterException e) {
			// The exception is returned rather than thrown, so it reaches onPostExecute; other
			// exceptions are not caught here.
			return e;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object value) {
		// A null result goes to done, since null is not an instance of TwitterException.
		if (value instanceof TwitterException) {
			failure.failed((TwitterException) value);
		} else {
			result.done((T) value);
		}
	}
}
