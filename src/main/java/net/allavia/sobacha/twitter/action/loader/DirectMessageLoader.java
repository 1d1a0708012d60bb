/*
 * Fetches up to COUNT direct messages plus every user who sent or received one, then fills the
 * adapter with either one row per conversation partner or the messages exchanged with one user.
 * Both loads go through the inherited run, so allMessages runs off the main thread and the adapter
 * is changed only in the result callback.
 */
package net.allavia.sobacha.twitter.action.loader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.timeline.item.TweetKind;
import net.allavia.sobacha.twitter.listener.RefreshStopListener;

import twitter4j.DirectMessage;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Loads the direct messages of the last 30 days, received and sent: one row per conversation,
 * newest first, or the whole of one conversation, oldest first.
 */
public class DirectMessageLoader extends TweetLoader {
	public DirectMessageLoader(Activity activity, TweetAdapter adapter, Account account) {
		super(activity, adapter, account);
	}

	/**
	 * Carries the fetch from the background thread to the main-thread callback; users is keyed by
	 * id, so rows find the sender or partner without another request.
	 */
	private static class Messages {
		List<DirectMessage> list;
		Map<Long, User> users = new HashMap<>();
	}

	public void loadMessages(RefreshStopListener listener) {
		run(listener, this::allMessages, messages -> {
			// Insertion order follows the list, so each partner gets one row, for the first and
			// newest message seen; for example, messages from A, B and A give rows for A and B.
			Set<Long> shown = new LinkedHashSet<>();
			for (DirectMessage message : messages.list) {
				long other = other(message);
				if (shown.add(other)) {
					adapter.add(formatter.createMessageItem(account, message, messages.users.get(other), TweetKind.DIRECT_MESSAGE_USER));
				}
			}
		});
	}

	public void loadConversation(RefreshStopListener listener, final long userId) {
		run(listener, this::allMessages, messages -> {
			adapter.clear();
			adapter.setLoadMoreEnabled(false);
			// The loop walks backwards because the list is newest first, so the conversation is
			// added oldest first.
			for (int i = messages.list.size() - 1; i >= 0; i--) {
				DirectMessage message = messages.list.get(i);
				if (other(message) == userId) {
					adapter.add(formatter.createMessageItem(account, message, messages.users.get(message.getSenderId()), TweetKind.DIRECT_MESSAGE));
				}
			}
		});
	}

	/**
	 * For a message the account sent this is the recipient, otherwise the sender.
	 */
	private long other(DirectMessage message) {
		return message.getSenderId() == account.getUserId() ? message.getRecipientId() : message.getSenderId();
	}

	/** The messages, newest first, and the users who sent or received them. */
	private Messages allMessages(Twitter twitter) throws TwitterException {
		Messages messages = new Messages();
		messages.list = new ArrayList<>(twitter.getDirectMessages(COUNT));
		Set<Long> ids = new LinkedHashSet<>();
		for (DirectMessage message : messages.list) {
			ids.add(message.getSenderId());
			ids.add(message.getRecipientId());
		}
		// lookupUsers is asked only when there is at least one id.
		if (!ids.isEmpty()) {
			long[] lookup = new long[ids.size()];
			int i = 0;
			for (long id : ids) {
				lookup[i++] = id;
			}
			for (User user : twitter.lookupUsers(lookup)) {
				messages.users.put(user.getId(), user);
			}
		}
		return messages;
	}
}
