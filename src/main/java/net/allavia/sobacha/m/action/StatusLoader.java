/*
 * Fetches a single tweet by ID for the given account and hands it to a StatusCallback on the main
 * thread. loadStatus builds an asynchronous client, registers a listener and starts the request.
 * On success the Status is posted to the callback. On failure showError shows a toast and then
 * posts null. So the caller always hears back through onLoaded on the main looper, with null
 * meaning the load failed.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.allavia.matecha.R;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.twitter.error.ErrorFormatter;
import net.allavia.sobacha.twitter.callback.StatusCallback;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;

import twitter4j.AsyncTwitter;
import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

public class StatusLoader {


    // フィールド
    private TwitterClientFactory twitterFactory = new TwitterClientFactory();
    private Context context;
    private Account accountSession;


    /**
     * コンストラクタ
     */
    public StatusLoader(Context context, Account accountSession) {

        this.context = context;
        this.accountSession = accountSession;

    }


    /**
     * エラーを表示する
     */
    private void showError(final StatusCallback callback, TwitterException exception, int errorMessage) {
        exception.printStackTrace();

        String errorDetail = ErrorFormatter.format(context, exception);
        ToastHelper.showToastWithDetail(context, errorMessage, errorDetail);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                callback.onLoaded(null);
            }

        });

    }


    /**
     * ツイートを読み込む
     */
    public void loadStatus(final StatusCallback callback, long statusId) {

        // A new client and listener are created for each call, using the account's current token,
        // so separate loads do not share listeners.
        AsyncTwitter asyncTwitter = twitterFactory.createAsyncTwitter(context, accountSession.getToken(context));
        asyncTwitter.addListener(new TwitterAdapter() {

            @Override
            public void gotShowStatus(final Status status) {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        callback.onLoaded(status);

                    }

                });

            }

            @Override
            public void onException(TwitterException exception, TwitterMethod method) {

                showError(callback, exception, R.string.failed_to_get_tweet);

            }

        });

        asyncTwitter.showStatus(statusId);

    }


}
