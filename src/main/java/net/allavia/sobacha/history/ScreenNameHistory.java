package net.allavia.sobacha.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.user.UserInfo;

/**
 * Screen names offered while one is typed: those of the signed-in accounts other than this user.
 */
public class ScreenNameHistory {
	public String[] getScreenNames(Context context, long userId) {
		AccountDao dao = new AccountDao(context);
		dao.open();
		List<String> names = new ArrayList<>();
		for (UserInfo account : dao.getAccounts()) {
			if (account.getUserId() != userId) {
				names.add(account.getScreenName());
			}
		}
		dao.close();
		return names.toArray(new String[0]);
	}
}
