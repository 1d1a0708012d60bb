/*
 * Callback handed a user list once it has been created.
 */
package net.allavia.sobacha.api.listener;

import twitter4j.UserList;

public interface UserListCreatedListener {
	void createdUserList(UserList userList);
}
