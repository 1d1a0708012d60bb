/*
 * Sends one direct message through a new AsyncTwitter client. The client reports either the sent
 * message or an exception on a background thread. The answer is passed to the callback on the main
 * looper, null meaning failure.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.allavia.matecha.R;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.callback.MessageCallback;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;
import net.allavia.sobacha.twitter.error.ErrorFormatter;

import twitter4j.AsyncTwitter;
import twitter4j.DirectMessage;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

/**
 * Sends a direct message; the callback gets the sent message, or null, on the main thread.
 */
public class MessageSender {
	private Context context;
	private Account accountSession;

	public MessageSender(Context context, Account accountSession) {
		this.context = context;
		this.accountSession = accountSession;
	}

	public void sendMessage(final MessageCallback callback, long userId, String text) {
		// A new client per message means its listener answers this message only.
		AsyncTwitter asyncTwitter = new TwitterClientFactory().createAsyncTwitter(context, accountSession.getToken(context));
		asyncTwitter.addListener(new TwitterAdapter() {
			@Override
			public void onException(TwitterException exception, TwitterMethod method) {
				ToastHelper.showToastWithDetail(context, R.string.failed, ErrorFormatter.format(context, exception));
				// The toast is shown first; the callback then gets null so the caller can restore
				// its input.
				new Handler(Looper.getMainLooper()).post(() -> callback.onMessageSent(null));
			}

			@Override
			public void sentDirectMessage(DirectMessage message) {
				new Handler(Looper.getMainLooper()).post(() -> callback.onMessageSent(message));
			}
		});
		// The request starts only after the listener is added, so no answer can arrive unheard.
		asyncTwitter.sendDirectMessage(userId, text);
	}
}
