/*
 * Runs one tweet or message action per call on a new AsyncTwitter. Each client gets two listeners:
 * the caller's adapter, which handles only the success event it overrides, and a shared failure
 * adapter. The failure adapter toasts the error and then posts the given failure action to the
 * main thread.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.allavia.matecha.R;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.callback.TweetActionCallback;
import net.allavia.sobacha.twitter.callback.TweetCallback;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;
import net.allavia.sobacha.twitter.error.ErrorFormatter;

import twitter4j.AsyncTwitter;
import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

/**
 * Likes, unlikes, retweets and deletes tweets, and deletes messages. The callback is answered on
 * the main thread: the changed tweet after a like or retweet, reset() when it failed, the deleted
 * id or -1 after a delete.
 */
public class TweetActionSender {
	private Context context;
	private Account accountSession;

	public TweetActionSender(Context context, Account accountSession) {
		this.context = context;
		this.accountSession = accountSession;
	}

	/**
	 * The success adapter is added before the failure adapter. Both receive every event, but each
	 * overrides different methods.
	 */
	private AsyncTwitter createTwitter(final Runnable onFailure, final TwitterAdapter onSuccess) {
		AsyncTwitter asyncTwitter = new TwitterClientFactory().createAsyncTwitter(context, accountSession.getToken(context));
		asyncTwitter.addListener(onSuccess);
		asyncTwitter.addListener(new TwitterAdapter() {
			@Override
			public void onException(TwitterException exception, TwitterMethod method) {
				ToastHelper.showToastWithDetail(context, R.string.failed, ErrorFormatter.format(context, exception));
				post(onFailure);
			}
		});
		return asyncTwitter;
	}

	private static void post(Runnable runnable) {
		// No null check here: every caller passes a failure action.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void like(final TweetActionCallback callback, long statusId) {
		createTwitter(callback::reset, new TwitterAdapter() {
			@Override
			public void createdFavorite(Status status) {
				post(() -> callback.onStatusUpdated(status));
			}
		}).createFavorite(statusId);
	}

	public void unlike(final TweetActionCallback callback, long statusId) {
		createTwitter(callback::reset, new TwitterAdapter() {
			@Override
			public void destroyedFavorite(Status status) {
				post(() -> callback.onStatusUpdated(status));
			}
		}).destroyFavorite(statusId);
	}

	public void retweet(final TweetActionCallback callback, long statusId) {
		createTwitter(callback::reset, new TwitterAdapter() {
			@Override
			public void retweetedStatus(Status status) {
				post(() -> callback.onStatusUpdated(status));
			}
		}).retweetStatus(statusId);
	}

	/**
	 * The retweet starts only after the like succeeds, on a second client. Only the retweet's
	 * result reaches the callback, so a failed retweet calls reset even though the like stands.
	 */
	public void likeAndRetweet(final TweetActionCallback callback, final long statusId) {
		createTwitter(callback::reset, new TwitterAdapter() {
			@Override
			public void createdFavorite(Status status) {
				retweet(callback, statusId);
			}
		}).createFavorite(statusId);
	}

	public void deleteTweet(final TweetCallback callback, long statusId) {
		// Failure reports -1, an id no tweet has.
		createTwitter(() -> callback.onResult(-1L), new TwitterAdapter() {
			@Override
			public void destroyedStatus(Status status) {
				post(() -> callback.onResult(status.getId()));
			}
		}).destroyStatus(statusId);
	}

	public void deleteMessage(final TweetCallback callback, final long messageId) {
		createTwitter(() -> callback.onResult(-1L), new TwitterAdapter() {
			@Override
			public void destroyedDirectMessage(DirectMessage message) {
				// The service answers a deletion with no message.
				post(() -> callback.onResult(messageId));
			}
		}).destroyDirectMessage(messageId);
	}
}
