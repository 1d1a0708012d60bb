package net.allavia.sobacha.task;

import android.app.Activity;

import java.util.List;
import java.util.TimerTask;

import net.allavia.sobacha.adapter.PendingTweetAdapter;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.twitter.client.TwitterClientFactory;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.StatusListener;
import twitter4j.TwitterException;

/**
 * Each run fetches the home tweets newer than the newest one shown and hands them, oldest first,
 * to the stream's listener, which puts them into the lists.
 */
public class PendingFlushTask extends TimerTask {
	private Activity activity;
	private PendingTweetAdapter homeList;
	private StatusListener listener;
	private Account account;

	public PendingFlushTask(Activity activity, PendingTweetAdapter homeList, StatusListener listener, Account account) {
		this.activity = activity;
		this.homeList = homeList;
		this.listener = listener;
		this.account = account;
	}

	@Override
	public void run() {
		long sinceId = newestId();
		if (sinceId <= 0) {
			return;
		}
		try {
			List<Status> statuses = new TwitterClientFactory().createTwitter(activity, account.getToken(activity))
					.getHomeTimeline(new Paging(sinceId));
			for (int i = statuses.size() - 1; i >= 0; i--) {
				listener.onStatus(statuses.get(i));
			}
		} catch (TwitterException e) {
			listener.onException(e);
		}
	}

	/** The newest tweet among the rows: a like or retweet notice row on top carries an older one. */
	private long newestId() {
		long newest = 0;
		for (int i = 0; homeList != null && i < homeList.getCount(); i++) {
			TweetItem item = homeList.getItem(i);
			if (item != null && item.getStatus() != null) {
				newest = Math.max(newest, item.getStatus().getId());
			}
		}
		return newest;
	}
}
