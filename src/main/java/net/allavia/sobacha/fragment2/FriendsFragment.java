/*
 * Lists the friends of the user named by the "user_id" argument through
 * UserRelationLoader.loadFriends. The first page comes from loadData; more rows are appended only
 * when refresh is called with UP.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;

import net.allavia.sobacha.twitter.action.loader.UserRelationLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

/**
 * 誰かのフォロー履歴を表示します。
 */
public class FriendsFragment extends TweetListFragment {

	private long userId;

	@Override
	protected void loadData() {
		if (adapter.getCount() == 0 && adapter.isLoadMoreEnabled()
				&& !isLoading()) {
			startRefreshing();
			UserRelationLoader controller = new UserRelationLoader(getActivity(),
					adapter, session);
			controller.loadFriends(this, userId, 0);
		}
	}

	@Override
	public void refresh(RefreshDirection direction) {
		// DOWN and any other direction do nothing here, since there is no newer-first paging for
		// this list.
		if (direction == RefreshDirection.UP) {
			UserRelationLoader controller = new UserRelationLoader(getActivity(),
					adapter, session);
			// getLastId gives the point to continue from, so each call appends the next page after
			// the current rows.
			controller.loadMoreFriends(this, userId, adapter.getLastId(), 0);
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
		adapter = factory.createAdapter(TimelineType.FRIENDS);
		setupAdapter(adapter);
		// Pull-to-refresh would request DOWN, which is ignored, so it is disabled.
		setRefreshEnabled(false);
		loadData();
	}
}
