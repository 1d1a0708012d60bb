/*
 * Callback handed the index of a user list after deletion.
 */
package net.allavia.sobacha.api.listener;

public interface UserListDeletedListener {
	void deletedUserList(int index);
}
