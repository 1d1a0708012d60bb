package net.allavia.sobacha.twitter.action.loader;

import android.app.Activity;

import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.twitter.listener.RefreshStopListener;

import twitter4j.PagableResponseList;
import twitter4j.User;

/**
 * Loads a user's followers or the users they follow, a page at a time; the next page's cursor is
 * kept as the list's last id, and load more stops at the last page.
 */
public class UserRelationLoader extends TweetLoader {
	public UserRelationLoader(Activity activity, TweetAdapter adapter, Account account) {
		super(activity, adapter, account);
	}

	public void loadFollowers(RefreshStopListener listener, long userId, int position) {
		loadMoreFollowers(listener, userId, -1L, position);
	}

	public void loadMoreFollowers(RefreshStopListener listener, final long userId, final long cursor, int position) {
		run(listener, twitter -> twitter.getFollowersList(userId, cursor), this::show);
	}

	public void loadFriends(RefreshStopListener listener, long userId, int position) {
		loadMoreFriends(listener, userId, -1L, position);
	}

	public void loadMoreFriends(RefreshStopListener listener, final long userId, final long cursor, int position) {
		run(listener, twitter -> twitter.getFriendsList(userId, cursor), this::show);
	}

	private void show(PagableResponseList<User> users) {
		for (User user : users) {
			adapter.add(formatter.createUserItem(account, user));
		}
		adapter.setLastId(users.getNextCursor());
		adapter.setLoadMoreEnabled(users.hasNext());
	}
}
