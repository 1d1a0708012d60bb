/*
 * Runs one friendship update in the background, then on the main thread updates the account's
 * no-retweet set and reapplies the mute filter through the application. A failure shows a toast
 * and leaves the set unchanged.
 */
package net.allavia.sobacha.api.action;

import android.app.Activity;
import android.os.AsyncTask;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;

import twitter4j.TwitterException;

/**
 * Turns a followed user's retweets on or off (execute(account, userId, retweets)). Turned off, the
 * user joins the session's no-retweet ids and their retweets are filtered out of the lists.
 */
public class UserActionRunner extends AsyncTask<Object, Void, Boolean> {
	private Activity activity;
	private Account account;
	private long userId;
	private boolean retweets;

	public UserActionRunner(Activity activity, Account account) {
		this.activity = activity;
		this.account = account;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// params[0] is not read here, since the account comes from the constructor. The id and
		// flag are kept in fields because onPostExecute needs them.
		userId = (Long) params[1];
		retweets = (Boolean) params[2];
		try {
			new TwitterClientFactory().createTwitter(activity, account.getToken(activity))
					.updateFriendship(userId, false, retweets);
			return true;
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean succeeded) {
		if (!succeeded) {
			ToastHelper.showToast(activity, R.string.failed);
			return;
		}
		// Adding an id already present, or removing one that is absent, changes nothing, so
		// repeating the same toggle leaves the set as it was.
		if (retweets) {
			account.getNoRetweetUserIds().remove(userId);
		} else {
			account.getNoRetweetUserIds().add(userId);
		}
		((SobaChaApplication) activity.getApplication()).applyLoadMode(LoadMode.ONLY_MUTE);
	}
}
