/*
 * Refreshes stored accounts: it looks up the given user ids on the service, then rewrites each
 * account already in AccountDao. A rewritten account keeps its stored tag and note. It tells the
 * view only after the database is closed.
 */
package net.allavia.sobacha.m.action;

import android.content.Context;

import java.util.List;

import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.task.listener.RefreshableView;
import net.allavia.sobacha.twitter.client.TwitterRequest;
import net.allavia.sobacha.user.UserInfo;

import twitter4j.User;

/**
 * Brings the stored accounts' names and icons up to date from the service, keeping their tokens,
 * then asks the view to show them again.
 */
public class AccountsLoader {
	private Context context;
	private Account accountSession;

	public AccountsLoader(Context context, Account accountSession) {
		// The application context is kept because the lookup answers later, after the calling
		// screen may be gone.
		this.context = context.getApplicationContext();
		this.accountSession = accountSession;
	}

	public void load(final RefreshableView view, List<Long> userIds) {
		// The boxed list is copied into a primitive array, the form lookupUsers takes.
		final long[] ids = new long[userIds.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = userIds.get(i);
		}
		TwitterRequest.run(context, accountSession, twitter -> twitter.lookupUsers(ids), users -> {
			AccountDao dao = new AccountDao(context);
			dao.open();
			for (User user : users) {
				UserInfo stored = dao.getAccount(user.getId());
				// A returned user with no stored account is skipped, so this never adds accounts.
				if (stored != null) {
					dao.saveAccount(new UserInfo(user, stored.getTag(), stored.getNote()));
				}
			}
			dao.close();
			view.onRefresh();
		}, Throwable::printStackTrace);
	}
}
