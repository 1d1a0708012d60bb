/*
 * Decides at startup whether to leave the current activity. With no stored accounts, it opens a
 * database upgrade screen or the accounts screen, finishes the caller and returns true. With
 * accounts present but no last user recorded, it saves the first account's user id and returns
 * false so startup continues.
 */
package net.allavia.sobacha.view.activity.navigation;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.friends.LegacyDatabaseHelper;
import net.allavia.sobacha.user.UserInfo;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.view.activity.AccountsActivity;
import net.allavia.sobacha.view.activity.DatabaseUpgradeActivity;

public class StartupRouter {
    // return true if navigation occured
    public boolean routeOnStartup(Activity activity, long lastUserId) {
        AccountDao accountDao = new AccountDao(activity);
        accountDao.open();
        int currentAccountCount = accountDao.getAccountCount();
        accountDao.close();

        if(currentAccountCount == 0) {
            LegacyDatabaseHelper legacyDatabaseHelper = new LegacyDatabaseHelper(activity);
            legacyDatabaseHelper.open();
            int legacyAccountCount = legacyDatabaseHelper.getAccountCount();
            legacyDatabaseHelper.close();

            Intent intent;
            // Accounts that exist only in the legacy database have to be migrated first.
            if(legacyAccountCount > 0) {
                intent = new Intent(activity, DatabaseUpgradeActivity.class);
            } else {
                // With no legacy accounts, the old database file is deleted once its helper is
                // closed, and the user is sent to the accounts screen.
                activity.deleteDatabase(legacyDatabaseHelper.getDatabaseFileName());
                intent = new Intent(activity, AccountsActivity.class);
            }
            activity.startActivity(intent);
            activity.finish();
            return true;
        } else if (lastUserId == 0) {
            AccountDao dao = new AccountDao(activity);
            dao.open();
            List<UserInfo> list = dao.getAccounts();
            dao.close();

            // Index 0 exists here because the account count was above zero.
            SettingsStore.putValue(activity, PreferenceKey.LAST_USER_ID, list.get(0).getUserId());
            return false;
        }
        return false;
    }
}
