package net.allavia.sobacha.twitter.listener;

import java.util.Set;

/** Told the ids of the members of the chosen user list. */
public interface UserListSelectionListener {
	void onSelectedUsersChanged(Set<Long> selectedUsers);
}
