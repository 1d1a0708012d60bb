/*
 * Shows one user's tweets. The user id comes from the fragment arguments, the adapter from the
 * parent factory, and TweetLoader fills it. loadData makes the first request only for an empty
 * list, and refresh pages newer or older tweets using the ids at either end of the adapter.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;

import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

import twitter4j.Paging;

public class UserTimelineFragment extends TweetListFragment {
    private long userId;

    @Override
    protected void loadData() {
        // Skipped when rows already exist, load-more is off, or a load is running, so repeated
        // calls do not fetch the first page twice.
        if (adapter.getCount() == 0) {
            if (adapter.isLoadMoreEnabled() && !isLoading()) {
                startRefreshing();

                TweetLoader loader = new TweetLoader(getActivity(), adapter,
                        session);
                Paging paging = loader.createPaging();

                loader.loadUserTimeline(this, userId, paging, 0);
            }
        }
    }

    @Override
    public void onPageChanged(int pageNavigationPosition) {
        // do nothing
    }

    @Override
    public void refresh(RefreshDirection direction) {
        if (adapter.getCount() > 0) {
            TweetLoader loader = new TweetLoader(getActivity(), adapter,
                    session);
            Paging paging = loader.createPaging();

            if (direction == RefreshDirection.DOWN) {
                TweetItem newestTweet = adapter.getItem(0);

                if (newestTweet != null) {
                    // DOWN asks only for tweets newer than the top row.
                    paging.setSinceId(newestTweet.getStatus().getId());
                }
            } else {
                TweetItem tweet = adapter.getItem(adapter.getCount() - 1);

                if (tweet != null) {
                    // Any other direction asks for tweets older than the last row, and the minus
                    // one excludes that row; for example, a last id of 1000 gives a max id of 999.
                    paging.setMaxId(tweet.getStatus().getId() - 1);
                }
            }

            loader.loadUserTimeline(this, userId, paging, 0);
        } else {
            stopRefreshing();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong yields 0 when user_id is absent. The id must be set before loadData below
        // uses it.
        userId = getArguments().getLong("user_id");
        adapter = ((TimelineAdapterFactory) getParentFragment())
                .createAdapter(TimelineType.USER_TIMELINE);
        setupAdapter(adapter);
        loadData();
    }
}
