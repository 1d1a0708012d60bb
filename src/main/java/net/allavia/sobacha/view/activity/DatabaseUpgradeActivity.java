package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.os.Bundle;

import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.friends.LegacyDatabaseHelper;
import net.allavia.sobacha.user.UserInfo;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

/**
 * Moves the accounts of an earlier version's database into AccountDao, deletes that database and
 * opens the accounts screen.
 */
public class DatabaseUpgradeActivity extends DarkThemeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LegacyDatabaseHelper legacy = new LegacyDatabaseHelper(this);
		legacy.open();
		AccountDao dao = new AccountDao(this);
		dao.open();
		for (UserInfo account : legacy.getAccounts()) {
			dao.saveAccount(account);
		}
		dao.close();
		legacy.close();
		deleteDatabase(legacy.getDatabaseFileName());

		startActivity(new Intent(this, AccountsActivity.class));
		finish();
	}
}
