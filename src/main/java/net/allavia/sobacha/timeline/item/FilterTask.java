/*
 * Removes tweets that now match the account's filters from one or more adapters. doInBackground
 * scans each adapter under its lock and collects the matches, each paired with its adapter.
 * onPostExecute then removes them on the UI thread, so the lists change only there.
 */
package net.allavia.sobacha.timeline.item;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.adapter.TweetAdapter;

public class FilterTask extends AsyncTask<TweetAdapter, Void, List<FilterTask.FilteredItem>> {

    private Account settings;

    public FilterTask(final Account settings) {
        this.settings = settings;
    }

    @Override
    protected List<FilteredItem> doInBackground(final TweetAdapter... adapters) {
        final List<FilteredItem> filteredItems = new ArrayList<>();
        final FilterMatcher matcher = new FilterMatcher();

        for (final TweetAdapter adapter: adapters) {
            // The UI thread changes the lists through the adapter's synchronized methods, so the
            // scan holds the same lock and sees no list in the middle of a change.
            synchronized (adapter) {
                // getCount is read on every pass, and the lock keeps it from changing during the
                // scan.
                for (int i = 0; i < adapter.getCount(); i++) {
                    final TweetItem item = adapter.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    // Only these four kinds are matched, so direct messages, profiles and
                    // read-more rows are never removed.
                    switch (item.getKind()) {
                        case NORMAL:
                        case MENTION:
                        case RETWEETED:
                        case FAVORITED:
                            if (matcher.isFiltered(settings, item.getKind(),
                                    item.getStatus(), item.getSender())) {
                                // Keeps the adapter with the item so removal hits the right list
                                // when several adapters are passed.
                                filteredItems.add(new FilteredItem(adapter, item));
                            }

                        default:
                    }
                }
            }
        }

        return filteredItems;
    }

    @Override
    protected void onPostExecute(final List<FilteredItem> filteredItems) {
        for (final FilteredItem filteredItem: filteredItems) {
            final ArrayAdapter adapter = filteredItem.getAdapter();
            final TweetItem item = filteredItem.getItem();

            // An entry without an adapter or an item is skipped instead of stopping the remaining
            // removals.
            if (adapter == null || item == null) {
                continue;
            }

            // If the list changed after the scan and the item is gone, ArrayAdapter.remove leaves
            // the list as it is.
            adapter.remove(item);
        }
    }

    class FilteredItem {
        private TweetAdapter adapter;
        private TweetItem item;

        FilteredItem(final TweetAdapter adapter, final TweetItem item) {
            this.adapter = adapter;
            this.item = item;
        }

        TweetAdapter getAdapter() {
            return adapter;
        }

        TweetItem getItem() {
            return item;
        }
    }

}
