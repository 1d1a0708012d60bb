/*
 * Loads trend data for an account and shows it in the UI. One method shows the locations that have
 * trends as a TrendMenu; the other shows the trends for one place as a PlaceTrendsDialog tied to a
 * SearchFragment. Each load resets the shared cancelled flag, shows a cancelable progress dialog
 * and starts an asynchronous request. Cancelling only sets the flag, so the request keeps running
 * and its result is dropped when it arrives. Results are shown via the main looper, while errors
 * show a toast and dismiss the progress.
 */
package net.allavia.sobacha.m.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.dialog.ProgressHelper;
import net.allavia.sobacha.fragment2.SearchFragment;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.twitter.error.ErrorFormatter;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;
import net.allavia.sobacha.menu.PlaceTrendsDialog;
import net.allavia.sobacha.menu.TrendMenu;

import twitter4j.AsyncTwitter;
import twitter4j.Location;
import twitter4j.ResponseList;
import twitter4j.Trends;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

public class TrendsLoader {


    // フィールド
    private TwitterClientFactory twitterFactory = new TwitterClientFactory();
    Activity activity;
    private Account accountSession;
    /**
     * Set by the progress dialog's cancel listener and read by the result callbacks. Both load
     * methods share this one flag and reset it at the start of each call.
     */
    boolean cancelled;


    /**
     * コンストラクタ
     */
    public TrendsLoader(Activity activity, Account accountSession) {

        this.activity = activity;
        this.accountSession = accountSession;

    }


    /**
     * 利用可能なトレンドを読み込む
     */
    public void loadAvailableTrends(final View view) {

        // Reset before the progress is shown, so a cancel from an earlier load does not suppress
        // this result.
        cancelled = false;

        final ProgressHelper progress = new ProgressHelper(activity);
        progress.showLoadingWithCancel(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }

        });


        AsyncTwitter asyncTwitter = twitterFactory.createAsyncTwitter(activity, accountSession.getToken(activity));
        asyncTwitter.addListener(new TwitterAdapter() {

            @Override
            public void gotAvailableTrends(final ResponseList<Location> locations) {

                // If the user cancelled, the locations are discarded and no menu is shown.
                if (!cancelled) {

                    progress.dismiss();

                    Handler handler = new Handler(Looper.getMainLooper());
                    // The menu is built and shown on the main looper, because this callback is
                    // delivered on the asynchronous client's own thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            new TrendMenu(activity, locations).showMenu(view);
                        }

                    });

                }

            }

            @Override
            public void onException(TwitterException exception, TwitterMethod method) {

                exception.printStackTrace();

                String errorDetail = ErrorFormatter.format(activity, exception);
                ToastHelper.showToastWithDetail(activity, R.string.failed_to_load_locations, errorDetail);
                progress.dismiss();

            }

        });

        asyncTwitter.getAvailableTrends();

    }


    /**
     * 場所指定のトレンドを読み込む
     */
    public void loadPlaceTrends(final SearchFragment searchFragment, final View view) {

        cancelled = false;

        final ProgressHelper progress = new ProgressHelper(activity);
        progress.showLoadingWithCancel(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }

        });


        AsyncTwitter asyncTwitter = twitterFactory.createAsyncTwitter(activity, accountSession.getToken(activity));
        // PlaceTrendsListener is given this loader so it can read the cancelled flag and the
        // activity when the result arrives.
        asyncTwitter.addListener(new PlaceTrendsListener(this, progress, searchFragment, view));

        // 未設定（負の値）の場合は既定の地域を使う
        int woeid = SettingsStore.getInt(activity, PreferenceKey.TREND_LOCATION);
        // A negative stored value such as -1 is replaced by the default_woeid integer resource. A
        // value of 0 or higher is passed through unchanged.
        asyncTwitter.getPlaceTrends(woeid < 0 ? ResourceHelper.getInteger(activity, R.integer.default_woeid) : woeid);

    }


    /**
     * Listener for the place-trends request. It holds the loader, the progress dialog, the target
     * fragment and the anchor view that are needed to show the dialog once the trends arrive.
     */
    class PlaceTrendsListener extends TwitterAdapter {


        final TrendsLoader trendsLoader;
        final ProgressHelper progress;
        final SearchFragment searchFragment;
        final View view;


        /**
         * コンストラクタ
         */
        PlaceTrendsListener(TrendsLoader trendsLoader, ProgressHelper progress, SearchFragment searchFragment, View view) {

            this.trendsLoader = trendsLoader;
            this.progress = progress;
            this.searchFragment = searchFragment;
            this.view = view;

        }


        @Override
        public void gotPlaceTrends(final Trends trends) {

            // For a cancelled load, the code neither dismisses the progress nor shows anything,
            // and the trends are dropped.
            if (!trendsLoader.cancelled) {

                progress.dismiss();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ShowTrendsRunnable(this, trends));

            }

        }

        @Override
        public void onException(TwitterException exception, TwitterMethod method) {

            exception.printStackTrace();

            String errorDetail = ErrorFormatter.format(trendsLoader.activity, exception);
            ToastHelper.showToastWithDetail(trendsLoader.activity, R.string.failed_to_load_trends, errorDetail);
            // On failure the progress is dismissed whatever the cancelled flag says, unlike on the
            // success path.
            progress.dismiss();

        }


        /**
         * Shows the PlaceTrendsDialog on the main looper. It reaches the activity, fragment and
         * anchor view through the listener it was built with.
         */
        class ShowTrendsRunnable implements Runnable {


            final PlaceTrendsListener listener;
            final Trends trends;


            /**
             * コンストラクタ
             */
            ShowTrendsRunnable(PlaceTrendsListener listener, Trends trends) {

                this.listener = listener;
                this.trends = trends;

            }


            @Override
            public void run() {

                new PlaceTrendsDialog(listener.trendsLoader.activity, trends, listener.searchFragment).show(listener.view);

            }


        }


    }


}
