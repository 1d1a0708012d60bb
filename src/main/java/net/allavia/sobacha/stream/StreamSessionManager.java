/*
 * Keeps the stream sessions of one activity and account, each a StreamManager keyed by its start
 * time, and marks one of them as active. start builds a manager, hands it the adapters taken by
 * bindLists and the user-id set, starts it and marks it active, disabling swipe refresh and
 * setting the application's observer flag. stop reverses these steps for the active session only,
 * and stopAll stops every session in the map. bindLists must run before start for the new manager
 * to receive adapters rather than nulls.
 */
package net.allavia.sobacha.stream;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.preference.sound.SoundSource;
import net.allavia.sobacha.adapter.PendingTweetAdapter;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.ui.type.TimelineType;

/**
 * Stream session management class.
 */
public class StreamSessionManager {
    /**
     * Keyed by System.currentTimeMillis() at each start.
     */
    private Map<Long, StreamManager> sessions;
    /**
     * Holds -1 when no session is active, as it does after stop() or stopAll().
     */
    private long activeSessionId;
    private Activity activity;
    private Account account;
    private PendingTweetAdapter homeList;
    private TweetAdapter mentionList;
    private TweetAdapter userList;
    private TweetAdapter messageList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Set<Long> excludedUserIds;
    private SoundSource settings;
    private boolean streaming = false;

    public StreamSessionManager(Activity activity, Account account, SoundSource settings) {
        this.activity = activity;
        this.account = account;
        this.settings = settings;
        this.sessions = new HashMap<>();
    }

    /**
     * Enable / disable the SwipeRefreshLayout located at the top of the activity.
     *
     * @param enabled enabled if true
     */
    private void setSwipeEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    /**
     * Stop all streams.
     */
    public void stopAll() {
        // Stops every stored session, including earlier ones that a later start() replaced as
        // active without stopping them.
        for (long key : sessions.keySet()) {
            StreamManager manager = this.sessions.get(key);
            if (manager != null) {
                manager.stop();
            }
        }

        this.sessions.clear();
        this.streaming = false;
        this.activeSessionId = -1;
    }

    public boolean isStreaming() {
        return this.streaming;
    }

    /**
     * Take the timeline adapters from the factory.
     */
    public void bindLists(TimelineAdapterFactory factory) {
        // The HOME adapter must be a PendingTweetAdapter, or this cast throws a
        // ClassCastException.
        this.homeList = (PendingTweetAdapter) factory.createAdapter(TimelineType.HOME);
        this.mentionList = factory.createAdapter(TimelineType.MENTION);
        this.userList = factory.createAdapter(TimelineType.USER_LIST);
        this.messageList = factory.createAdapter(TimelineType.DIRECT_MESSAGE);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout layout) {
        this.swipeRefreshLayout = layout;
    }

    /**
     * Set the IDs of users whose tweets are also added to the user list timeline.
     */
    public void setExcludedUserIds(Set<Long> excludedUserIds) {
        this.excludedUserIds = excludedUserIds;

        // Only the active manager is updated. Managers started later get the set from the field in
        // start().
        StreamManager manager = sessions.get(this.activeSessionId);
        if (manager != null) {
            manager.setExcludedUserIds(this.excludedUserIds);
        }
    }

    /**
     * Stop the active stream.
     */
    public void stop() {
        this.setSwipeEnabled(true);

        StreamManager manager = this.sessions.get(this.activeSessionId);
        if (manager != null) {
            // The lists are cleared before stopping so that UI updates already posted by its
            // listener find null lists and return.
            manager.setLists(null, null, null, null);
            manager.stop();
        }

        // When no session is active the key is -1 and the removal changes nothing.
        this.sessions.remove(this.activeSessionId);

        this.streaming = false;
        this.activeSessionId = -1;

        ((SobaChaApplication) activity.getApplicationContext()).setObserverFlag(false);
    }

    /**
     * Start a new stream and make it the active one.
     */
    public void start() {
        this.setSwipeEnabled(false);

        StreamManager manager = new StreamManager(this.activity, this, this.account, this.settings);

        // Two starts in the same millisecond get the same key, and the later manager replaces the
        // earlier one in the map.
        long sessionId = System.currentTimeMillis();

        // Lists and IDs must be set before start(), because its thread reads them when it builds
        // the flush task.
        manager.setLists(this.homeList, this.mentionList, this.userList, this.messageList);
        manager.setExcludedUserIds(this.excludedUserIds);
        manager.start();

        // Any previous active session stays in the map and is reached only by stopAll().
        this.sessions.put(sessionId, manager);

        this.streaming = true;
        this.activeSessionId = sessionId;

        ((SobaChaApplication) activity.getApplicationContext()).setObserverFlag(true);
    }
}
