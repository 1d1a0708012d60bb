/*
 * Turns service requests into rows of a TweetAdapter. Each public load wraps one twitter4j call in
 * run, which executes it through TwitterRequest and then, on the main thread, applies the rows or
 * shows a failure toast. Timeline-style loads share loadStatuses, which uses the position and
 * paging to decide where new tweets go. Subclasses reuse run, adapter, account, formatter and
 * COUNT.
 */
package net.allavia.sobacha.twitter.action.loader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.timeline.item.TweetTextFormatter;
import net.allavia.sobacha.twitter.client.TwitterRequest;
import net.allavia.sobacha.twitter.error.ErrorFormatter;
import net.allavia.sobacha.twitter.listener.RefreshStopListener;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Status;
import twitter4j.User;

/**
 * Loads tweets and users into a list. A paging with only since_id puts the newer tweets on top, one
 * with only max_id adds older ones at the end, and one at a READ_MORE row's position fills that
 * gap. A full page that leaves older tweets unread is followed by a READ_MORE row. Muted tweets
 * are left out.
 */
public class TweetLoader {
	/**
	 * Page size for timeline, search and direct message requests, and the cap on a reply chain's
	 * length.
	 */
	static final int COUNT = 50;

	final Activity activity;
	final TweetAdapter adapter;
	final Account account;
	final TweetTextFormatter formatter;

	public TweetLoader(Activity activity, TweetAdapter adapter, Account account) {
		this.activity = activity;
		this.adapter = adapter;
		this.account = account;
		this.formatter = new TweetTextFormatter(activity);
	}

	public Paging createPaging() {
		Paging paging = new Paging();
		paging.setCount(COUNT);
		return paging;
	}

	public void loadTimeline(RefreshStopListener listener, final Paging paging, int position) {
		loadStatuses(listener, paging, position, twitter -> twitter.getHomeTimeline(paging));
	}

	public void loadMentions(RefreshStopListener listener, final Paging paging, int position) {
		loadStatuses(listener, paging, position, twitter -> twitter.getMentionsTimeline(paging));
	}

	public void loadFavorites(RefreshStopListener listener, final long userId, final Paging paging, int position) {
		loadStatuses(listener, paging, position, twitter -> twitter.getFavorites(userId, paging));
	}

	public void loadUserTimeline(RefreshStopListener listener, final long userId, final Paging paging, int position) {
		loadStatuses(listener, paging, position, twitter -> twitter.getUserTimeline(userId, paging));
	}

	public void loadListTimeline(RefreshStopListener listener, final long listId, final Paging paging, int position) {
		loadStatuses(listener, paging, position, twitter -> twitter.getUserListStatuses(listId, paging));
	}

	public void search(RefreshStopListener listener, String query, int position) {
		search(listener, new Query(query), position);
	}

	public void search(RefreshStopListener listener, final Query query, int position) {
		query.setCount(COUNT);
		Paging paging = createPaging();
		// Only positive ids are copied, so a query with neither id leaves the paging's defaults
		// and loadStatuses appends its tweets at the end.
		if (query.getSinceId() > 0) {
			paging.setSinceId(query.getSinceId());
		}
		if (query.getMaxId() > 0) {
			paging.setMaxId(query.getMaxId());
		}
		// The paging only steers placement in loadStatuses; the request itself uses the query.
		loadStatuses(listener, paging, position, twitter -> twitter.search(query).getTweets());
	}

	/** The tweet and the tweets it replies to, newest first. */
	public void loadConversation(RefreshStopListener listener, final long statusId) {
		run(listener, twitter -> {
			List<Status> chain = new ArrayList<>();
			long id = statusId;
			// Follows in-reply-to ids until one is not positive or COUNT tweets were fetched; a
			// tweet that cannot be shown ends the whole load through the failure path.
			while (id > 0 && chain.size() < COUNT) {
				Status status = twitter.showStatus(id);
				chain.add(status);
				id = status.getInReplyToStatusId();
			}
			return chain;
		}, chain -> {
			for (Status status : chain) {
				adapter.add(formatter.createStatusItem(account, status));
			}
		});
	}

	/** Users matching a word, a page at a time; the next page's number is kept as the last id. */
	public void loadUserSearch(RefreshStopListener listener, final String query, int position, final int page, long lastUserId) {
		run(listener, twitter -> twitter.searchUsers(query, page), users -> {
			for (User user : users) {
				adapter.add(formatter.createUserItem(account, user));
			}
			// The adapter's last id holds the next page number, so after page 1 it is 2; an empty
			// page turns load more off.
			adapter.setLastId(page + 1);
			adapter.setLoadMoreEnabled(!users.isEmpty());
		});
	}

	private void loadStatuses(RefreshStopListener listener, final Paging paging, final int position,
							  TwitterRequest.Request<List<Status>> request) {
		run(listener, request, statuses -> {
			List<TweetItem> items = new ArrayList<>();
			for (Status status : statuses) {
				TweetItem item = formatter.createStatusItem(account, status);
				if (!item.isFiltered()) {
					items.add(item);
				}
			}
			// A gap row is possible only when the response filled the page, counted before muted
			// tweets are dropped, and the list already had rows; for example, 50 of 50 tweets over
			// a non-empty list.
			boolean gap = statuses.size() >= paging.getCount() && adapter.getCount() > 0;
			int index;
			// A positive position is a READ_MORE row, which is removed so the tweets take its
			// place; it must be a valid index.
			if (position > 0) {
				adapter.remove(adapter.getItem(position));
				index = position;
			} else if (paging.getSinceId() > 0) {
				index = 0;
			} else {
				index = adapter.getCount();
				gap = false;
				adapter.setLoadMoreEnabled(!statuses.isEmpty());
			}
			for (TweetItem item : items) {
				// index advances with each insert, so after the loop it points just below the last
				// new tweet, where the gap row goes.
				adapter.insert(item, index++);
			}
			if (gap) {
				adapter.insert(formatter.createReadMoreItem(), index);
			}
		});
	}

	<T> void run(final RefreshStopListener listener, TwitterRequest.Request<T> request, final TwitterRequest.Result<T> result) {
		// Both callbacks run on the main thread and end with onRefreshStopped, so the refresh
		// indicator stops whether the load worked or failed.
		TwitterRequest.run(activity, account, request, value -> {
			result.done(value);
			listener.onRefreshStopped();
		}, e -> {
			ToastHelper.showToastWithDetail(activity, R.string.failed_to_load, ErrorFormatter.format(activity, e));
			listener.onRefreshStopped();
		});
	}
}
