package net.allavia.sobacha.twitter.action.loader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.allavia.sobacha.adapter.TweetAdapter;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.timeline.item.TweetKind;
import net.allavia.sobacha.twitter.listener.RefreshStopListener;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Loads direct messages, received and sent: one row per conversation, newest first, or the
 * messages of one conversation, oldest first.
 */
public class DirectMessageLoader extends TweetLoader {
	public DirectMessageLoader(Activity activity, TweetAdapter adapter, Account account) {
		super(activity, adapter, account);
	}

	public void loadMessages(RefreshStopListener listener) {
		run(listener, this::allMessages, messages -> {
			Set<Long> users = new HashSet<>();
			for (DirectMessage message : messages) {
				long other = message.getSenderId() == account.getUserId() ? message.getRecipientId() : message.getSenderId();
				if (users.add(other)) {
					adapter.add(formatter.createMessageItem(account, message, TweetKind.DIRECT_MESSAGE_USER));
				}
			}
		});
	}

	public void loadConversation(RefreshStopListener listener, final long userId) {
		run(listener, this::allMessages, messages -> {
			Collections.reverse(messages);
			for (DirectMessage message : messages) {
				if (message.getSenderId() == userId || message.getRecipientId() == userId) {
					adapter.add(formatter.createMessageItem(account, message, TweetKind.DIRECT_MESSAGE));
				}
			}
		});
	}

	private List<DirectMessage> allMessages(Twitter twitter) throws TwitterException {
		List<DirectMessage> messages = new ArrayList<>(twitter.getDirectMessages(createPaging()));
		messages.addAll(twitter.getSentDirectMessages(createPaging()));
		messages.sort(Comparator.comparing(DirectMessage::getCreatedAt).thenComparing(DirectMessage::getId).reversed());
		return messages;
	}
}
