package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.allavia.sobacha.core.LoadMode;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.friends.LegacyDatabaseHelper;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.user.UserInfo;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

/**
 * Moves the accounts of an earlier version's database into AccountDao, deletes that database and
 * opens the accounts screen, with the first moved account chosen where none is, as StartupRouter
 * does, and its token loaded for that screen's refresh.
 */
public class DatabaseUpgradeActivity extends DarkThemeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LegacyDatabaseHelper legacy = new LegacyDatabaseHelper(this);
		legacy.open();
		AccountDao dao = new AccountDao(this);
		dao.open();
		List<UserInfo> accounts = legacy.getAccounts();
		for (UserInfo account : accounts) {
			dao.saveAccount(account);
		}
		dao.close();
		legacy.close();
		deleteDatabase(legacy.getDatabaseFileName());
		SobaChaApplication app = (SobaChaApplication) getApplication();
		if (app.getLastUserId() == 0) {
			SettingsStore.putValue(this, PreferenceKey.LAST_USER_ID, accounts.get(0).getUserId());
		}
		app.applyLoadMode(LoadMode.ONLY_TOKEN);

		startActivity(new Intent(this, AccountsActivity.class));
		finish();
	}
}
