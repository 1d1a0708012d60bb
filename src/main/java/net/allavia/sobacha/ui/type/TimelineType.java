/*
 * Pairs each kind of tab with a fragment class and the string resource that TabBuilder sets as the
 * tab's title. ScreenType groups these constants into screens.
 */
package net.allavia.sobacha.ui.type;

import net.allavia.matecha.R;
import net.allavia.sobacha.fragment.UserDetailFragment;
import net.allavia.sobacha.fragment2.DirectConversationFragment;
import net.allavia.sobacha.fragment2.DirectMessagesFragment;
import net.allavia.sobacha.fragment2.FavoritesFragment;
import net.allavia.sobacha.fragment2.FollowersFragment;
import net.allavia.sobacha.fragment2.FriendsFragment;
import net.allavia.sobacha.fragment2.HomeTimelineFragment;
import net.allavia.sobacha.fragment2.MentionsFragment;
import net.allavia.sobacha.fragment2.SearchFragment;
import net.allavia.sobacha.fragment2.UserSearchFragment;
import net.allavia.sobacha.fragment2.StatusConversationFragment;
import net.allavia.sobacha.fragment2.UserListFragment;
import net.allavia.sobacha.fragment2.UserTimelineFragment;

/**
 * A tab's list: the fragment that shows it and its title.
 */
public enum TimelineType {
	/**
	 * The order of these constants is their ordinal only; each screen's tab order comes from
	 * ScreenType.
	 */
	HOME(HomeTimelineFragment.class, R.string.home),
	MENTION(MentionsFragment.class, R.string.mentions),
	DIRECT_MESSAGE(DirectMessagesFragment.class, R.string.messages),
	USER_LIST(UserListFragment.class, R.string.lists),
	/**
	 * SEARCH is both a tab of the main screen and the only tab of the search screen.
	 */
	SEARCH(SearchFragment.class, R.string.search),
	USER_SEARCH(UserSearchFragment.class, R.string.users),
	CONVERSATION(StatusConversationFragment.class, R.string.conversation),
	/**
	 * Has the same title as DIRECT_MESSAGE, so both tabs read the same.
	 */
	DM_CONVERSATION(DirectConversationFragment.class, R.string.messages),
	USER_DETAIL(UserDetailFragment.class, R.string.profile),
	USER_TIMELINE(UserTimelineFragment.class, R.string.tweets),
	FRIENDS(FriendsFragment.class, R.string.following),
	FOLLOWERS(FollowersFragment.class, R.string.follower),
	FAVORITES(FavoritesFragment.class, R.string.likes);

	/**
	 * Typed as any class; nothing here checks that it is a fragment.
	 */
	private final Class<?> fragmentClass;
	/**
	 * A string resource id, which TabBuilder passes to TextView.setText.
	 */
	private final int titleId;

	TimelineType(Class<?> fragmentClass, int titleId) {
		this.fragmentClass = fragmentClass;
		this.titleId = titleId;
	}

	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

	public int getTitleId() {
		return titleId;
	}
}
