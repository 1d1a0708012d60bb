/*
 * Receives the user lists as twitter4j UserList objects.
 */
package net.allavia.sobacha.twitter.listener;

import java.util.List;

import twitter4j.UserList;

public interface UserListsListener {
	void onUserListsChanged(List<UserList> userLists);
}
