/*
 * Shows a user's favorited tweets in a list whose adapter comes from the parent fragment.
 * onActivityCreated reads the user id, builds the adapter and makes the first load, and refresh
 * then pages newer or older tweets through TweetLoader.loadFavorites, relative to the tweets the
 * adapter already holds.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;

import net.allavia.sobacha.twitter.action.loader.TweetLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

import twitter4j.Paging;

/**
 * ふぁぼ履歴を表示します。
 */
public class FavoritesFragment extends TweetListFragment {

	/**
	 * Id of the user whose favorites are shown, read from the "user_id" argument before any load
	 * runs.
	 */
	private long userId;

	@Override
	protected void loadData() {
		// This loads only on first fill: the list is empty, more is allowed, and nothing is in
		// flight. Repeated onDataChanged calls therefore do not duplicate items.
		if (adapter.getCount() == 0 && adapter.isLoadMoreEnabled()
				&& !isLoading()) {
			startRefreshing();
			TweetLoader loader = new TweetLoader(getActivity(), adapter,
					session);
			Paging paging = loader.createPaging();
			loader.loadFavorites(this, userId, paging, 0);
		}
	}

	@Override
	public void refresh(RefreshDirection direction) {
		// With no items there is no id to page from, so the spinner is only stopped.
		if (adapter.getCount() > 0) {
			TweetLoader loader = new TweetLoader(getActivity(), adapter,
					session);
			Paging paging = loader.createPaging();
			if (direction == RefreshDirection.DOWN) {
				TweetItem _topItem = adapter.getItem(0);
				if (_topItem != null) {
					// since_id asks only for tweets newer than the top one; with a top id of 500,
					// only ids above 500 come back.
					paging.setSinceId(_topItem.getStatus().getId());
				}
			} else {
				TweetItem _lastItem = adapter
						.getItem(adapter.getCount() - 1);
				if (_lastItem != null) {
					// max_id is inclusive, so subtracting 1 keeps the bottom tweet from being
					// fetched again; a last id of 300 asks for 299 and below.
					paging.setMaxId(_lastItem.getStatus().getId() - 1L);
				}
			}
			loader.loadFavorites(this, userId, paging, 0);
		} else {
			stopRefreshing();
		}
	}

	@Override
	public void onPageChanged(int position) {}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		userId = args.getLong("user_id");
		TimelineAdapterFactory factory = (TimelineAdapterFactory) getParentFragment();
		adapter = factory.createAdapter(TimelineType.FAVORITES);
		setupAdapter(adapter);
		loadData();
	}
}
