/*
 * Callback handed a changed user list and its index.
 */
package net.allavia.sobacha.api.listener;

import twitter4j.UserList;

public interface UserListUpdatedListener {
	void updatedUserList(UserList userList, int index);
}
