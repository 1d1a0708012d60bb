package net.allavia.sobacha.data.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.user.UserInfo;

/**
 * The signed-in users, read from AccountDao when the session loads.
 */
public class UserStore {
	private List<UserInfo> users = new ArrayList<>();

	public void load(Context context) {
		AccountDao dao = new AccountDao(context);
		dao.open();
		users = dao.getAccounts();
		dao.close();
	}
}
