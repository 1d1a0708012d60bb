/*
 * Checks FilterMatcher.isFiltered on statuses built from JSON with twitter4j's
 * TwitterObjectFactory, against an Account subclass whose one override makes the following-only
 * flag settable per test. Each test fills the account's mute, block, no-retweet and following
 * collections, then asserts which statuses, for which tweet kind and optional liking user, are
 * hidden.
 */
package net.allavia.sobacha.timeline.item;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.allavia.sobacha.data.account.Account;

import org.junit.Test;

import twitter4j.Status;
import twitter4j.TwitterObjectFactory;
import twitter4j.User;

public class FilterMatcherTest {
	/**
	 * JUnit creates a new instance for each test method, so what one test adds to the account is
	 * not seen by another.
	 */
	private final FilterMatcher matcher = new FilterMatcher();
	private boolean followingOnly;
	private final Account account = new Account() {
		@Override
		public boolean isFollowingOnly() {
			return followingOnly;
		}
	};

	/**
	 * The JSON is built by plain concatenation with no escaping, so screen names must not contain
	 * quotes.
	 */
	private static String user(long id, String screenName) {
		return "{\"id\":" + id + ",\"screen_name\":\"" + screenName + "\",\"name\":\"" + screenName + "\"}";
	}

	/**
	 * Every status gets id 1 and a source whose link text is Web, which the muted client "Web"
	 * matches.
	 */
	private static Status status(long authorId, String author, String text) throws Exception {
		return TwitterObjectFactory.createStatus("{\"id\":1,\"text\":\"" + text + "\",\"source\":\"<a href=\\\"x\\\">Web</a>\","
				+ "\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user(authorId, author) + "}");
	}

	/**
	 * Builds a retweet with outer id 2 by the retweeter, wrapping a copy of the original's text
	 * and author.
	 */
	private static Status retweet(long byId, String by, Status original) throws Exception {
		return TwitterObjectFactory.createStatus("{\"id\":2,\"text\":\"RT\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\","
				+ "\"user\":" + user(byId, by) + ",\"retweeted_status\":{\"id\":1,\"text\":\"" + original.getText()
				+ "\",\"source\":\"Web\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user(original.getUser().getId(), original.getUser().getScreenName()) + "}}");
	}

	@Test
	public void mutedNamesHideAuthorsRetweetersAndMentionsInAnyCase() throws Exception {
		account.getMutedScreenNames().add("bob");
		// Matching ignores case: "Bob" as author, "@BOB" as a mention and "bob" as retweeter are
		// all hidden.
		assertTrue(matcher.isFiltered(account, TweetKind.NORMAL, status(2, "Bob", "hi"), null));
		assertTrue(matcher.isFiltered(account, TweetKind.NORMAL, status(3, "carol", "hello @BOB"), null));
		assertTrue(matcher.isFiltered(account, TweetKind.RETWEETED, retweet(2, "bob", status(3, "carol", "hi")), null));
		assertFalse(matcher.isFiltered(account, TweetKind.NORMAL, status(3, "carol", "hello"), null));
	}

	@Test
	public void blockedMutedAndNoRetweetIdsClientsAndWords() throws Exception {
		account.getBlockedUserIds().add(4L);
		account.getMutedUserIds().add(5L);
		account.getNoRetweetUserIds().add(6L);
		account.getMutedClients().add("Web");
		account.getMutedWords().add("spoiler");
		assertTrue(matcher.isFiltered(account, TweetKind.NORMAL, status(4, "d", "x"), null));
		assertTrue(matcher.isFiltered(account, TweetKind.MENTION, status(5, "e", "x"), null));
		Status fromSix = status(6, "f", "x");
		// User 6 is only in the no-retweet set, so an ordinary tweet of theirs from the App client
		// stays visible.
		assertFalse(matcher.isFiltered(account, TweetKind.NORMAL, TwitterObjectFactory.createStatus(
				"{\"id\":1,\"text\":\"x\",\"source\":\"App\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user(6, "f") + "}"), null));
		// The same user's retweet is hidden by the no-retweet set.
		assertTrue(matcher.isFiltered(account, TweetKind.RETWEETED, retweet(6, "f", status(7, "g", "x")), null));
		// From the Web client, user 6's own tweet is hidden by the muted client rather than by the
		// no-retweet set.
		assertTrue(matcher.isFiltered(account, TweetKind.NORMAL, fromSix, null));
		assertTrue(matcher.isFiltered(account, TweetKind.NORMAL, TwitterObjectFactory.createStatus(
				"{\"id\":1,\"text\":\"a spoiler\",\"source\":\"App\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user(8, "h") + "}"), null));
		User liker = TwitterObjectFactory.createUser(user(4, "d"));
		// The author, user 8, is in no set; the tweet is hidden because the liker, user 4, is
		// blocked.
		assertTrue(matcher.isFiltered(account, TweetKind.FAVORITED, TwitterObjectFactory.createStatus(
				"{\"id\":1,\"text\":\"x\",\"source\":\"App\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user(8, "h") + "}"), liker));
	}

	@Test
	public void followingOnlyDropsMentionsFromStrangersEvenWithOneFollowedUser() throws Exception {
		followingOnly = true;
		account.getFollowingIds().add(9L);
		// Following only one user, 9, still hides a mention from user 10 who is not followed,
		// while the followed user's mention stays.
		assertTrue(matcher.isFiltered(account, TweetKind.MENTION, TwitterObjectFactory.createStatus(
				"{\"id\":1,\"text\":\"@me\",\"source\":\"App\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user(10, "stranger") + "}"), null));
		assertFalse(matcher.isFiltered(account, TweetKind.MENTION, TwitterObjectFactory.createStatus(
				"{\"id\":1,\"text\":\"@me\",\"source\":\"App\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user(9, "friend") + "}"), null));
	}
}
