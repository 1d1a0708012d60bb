/*
 * Runs one live stream session for an account. start, on the shared worker thread, cancels any
 * earlier timers, switches the application load mode and schedules two tasks: a health check every
 * minute and a flush task every second that is given the home adapter and a new StreamListener.
 * The listener turns stream events (statuses, favorites, deletions and errors) into TweetItems and
 * posts each adapter change and overlay notification to the main looper. setLists and
 * setExcludedUserIds supply the state the listener reads. stop cancels the timers on the same
 * worker thread, after any start queued before it.
 */
package net.allavia.sobacha.stream;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.notification.OverlayNotifier;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.preference.sound.SoundSource;
import net.allavia.sobacha.task.PendingFlushTask;
import net.allavia.sobacha.task.StreamHealthTask;
import net.allavia.sobacha.adapter.PendingTweetAdapter;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.timeline.item.TweetTextFormatter;

import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.User;
import twitter4j.UserStreamAdapter;

class StreamManager {
    private Account account;
    private Activity activity;
    private PendingTweetAdapter homeList;
    private TweetAdapter mentionList;
    private TweetAdapter userList;
    private StreamSessionManager manager;
    /**
     * Read by isExcluded for each incoming status, so while this is null no status is copied into
     * userList.
     */
    private Set<Long> excludedUserIds;
    /**
     * Both timers are assigned and cancelled only inside worker runnables, and each is non-null
     * only while a started session has not been stopped.
     */
    private Timer streamTimer;
    private Timer pollTimer;
    /** Runs start and stop one at a time, in the order they are called, off the calling thread. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private SoundSource settings;
    /**
     * Builds the TweetItem for each incoming status and favorite; the item's isFiltered result
     * decides whether the event is dropped before any list is touched.
     */
    private TweetTextFormatter notifier;

    StreamManager(Activity activity, StreamSessionManager manager, Account account, SoundSource settings) {
        this.activity = activity;
        this.account = account;
        this.settings = settings;
        this.manager = manager;
        this.notifier = new TweetTextFormatter(activity);
    }

    /**
     * Each callback builds its item on the calling thread, then posts the adapter changes to the
     * main looper. Every posted runnable first checks the lists it uses for null, so it does
     * nothing once the lists have been cleared.
     */
    private class StreamListener extends UserStreamAdapter {
        /**
         * Starts true and is cleared by the first onException. Any later exception only prints its
         * stack trace and shows no toast.
         */
        private boolean active;
        private OverlayNotifier notificationBuilder;

        private long ownUserId;

        private boolean notifyMention;
        private boolean notifyRetweeted;
        private boolean notifyFavorited;

        StreamListener() {
            this.active = true;
            this.ownUserId = account.getUserId();

            // Notification preferences are read once, when the listener is built. A changed
            // setting takes effect only when start() creates a new listener.
            this.notifyMention = SettingsStore.getBoolean(activity, PreferenceKey.NOTIFY_MENTION);
            this.notifyRetweeted = SettingsStore.getBoolean(activity, PreferenceKey.NOTIFY_RETWEETED);
            this.notifyFavorited = SettingsStore.getBoolean(activity, PreferenceKey.NOTIFY_FAVORITED);
            SettingsStore.getBoolean(activity, PreferenceKey.NOTIFY_MESSAGE);

            notificationBuilder = new OverlayNotifier(activity.getApplicationContext(), settings);
        }

        private boolean isExcluded(Status s) {
            // Returns false when no set has been given.
            return excludedUserIds != null && excludedUserIds.contains(s.getUser().getId());
        }

        /**
         * Prevents unlimited growth in the tweet list.
         */
        private void trimList(TweetAdapter adapter) {
            if (adapter == null) {
                return;
            }

            // Items at the end are the oldest, because new items go in at position 0. Example:
            // with 1003 items, three are removed to leave 1000, and the caller's following insert
            // makes 1001. Below 1000 nothing is removed.
            if (adapter.getCount() >= 1000) {
                while (adapter.getCount() > 1000) {
                    adapter.remove(adapter.getItem(adapter.getCount() - 1));
                }
            }
        }

        /**
         * Remove deleted tweets from the display.
         *
         * @param id Id of the tweets to be removed
         */
        void removeStatus(long id) {
            final long statusId = id;
            // The removal is posted to the main looper. It is skipped entirely unless all three
            // lists are set.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (homeList == null || mentionList == null || userList == null) {
                        return;
                    }

                    // The id is removed from every list, because the same item can be in home,
                    // mention and user list at once.
                    homeList.removeById(statusId);
                    mentionList.removeById(statusId);
                    userList.removeById(statusId);
                }
            });
        }

        @Override
        public void onDeletionNotice(StatusDeletionNotice notice) {
            super.onDeletionNotice(notice);

            removeStatus(notice.getStatusId());
        }

        @Override
        public void onException(Exception ex) {
            ex.printStackTrace();

            if (!active) {
                return;
            }

            // The exception message is searched for 401 and 420. A message containing neither code
            // shows no toast but still deactivates the listener; a null message shows the generic
            // failure toast.
            if (ex.getMessage() != null) {
                if (ex.getMessage().contains("401")) {
                    ToastHelper.showToastWithDetail(activity,
                            R.string.failed_to_connect_to_stream,
                            ResourceHelper.getString(activity, R.string.error_code_135));
                } else if (ex.getMessage().contains("420")) {
                    ToastHelper.showToastWithDetail(activity,
                            R.string.failed_to_connect_to_stream,
                            ResourceHelper.getString(activity, R.string.error_http_420));
                }
            } else {
                ToastHelper.showToast(activity, R.string.failed_to_connect_to_stream);
            }

            this.active = false;
        }

        @Override
        public void onFavorite(User by, User to, Status status) {
            super.onFavorite(by, to, status);

            // notifyFavorited gates both the home-list entry and the overlay, so with it off a
            // favorite is not shown at all.
            if (status != null && notifyFavorited) {
                final TweetItem item = notifier.createFavoriteItem(account, status, by);
                if (item.isFiltered()) {
                    return;
                }

                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (homeList == null) {
                            return;
                        }

                        trimList(homeList);
                        homeList.insertWithScroll(item, 0);

                        // Favorites made by this account are listed but raise no overlay.
                        if (by.getId() != ownUserId) {
                            notificationBuilder.show(item.getSender().getScreenName(), item.getKind());
                        }
                    }
                });
            }
        }

        @Override
        public void onStatus(Status status) {
            super.onStatus(status);

            if (status == null) {
                return;
            }

            // The item is built off the main thread; only the list changes that follow are posted.
            final TweetItem item = notifier.createStatusItem(account, status);
            if (item.isFiltered()) {
                return;
            }

            // Tweets from users in the set also go to the user list timeline
            final boolean excluded = isExcluded(status);

            Handler uiHandler;
            // The item kind picks the target lists. MENTION goes to home and mention, RETWEETED
            // and every other kind go to home only, and in each case the item also goes to
            // userList when the author is in the set.
            switch (item.getKind()) {
                case MENTION:
                    uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (homeList == null || mentionList == null || userList == null) {
                                return;
                            }

                            trimList(homeList);
                            // The home list inserts with scrolling, while the mention and user
                            // lists use plain insert at the top.
                            homeList.insertWithScroll(item, 0);

                            trimList(mentionList);
                            mentionList.insert(item, 0);

                            if (excluded) {
                                trimList(userList);
                                userList.insert(item, 0);
                            }

                            // No mention overlay is shown for tweets this account wrote itself.
                            if (notifyMention && item.getUser().getId() != ownUserId) {
                                notificationBuilder.show(item.getUser().getScreenName(), item.getKind());
                            }
                        }
                    });
                    break;
                case RETWEETED:
                    uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (homeList == null || userList == null) {
                                return;
                            }

                            homeList.insertWithScroll(item, 0);

                            if (excluded) {
                                trimList(userList);
                                userList.insert(item, 0);
                            }

                            // The overlay is shown only when the retweeted tweet's author is this
                            // account and the retweeter is not. Example: another user retweeting
                            // our tweet notifies, but our own retweet of our tweet does not.
                            if (notifyRetweeted
                                    && item.getStatus().getRetweetedStatus().getUser().getId() == ownUserId) {
                                if (item.getStatus().getUser().getId() != ownUserId) {
                                    notificationBuilder.show(
                                            item.getStatus().getUser().getScreenName(), item.getKind());
                                }
                            }
                        }
                    });
                    break;
                default:
                    uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (homeList == null || userList == null) {
                                return;
                            }

                            trimList(homeList);
                            homeList.insertWithScroll(item, 0);

                            if (excluded) {
                                trimList(userList);
                                userList.insert(item, 0);
                            }
                        }
                    });
            }
        }
    }

    /**
     * Passing nulls here makes every runnable the listener posts afterwards return without
     * touching an adapter.
     */
    void setLists(PendingTweetAdapter homeList, TweetAdapter mentionList, TweetAdapter userList, TweetAdapter messageList) {
        this.homeList = homeList;
        this.mentionList = mentionList;
        this.userList = userList;
    }

    /**
     * Set the IDs of users whose tweets are also added to the user list timeline.
     */
    void setExcludedUserIds(Set<Long> excludedUserIds) {
        this.excludedUserIds = excludedUserIds;
    }

    /**
     * Stop streaming.
     */
    void stop() {
        // Timers are cancelled off the calling thread, after any start() called before. The fields
        // are nulled so a later start() does not cancel them again.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (streamTimer != null) {
                    streamTimer.cancel();
                    streamTimer = null;
                }
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }
            }
        });
    }

    /**
     * Start streaming.
     */
    void start() {
        // Queued on the worker, so it runs after any stop() or start() called earlier and reads
        // the fields as set at the time it runs.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Stop any currently running streams to ensure that only one stream
                // is running per instance.
                if (streamTimer != null) {
                    streamTimer.cancel();
                    streamTimer = null;
                }
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }

                ((SobaChaApplication) activity.getApplicationContext()).applyLoadMode(LoadMode.ONLY_STREAM);

                // A new listener for each start re-reads the notification preferences and resets
                // the active flag.
                StreamListener listener = new StreamListener();

                StreamHealthTask streamTask = new StreamHealthTask(activity, manager, settings);
                streamTimer = new Timer(true);
                // The health check runs at once, then every 60 000 ms, on a daemon timer thread.
                streamTimer.schedule(streamTask, 0, 60 * 1000);

                // homeList is read here on the worker thread. The listener is passed only to this
                // task.
                PendingFlushTask flushTask = new PendingFlushTask(activity, homeList, listener, account);
                pollTimer = new Timer(true);
                // The flush task runs at once, then every 1000 ms.
                pollTimer.schedule(flushTask, 0, 1000);
            }
        });
    }
}
