/*
 * Runs a two-step OAuth sign-in inside one activity. The first launch runs SignIn with no
 * arguments to fetch a request token and open the authorization page. The callback intent, which
 * arrives through onCreate or onNewIntent, runs SignIn again with the verifier. The request token
 * kept in a field links the two runs, and a successful exchange saves the account and starts
 * MainActivity.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;
import net.allavia.sobacha.user.UserInfo;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs an account in: asks the service for a request token, lets the user authorize it in
 * LoginBrowserActivity, and on the OAuth callback trades it for an access token, stores the
 * account and switches to it.
 */
public class LoginActivity extends DarkThemeActivity {
	/**
	 * Given to the service as the callback address, and matched as a prefix of incoming intent
	 * data.
	 */
	static final String CALLBACK_URL = "sobacha://oauth_callback";

	private Twitter client;
	private RequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		client = new TwitterClientFactory().createTwitter(this, null);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		Uri data = intent.getData();
		// Any other intent, including the one from the launcher, starts over with a new request
		// token.
		if (data != null && data.toString().startsWith(CALLBACK_URL)) {
			new SignIn().execute(data.getQueryParameter("oauth_verifier"));
		} else {
			new SignIn().execute();
		}
	}

	/** Without a verifier it starts the authorization; with one it finishes it. */
	private class SignIn extends AsyncTask<String, Void, Object> {
		@Override
		protected Object doInBackground(String... verifier) {
			try {
				if (verifier.length == 0) {
					return client.getOAuthRequestToken(CALLBACK_URL);
				}
				// Relies on the requestToken stored by the first run's onPostExecute.
				AccessToken token = client.getOAuthAccessToken(requestToken, verifier[0]);
				client.setOAuthAccessToken(token);
				User user = client.verifyCredentials();
				return new UserInfo(user, token.getToken(), token.getTokenSecret());
			} catch (TwitterException e) {
				e.printStackTrace();
				// A null result leads to the failure toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is typed as Object because the task returns a RequestToken, a UserInfo or
			// null.
			if (result instanceof RequestToken) {
				requestToken = (RequestToken) result;
				Intent browser = new Intent(LoginActivity.this, LoginBrowserActivity.class);
				browser.putExtra("url", requestToken.getAuthorizationURL());
				startActivity(browser);
			} else if (result instanceof UserInfo) {
				UserInfo account = (UserInfo) result;
				AccountDao dao = new AccountDao(LoginActivity.this);
				dao.open();
				dao.saveAccount(account);
				dao.close();
				((SobaChaApplication) getApplication()).logout(account.getUserId());
				Intent main = new Intent(LoginActivity.this, MainActivity.class);
				// CLEAR_TOP removes the activities stacked above an existing MainActivity in the
				// task.
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(main);
				finish();
			} else {
				ToastHelper.showToast(LoginActivity.this, R.string.failed_to_sign_in);
				finish();
			}
		}
	}
}
