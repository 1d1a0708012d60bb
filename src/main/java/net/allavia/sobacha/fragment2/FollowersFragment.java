/*
 * Lists the followers of the user named by the "user_id" argument through UserRelationLoader. The
 * first page comes from loadData, and later pages come only from refresh in the UP direction,
 * continuing from the adapter's last id.
 */
package net.allavia.sobacha.fragment2;

import android.os.Bundle;

import net.allavia.sobacha.twitter.action.loader.UserRelationLoader;
import net.allavia.sobacha.adapter.TimelineAdapterFactory;
import net.allavia.sobacha.ui.list.refresh.RefreshDirection;
import net.allavia.sobacha.ui.type.TimelineType;

/**
 * 誰かのフォロワーを表示します。
 */
public class FollowersFragment extends TweetListFragment {

	private long userId;

	@Override
	protected void loadData() {
		if (adapter.getCount() == 0 && adapter.isLoadMoreEnabled()
				&& !isLoading()) {
			startRefreshing();
			UserRelationLoader controller = new UserRelationLoader(getActivity(), adapter,
					session);
			controller.loadFollowers(this, userId, 0);
		}
	}

	@Override
	public void refresh(RefreshDirection direction) {
		// Only UP loads more; any other direction starts no request and leaves the spinner alone.
		if (direction == RefreshDirection.UP) {
			UserRelationLoader controller = new UserRelationLoader(getActivity(), adapter,
					session);
			// The adapter's last id is passed so the next request continues after the rows already
			// shown.
			controller.loadMoreFollowers(this, userId,
					adapter.getLastId(), 0);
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
		adapter = factory.createAdapter(TimelineType.FOLLOWERS);
		setupAdapter(adapter);
		// A swipe would call refresh(DOWN), which this class ignores, so the gesture is turned
		// off.
		setRefreshEnabled(false);
		loadData();
	}
}
