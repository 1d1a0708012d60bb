/*
 * Session state is filled in steps. loadToken stores the application context and reads the token
 * pair from accounts.db. loadMutes refills four string sets from MuteRepository tables. loadCache
 * reads the last list id, then fetches the id sets and lists in the background. loadToken must run
 * first, because loadCache keys its store and its list request by userId, and startStreams reads
 * settings through the stored context. The getters hand out the live sets, so callers such as the
 * retweet toggle change them in place.
 */
package net.allavia.sobacha.data.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.db.MuteRepository;
import net.allavia.sobacha.db.UserListStore;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.stream.StreamSessionManager;
import net.allavia.sobacha.twitter.client.TwitterRequest;
import net.allavia.sobacha.twitter.listener.UserListsListener;
import net.allavia.sobacha.user.UserInfo;

import twitter4j.IDs;
import twitter4j.UserList;
import twitter4j.auth.AccessToken;

/**
 * The signed-in user's session: the access token, the mutes of mute.db, the ids and lists fetched
 * from the service when the session is loaded, the chosen user list and the stream manager.
 */
public class Account {
	private Context context;
	private long userId;
	private AccessToken token;
	/**
	 * Set only by loadCache and cleared by reset; loadToken leaves it unchanged.
	 */
	private boolean loggedIn;
	/**
	 * Screen names here and in excludedScreenNames are stored lowercased; words and clients keep
	 * their case.
	 */
	private final Set<String> mutedScreenNames = new HashSet<>();
	private final Set<String> excludedScreenNames = new HashSet<>();
	private final Set<String> mutedWords = new HashSet<>();
	private final Set<String> mutedClients = new HashSet<>();
	private final Set<Long> followingIds = new HashSet<>();
	private final Set<Long> blockedUserIds = new HashSet<>();
	private final Set<Long> mutedUserIds = new HashSet<>();
	private final Set<Long> noRetweetUserIds = new HashSet<>();
	/**
	 * Null until the background fetch in loadCache delivers its result, and null again after
	 * reset.
	 */
	private List<UserList> userLists;
	private long selectedListId;
	private UserListsListener userListsListener;
	private StreamSessionManager streamManager;
	private final Selection selection = new Selection();

	/**
	 * The users of the chosen list, whose streamed tweets also go to the list timeline.
	 */
	public class Selection {
		/**
		 * Passes the set to the stream manager as its excluded ids; with no stream manager set,
		 * the call does nothing.
		 */
		public void setUsers(Set<Long> users) {
			if (streamManager != null) {
				streamManager.setExcludedUserIds(users);
			}
		}
	}

	public void loadToken(Context context, long userId) {
		this.context = context.getApplicationContext();
		this.userId = userId;
		AccountDao dao = new AccountDao(context);
		dao.open();
		UserInfo account = dao.getAccount(userId);
		dao.close();
		// The stored tag and note become the token and its secret; a user id missing from
		// accounts.db leaves the token null.
		token = account == null ? null : new AccessToken(account.getTag(), account.getNote());
	}

	public void loadMutes(Context context) {
		load(context, "users", mutedScreenNames, true);
		load(context, "thumbs", excludedScreenNames, true);
		load(context, "words", mutedWords, false);
		load(context, "clients", mutedClients, false);
	}

	/**
	 * Clears the set first, so entries removed from the table disappear on reload. Locale.ROOT
	 * keeps lowercasing independent of the device language, e.g. "Alice" is stored as "alice".
	 */
	private static void load(Context context, String table, Set<String> into, boolean lowerCase) {
		MuteRepository repository = new MuteRepository(context, table);
		repository.open();
		into.clear();
		for (String value : repository.getAllKeys()) {
			into.add(lowerCase ? value.toLowerCase(Locale.ROOT) : value);
		}
		repository.close();
	}

	/**
	 * Marks the session loaded and fetches, in the background, the ids the mute filter uses and
	 * the user's lists, with the list chosen last.
	 */
	public void loadCache(Context context) {
		loggedIn = true;
		UserListStore store = new UserListStore(context, userId);
		store.open();
		selectedListId = store.getLastListId();
		store.close();
		// The first lambda fetches in the background and the second receives its list. The id sets
		// are only added to, never cleared here, so a reload without reset keeps ids from before.
		TwitterRequest.run(context, this, twitter -> {
			// A cursor of -1 requests the first page, so only that page of friend ids, and of mute
			// ids below, is read.
			addAll(followingIds, twitter.getFriendsIDs(-1L));
			addAll(blockedUserIds, twitter.getBlocksIDs());
			addAll(mutedUserIds, twitter.getMutesIDs(-1L));
			addAll(noRetweetUserIds, twitter.getNoRetweetsFriendships());
			return new ArrayList<UserList>(twitter.getUserLists(userId));
		}, lists -> {
			userLists = lists;
			if (userListsListener != null) {
				userListsListener.onUserListsChanged(lists);
			}
		}, Throwable::printStackTrace);
	}

	private static void addAll(Set<Long> into, IDs ids) {
		for (long id : ids.getIDs()) {
			into.add(id);
		}
	}

	/** Streams start only where USER_STREAM is on. */
	public void startStreams() {
		if (streamManager != null && SettingsStore.getBoolean(context, PreferenceKey.USER_STREAM)) {
			streamManager.start();
		}
	}

	/**
	 * Clears the service-side state but keeps userId, the context, the stream manager, the four
	 * mute sets and the selection.
	 */
	public void reset() {
		loggedIn = false;
		token = null;
		userLists = null;
		selectedListId = 0;
		followingIds.clear();
		blockedUserIds.clear();
		mutedUserIds.clear();
		noRetweetUserIds.clear();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * The context argument is not used; this returns the token set by loadToken, which is null
	 * before that call or after reset.
	 */
	public AccessToken getToken(Context context) {
		return token;
	}

	public long getUserId() {
		return userId;
	}

	/** Scroll positions and the timeline cache are kept per signed-in user. */
	public long getSessionId() {
		return userId;
	}

	public StreamSessionManager getStreamManager() {
		return streamManager;
	}

	public void setStreamManager(StreamSessionManager streamManager) {
		this.streamManager = streamManager;
	}

	public List<UserList> getUserLists() {
		return userLists;
	}

	public long getSelectedListId() {
		return selectedListId;
	}

	public void setSelectedListId(long selectedListId) {
		this.selectedListId = selectedListId;
	}

	public void setUserListsListener(UserListsListener userListsListener) {
		this.userListsListener = userListsListener;
	}

	public Selection getSelection() {
		return selection;
	}

	public Set<String> getMutedScreenNames() {
		return mutedScreenNames;
	}

	public Set<String> getExcludedScreenNames() {
		return excludedScreenNames;
	}

	public Set<String> getMutedWords() {
		return mutedWords;
	}

	public Set<String> getMutedClients() {
		return mutedClients;
	}

	public Set<Long> getFollowingIds() {
		return followingIds;
	}

	public Set<Long> getBlockedUserIds() {
		return blockedUserIds;
	}

	public Set<Long> getMutedUserIds() {
		return mutedUserIds;
	}

	public Set<Long> getNoRetweetUserIds() {
		return noRetweetUserIds;
	}

	/** No setting turns following-only on, so the filter keeps it off. */
	public boolean isFollowingOnly() {
		return false;
	}
}
