/*
 * Fetches a user or a relationship, or changes one, through twitter4j's AsyncTwitter. Each call
 * builds a fresh client with its own adapter and then starts one request. The manager keeps the
 * latest listeners and source id in fields, and the adapter reads those fields when the answer
 * arrives. As a result, a call made while an earlier one is pending changes where that earlier
 * answer goes. Follow, unfollow and unblock do not report the changed user. Each one chains into
 * fetchRelationship, so the listener gets the new relationship instead.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.allavia.matecha.R;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;
import net.allavia.sobacha.twitter.error.ErrorFormatter;
import net.allavia.sobacha.twitter.listener.RelationshipListener;
import net.allavia.sobacha.twitter.listener.UserDetailListener;

import twitter4j.AsyncTwitter;
import twitter4j.Relationship;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.User;

/**
 * Fetches a user and the relationship with them, and follows, unfollows or unblocks them. Results
 * reach the listeners on the main thread; a failure shows a toast and hands on null.
 */
public class FriendshipManager {
	private Context context;
	private Account accountSession;
	private UserDetailListener userListener;
	private RelationshipListener relationshipListener;
	private long sourceId;

	public FriendshipManager(Context context, Account accountSession) {
		this.context = context;
		this.accountSession = accountSession;
	}

	/**
	 * onFailure runs on the main thread after the toast. It may be null, in which case the failure
	 * reaches no listener.
	 */
	private AsyncTwitter createTwitter(final Runnable onFailure) {
		AsyncTwitter asyncTwitter = new TwitterClientFactory().createAsyncTwitter(context, accountSession.getToken(context));
		asyncTwitter.addListener(new TwitterAdapter() {
			@Override
			public void onException(TwitterException exception, TwitterMethod method) {
				ToastHelper.showToastWithDetail(context, R.string.failed_to_load, ErrorFormatter.format(context, exception));
				post(onFailure);
			}

			@Override
			public void gotUserDetail(User user) {
				post(() -> userListener.gotUserDetail(user));
			}

			@Override
			public void gotShowFriendship(Relationship relationship) {
				post(() -> relationshipListener.onRelationshipUpdated(relationship));
			}

			@Override
			public void createdFriendship(User user) {
				// The target's id comes from the returned user, and the source id from the field
				// set by the call that started this.
				fetchRelationship(relationshipListener, sourceId, user.getId());
			}

			@Override
			public void destroyedFriendship(User user) {
				fetchRelationship(relationshipListener, sourceId, user.getId());
			}

			@Override
			public void destroyedBlock(User user) {
				fetchRelationship(relationshipListener, sourceId, user.getId());
			}
		});
		return asyncTwitter;
	}

	/**
	 * A null runnable is allowed and ignored, so relationship calls can pass no failure action.
	 */
	private static void post(Runnable runnable) {
		if (runnable != null) {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public void fetchUser(UserDetailListener listener, long userId) {
		userListener = listener;
		// On failure this listener gets a null user, so it must accept null.
		createTwitter(() -> listener.gotUserDetail(null)).showUser(userId);
	}

	public void fetchUser(UserDetailListener listener, String screenName) {
		userListener = listener;
		createTwitter(() -> listener.gotUserDetail(null)).showUser(screenName);
	}

	public void fetchRelationship(RelationshipListener listener, long sourceId, long targetId) {
		relationshipListener = listener;
		// With no failure action, a failed lookup leaves the listener uncalled; only the toast
		// appears.
		createTwitter(null).showFriendship(sourceId, targetId);
	}

	public void follow(Context context, RelationshipListener listener, long sourceId, long targetId) {
		relationshipListener = listener;
		// The source id is stored for the relationship lookup that createdFriendship starts once
		// the follow succeeds.
		this.sourceId = sourceId;
		createTwitter(null).createFriendship(targetId);
	}

	public void unfollow(Context context, long sourceId, long targetId, RelationshipListener listener) {
		relationshipListener = listener;
		this.sourceId = sourceId;
		createTwitter(null).destroyFriendship(targetId);
	}

	public void unblock(Context context, long sourceId, long targetId, RelationshipListener listener) {
		relationshipListener = listener;
		this.sourceId = sourceId;
		createTwitter(null).destroyBlock(targetId);
	}
}
