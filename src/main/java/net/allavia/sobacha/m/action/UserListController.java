/*
 * Creates, updates and deletes the account's lists, and fetches a list's member ids. Every request
 * goes through TwitterRequest with the same failure handler. Calls that change a list pass the
 * caller's row index back to its listener unchanged, so the caller can update that row without
 * searching.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import net.allavia.matecha.R;
import net.allavia.sobacha.api.listener.UserListCreatedListener;
import net.allavia.sobacha.api.listener.UserListDeletedListener;
import net.allavia.sobacha.api.listener.UserListUpdatedListener;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.notification.ToastHelper;
import net.allavia.sobacha.twitter.client.TwitterRequest;
import net.allavia.sobacha.twitter.error.ErrorFormatter;
import net.allavia.sobacha.twitter.listener.UserListSelectionListener;

import twitter4j.User;

/**
 * Creates, changes and deletes the user's lists, and fetches the members of a list. Each listener
 * is answered on the main thread; a failure shows a toast instead.
 */
public class UserListController {
	private Context context;
	private Account accountSession;

	public UserListController(Context context, Account accountSession) {
		this.context = context;
		this.accountSession = accountSession;
	}

	/**
	 * Shared by all four operations, so each failure shows the same toast with the formatted
	 * error.
	 */
	private <T> void run(TwitterRequest.Request<T> request, TwitterRequest.Result<T> result) {
		TwitterRequest.run(context, accountSession, request, result,
				e -> ToastHelper.showToastWithDetail(context, R.string.failed, ErrorFormatter.format(context, e)));
	}

	public void fetchUserList(final UserListSelectionListener listener, final long listId) {
		// Only one page is read, up to 5000 members; a cursor of -1 asks for the first page.
		run(twitter -> twitter.getUserListMembers(listId, 5000, -1L), members -> {
			// A set drops any duplicate ids, and the listener gets ids, not users.
			Set<Long> ids = new HashSet<>();
			for (User member : members) {
				ids.add(member.getId());
			}
			listener.onSelectedUsersChanged(ids);
		});
	}

	public void createUserList(final UserListCreatedListener listener, final String name, final boolean isPublic, final String description) {
		run(twitter -> twitter.createUserList(name, isPublic, description), listener::createdUserList);
	}

	public void updateUserList(final UserListUpdatedListener listener, final int index, final long listId,
							   final String name, final boolean isPublic, final String description) {
		// The index is passed through as given; the service knows nothing of it.
		run(twitter -> twitter.updateUserList(listId, name, isPublic, description), list -> listener.updatedUserList(list, index));
	}

	public void deleteUserList(final UserListDeletedListener listener, final int index, final long listId) {
		// The returned list is ignored; the listener gets only the row index.
		run(twitter -> twitter.destroyUserList(listId), list -> listener.deletedUserList(index));
	}
}
