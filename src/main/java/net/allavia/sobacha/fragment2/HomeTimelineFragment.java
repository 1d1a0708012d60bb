/*
 * Shows the home timeline, first filled from a per-session cache when STORE_TIMELINE is on, then
 * topped up with newer tweets. loadData reads the saved scroll state. It then either runs
 * CacheLoadTask, which adds the cached items, records how many there were and calls fetchLatest,
 * or it calls fetchLatest directly. onRefreshStopped then keeps the previously read item in view
 * and calls the hosting activity's refresh. onDestroyView saves the scroll position and up to 100
 * items for the next start.
 */
package net.allavia.sobacha.fragment2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.db.ScrollPositionStore;
import net.allavia.sobacha.db.TimelineCache;
import net.allavia.sobacha.user.CountValue;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.stream.Refreshable;
import net.allavia.sobacha.stream.StreamSessionManager;
import net.allavia.sobacha.adapter.PendingTweetAdapter;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

import twitter4j.Paging;
import twitter4j.Status;

public class HomeTimelineFragment extends TweetListFragment {
    private Refreshable host;
    private ListView listView;
    /**
     * Filled only when KEEP_POSITION is on, and read only under the same flag; its getCount value
     * is passed as the top offset to setSelectionFromTop.
     */
    private CountValue scrollState;
    /**
     * Set only by the first load in loadData; onRefreshStopped acts on it once and clears it, so
     * later refreshes neither move the list nor call the host.
     */
    private boolean pendingRestore;
    private boolean restoreScroll;
    /**
     * Number of items added from the cache; onRefreshStopped subtracts it from the list count to
     * find how many new items were placed above them.
     */
    private int savedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onDestroyView() {
        int first = listView.getFirstVisiblePosition();
        int top = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;
        ScrollPositionStore store = new ScrollPositionStore(getActivity(), session.getSessionId(), TimelineType.HOME);

        store.open();
        store.save(first, top);
        store.close();

        if (adapter != null) {
            // Cache at most 100 items starting from the first visible one
            List<TweetItem> items = new ArrayList<>();
            int start = listView.getFirstVisiblePosition();
            // Example: with 250 items and item 30 first visible, end = min(220, 100) + 30 = 130,
            // so items 30 to 129 are cached; with 40 items and item 10 first visible, end =
            // min(30, 100) + 10 = 40.
            int end = Math.min(adapter.getCount() - start, 100) + start;

            for (int i = start; i < end; i++)
                items.add(adapter.getItem(i));

            // The write runs on a background thread and gets the application context, not the
            // activity.
            new CacheStoreTask(getActivity().getApplicationContext()).execute(items.toArray(new TweetItem[items.size()]));
        }
        // Last, because it takes the adapter off the list, which would reset the position read
        // above.
        super.onDestroyView();
    }

    @Override
    protected void loadData() {
        // Acts only on an empty list with load-more on and no load running, so repeated calls
        // cannot start a second first load.
        if (adapter.getCount() == 0 && adapter.isLoadMoreEnabled() && !isLoading()) {
            pendingRestore = true;
            restoreScroll = SettingsStore.getBoolean(getActivity(), PreferenceKey.KEEP_POSITION);

            if (restoreScroll) {
                ScrollPositionStore store = new ScrollPositionStore(getActivity(), session.getSessionId(), TimelineType.HOME);

                store.open();
                scrollState = store.load();
                store.close();
            }

            startRefreshing();
            if (SettingsStore.getBoolean(getActivity(), PreferenceKey.STORE_TIMELINE)) {
                if (getActivity() != null)
                    new CacheLoadTask(getActivity()).execute();
            } else {
                fetchLatest();
            }
        }
    }

    @Override
    public void refresh(RefreshDirection direction) {
        if (adapter.getCount() > 0) {
            TweetLoader loader = new TweetLoader(getActivity(), adapter, session);
            Paging paging = loader.createPaging();

            // DOWN asks for tweets newer than the top item. Any other direction asks for tweets
            // older than the bottom item. The max id is the bottom id minus one, e.g. bottom id
            // 1000 gives maxId 999, so the bottom tweet is not fetched again.
            if (direction == RefreshDirection.DOWN) {
                TweetItem item = adapter.getItem(0);

                if (item != null) {
                    Status status = item.getStatus();

                    if (status != null)
                        paging.setSinceId(status.getId());
                }
            } else {
                TweetItem item = adapter.getItem(adapter.getCount() - 1);

                if (item != null) {
                    Status status = item.getStatus();

                    if (status != null)
                        paging.setMaxId(status.getId() - 1);
                }
            }

            loader.loadTimeline(this, paging, 0);
        } else {
            // With an empty list there is no tweet to page from, so only the spinner is stopped.
            stopRefreshing();
        }
    }

    /**
     * Fills a gap at position by asking for tweets older than the item above it and newer than the
     * item below it. Example: at position 5, with id 900 at item 4 and id 700 at item 6, maxId is
     * 899 and sinceId is 700; at position 0 there is no upper bound.
     */
    @Override
    public void onPageChanged(int position) {
        if (adapter.getCount() > 0) {
            TweetLoader loader = new TweetLoader(getActivity(), adapter, session);
            Paging paging = loader.createPaging();

            if (position > 0) {
                TweetItem prevItem = adapter.getItem(position - 1);

                if (prevItem != null) {
                    Status status = prevItem.getStatus();

                    if (status != null)
                        paging.setMaxId(status.getId() - 1);
                }
            }

            if (adapter.getCount() > position + 1) {
                TweetItem nextItem = adapter.getItem(position + 1);

                if (nextItem != null) {
                    Status status = nextItem.getStatus();

                    if (status != null)
                        paging.sinceId(status.getId());
                }
            }

            loader.loadTimeline(this, paging, position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TimelineAdapterFactory factory = (TimelineAdapterFactory) getActivity();

        adapter = factory.createAdapter(TimelineType.HOME);
        ((PendingTweetAdapter) adapter).setAutoScroll(SettingsStore.getBoolean(getActivity(), PreferenceKey.USE_ANIMATION));

        StreamSessionManager ssm = session.getStreamManager();

        if (ssm != null) {
            ssm.setSwipeRefreshLayout((SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout));
            // Pull refresh is off while the stream session is streaming.
            setRefreshEnabled(!ssm.isStreaming());
        }

        listView = getView().findViewById(R.id.listView);
        View buttonClose = getActivity().findViewById(R.id.buttonClose);

        adapter.attach(this, listView, buttonClose);
        listView.setAdapter(adapter);
        // Leaving the list flushes the adapter's pending tweets into view.
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    ((PendingTweetAdapter) adapter).flushPending();
            }

        });

        // The activity must implement Refreshable, because onRefreshStopped calls host.refresh
        // after the first load.
        host = (Refreshable) getActivity();
        loadData();
    }

    @Override
    public void onRefreshStopped() {
        super.onRefreshStopped();

        if (pendingRestore) {
            // Keep the previously read item in place after newer items were prepended
            if (restoreScroll) {
                // Example: 40 cached items, and the list now holds 65, so pos is 25, the first
                // cached item, shown again at the saved offset. Nothing moves when no new items
                // arrived or no cached items were added.
                int pos = listView.getCount() - savedCount;

                if (pos > 0 && savedCount > 0)
                    listView.setSelectionFromTop(pos, scrollState.getCount());
            }

            // Runs after the first load whether or not the position was restored.
            host.refresh();
        }

        pendingRestore = false;
    }

    @Override
    public void onDataChanged(Account account) {
        super.onDataChanged(account);

        // Pull refresh is checked again after account data changes, since the stream state can
        // differ.
        StreamSessionManager ssm = session.getStreamManager();

        if (ssm != null)
            setRefreshEnabled(!ssm.isStreaming());
    }

    private void fetchLatest() {
        // Also runs from CacheLoadTask.onPostExecute, when the fragment may already be detached.
        if (adapter == null || getActivity() == null)
            return;

        TweetLoader loader = new TweetLoader(getActivity(), adapter, session);
        Paging paging = loader.createPaging();

        // After a cache load, only tweets newer than the top cached item are asked for.
        if (adapter.getCount() > 0) {
            TweetItem item = adapter.getItem(0);

            if (item != null) {
                Status status = item.getStatus();

                if (status != null)
                    paging.setSinceId(status.getId());
            }
        }

        loader.loadTimeline(this, paging, 0);
    }

    /**
     * Reads this session's cached home timeline off the main thread. On the main thread it then
     * appends the items, records savedCount, places the list and calls fetchLatest.
     */
    private class CacheLoadTask extends AsyncTask<Void, Void, List<TweetItem>> {
        private Activity activity;

        CacheLoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected List<TweetItem> doInBackground(Void... data) {
            TimelineCache cache = new TimelineCache(activity, session.getSessionId(), TimelineType.HOME);

            cache.open();

            List<TweetItem> items = cache.load(activity, session);

            cache.close();

            return items;
        }

        @Override
        protected void onPostExecute(List<TweetItem> result) {
            // If the fragment is gone by the time the read ends, nothing is added and no fetch
            // starts.
            if (adapter == null || getActivity() == null)
                return;

            for (TweetItem item : result)
                adapter.add(item);

            savedCount = result.size();

            // Item 0 was the first visible item when onDestroyView wrote the cache, so putting it
            // at the saved offset brings back the old view.
            if (restoreScroll)
                listView.setSelectionFromTop(0, scrollState.getCount());

            fetchLatest();
        }
    }

    /**
     * Writes the given items to this session's home timeline cache on a background thread.
     */
    private class CacheStoreTask extends AsyncTask<TweetItem, Void, Void> {
        private Context context;

        CacheStoreTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(TweetItem... data) {
            TimelineCache cache = new TimelineCache(context, session.getSessionId(), TimelineType.HOME);
            cache.open();
            cache.store(data);
            cache.close();
            return null;
        }
    }
}
