/*
 * Shows the user's mentions, using an adapter from the hosting activity. loadData does the first
 * load when the list is empty. refresh pages newer tweets from the top item, or older tweets from
 * the bottom item, and passes position 0 to the loader.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;

import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

import twitter4j.Paging;

public class MentionsFragment extends TweetListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TimelineAdapterFactory factory = (TimelineAdapterFactory) getActivity();

        adapter = factory.createAdapter(TimelineType.MENTION);
        setupAdapter(adapter);
        loadData();
    }

    @Override
    public void refresh(RefreshDirection direction) {
        // With an empty list there is no tweet to page from, so only the spinner stops.
        if (adapter.getCount() > 0) {
            TweetLoader loader = new TweetLoader(getActivity(), adapter, session);
            Paging paging = loader.createPaging();

            if (direction == RefreshDirection.DOWN) {
                TweetItem item = adapter.getItem(0);

                // Unlike the home timeline, getStatus is used unchecked, so every item here must
                // carry a status.
                if (item != null)
                    paging.setSinceId(item.getStatus().getId());
            } else {
                TweetItem item = adapter.getItem(adapter.getCount() - 1);

                // Minus one so the bottom tweet is not loaded again, e.g. bottom id 500 gives
                // maxId 499.
                if (item != null)
                    paging.setMaxId(item.getStatus().getId() - 1);
            }

            loader.loadMentions(this, paging, 0);
        } else {
            stopRefreshing();
        }
    }

    @Override
    protected void loadData() {
        // Skips if items exist, load-more is off, or a load is running, so only one first load can
        // start.
        if (adapter.getCount() == 0 && adapter.isLoadMoreEnabled() && !isLoading()) {
            TweetLoader loader = new TweetLoader(getActivity(), adapter, session);
            Paging paging = loader.createPaging();

            startRefreshing();
            loader.loadMentions(this, paging, 0);
        }
    }

    @Override
    public void onPageChanged(int position) {

    }
}
