/*
 * Lists the saved accounts from AccountDao as rows, followed by one add row, so the user can
 * choose an account, remove other accounts or go to the login screen. onCreate reads the
 * application's last user id into both selectedUserId and initialUserId, builds the adapter, wires
 * the list listeners and fills the rows through loadAccounts. With no saved account it opens
 * LoginActivity at once; otherwise it passes the loaded ids to AccountsLoader. Tapping an account
 * stores its id under LAST_USER_ID, and leaving with the back key calls the application's logout
 * with that id when it differs from the starting one.
 */
package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.db.AccountDao;
import net.allavia.sobacha.user.UserInfo;
import net.allavia.sobacha.dialog.MessageDialog;
import net.allavia.sobacha.preference.SettingsStore;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.preference.key.PreferenceKey;
import net.allavia.sobacha.settings.theme.ThemeMode;
import net.allavia.sobacha.m.action.AccountsLoader;
import net.allavia.sobacha.task.listener.RefreshableView;
import net.allavia.sobacha.adapter.AccountAdapter;
import net.allavia.sobacha.timeline.item.TimelineItemState;
import net.allavia.sobacha.ui.theme.ThemeHelper;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

// show accounts to choose and remove the account.
public class AccountsActivity extends DarkThemeActivity implements RefreshableView {

    /**
     * Holds one row per stored account plus the trailing add row, and loadAccounts rebuilds it in
     * full each time.
     */
    private AccountAdapter accountAdapter;
    /**
     * Id of the account marked as chosen in the list; it starts as the last user id and changes on
     * each tap of an account row.
     */
    private long selectedUserId;
    /**
     * Last user id at startup, which the back key compares with selectedUserId to decide whether
     * to switch accounts.
     */
    private long initialUserId;
    /**
     * Cleared before finishing toward the login screen, so a back key release during that finish
     * does not switch accounts.
     */
    private boolean ready;
    /**
     * Ids of the listed accounts in list order, without the add row.
     */
    private List<Long> accountIds;

    private void setupListViews() {
        ListView lvAccounts = findViewById(R.id.listViewAccounts);
        lvAccounts.setAdapter(accountAdapter);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimelineItemState state = accountAdapter.getItem(position);
                if (state == null) {
                    return;
                }
                // Only the add row has selected set, so tapping it opens the login screen instead
                // of choosing an account.
                if (state.isSelected()) {
                    openLoginScreen();
                }
                else {
                    // Hidden marks the chosen row here as it does in loadAccounts: the tapped row
                    // gets it and every other row loses it.
                    for (int i = 0; i < accountAdapter.getCount(); i++) {
                        TimelineItemState other = accountAdapter.getItem(i);
                        if (other != null) {
                            if (accountAdapter.getItemId(i) == id) {
                                other.setHidden(true);
                            }
                            else {
                                other.setHidden(false);
                            }
                        }
                    }
                    accountAdapter.notifyDataSetChanged();
                    selectedUserId = state.getId();
                    // Stored at once; the back key later compares this value with initialUserId.
                    SettingsStore.putValue(AccountsActivity.this, PreferenceKey.LAST_USER_ID, selectedUserId);
                }
            }
        };

        lvAccounts.setOnItemClickListener(itemClickListener);

        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TimelineItemState state = accountAdapter.getItem(position);
                // The trailing add row (setSelected(true), id -1) is no account to remove.
                if (state == null || state.isSelected()) {
                    return true;
                }

                final long userId = state.getId();
                // The currently chosen account cannot be removed, so long-pressing it shows no
                // dialog but still consumes the press.
                if (userId != selectedUserId) {
                    new MessageDialog() {
                        @Override
                        public void onPositive() {
                            AccountDao dao = new AccountDao(AccountsActivity.this);
                            dao.open();
                            dao.deleteAccount(String.valueOf(userId));
                            dao.close();

                            // Reloading rebuilds the rows from the database, so the removed
                            // account disappears from the list.
                            loadAccounts();
                        }
                    }.show(AccountsActivity.this, R.string.warning,
                            R.string.are_you_sure_you_want_to_remove_this_account_);
                }
                // Returning true consumes the long press, so no item click fires for it.
                return true;
            }
        };
        lvAccounts.setOnItemLongClickListener(longClickListener);
    }

    private void loadAccounts() {
        boolean isLightTheme;
        // The light-theme flag is passed to every row, including the add row.
        if (new ThemeHelper(this).getThemeMode() == ThemeMode.LIGHT)  {
            isLightTheme = true;
        }
        else {
            isLightTheme = false;
        }

        accountIds = new ArrayList<Long>();
        AccountDao dao = new AccountDao(this);
        dao.open();
        List<UserInfo> accounts = dao.getAccounts();
        dao.close();
        // Clearing first keeps repeated loads, from onRefresh or after a removal, from duplicating
        // rows.
        accountAdapter.clear();

        for (UserInfo account : accounts) {
            TimelineItemState state = new TimelineItemState(account.getUserId(),
                    "@" + account.getScreenName() + "\n" + account.getUserName(), account.getProfileImageUrl(), isLightTheme);

            // Example: with stored accounts 10 and 20 and selectedUserId 20, only the row for 20
            // is hidden, and a third row with id -1 follows.
            if (selectedUserId == state.getId()) {
                state.setHidden(true);
            } else {
                state.setHidden(false);
            }

            accountAdapter.add(state);
            accountIds.add(account.getUserId());
        }

        // add dummy account item
        TimelineItemState addState = new TimelineItemState(-1, null, null, isLightTheme);
        addState.setSelected(true);
        accountAdapter.add(addState);

        accountAdapter.notifyDataSetChanged();
    }

    private void loadAccountDetails(List<Long> ids) {
        Account sessionManager = ((SobaChaApplication) getApplication()).getSessionManager();
        AccountsLoader loader = new AccountsLoader(this, sessionManager);
        loader.load(this, ids);
    }

    private void openLoginScreen() {
        Intent intentToLogin = new Intent(this, LoginActivity.class);
        startActivity(intentToLogin);
        ready = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        selectedUserId =
                initialUserId = ((SobaChaApplication) getApplication()).getLastUserId();
        ready = true;
        accountAdapter = new AccountAdapter(this, 0, new ArrayList<TimelineItemState>());
        setupListViews();
        loadAccounts();

        // The add row is always present, so a count of one or less means there is no stored
        // account.
        if (accountAdapter.getCount() <= 1) {
            openLoginScreen();
        }
        else {
            loadAccountDetails(accountIds);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ready) {
            // switch to the account chosen here when leaving with the back key

            if (accountAdapter.getCount() > 0) {
                // Only a positive id that differs from the startup account leads to logout with
                // the new id; in every case the key event still goes to super.onKeyUp.
                if (selectedUserId > 0 && selectedUserId != initialUserId) {
                    ((SobaChaApplication) getApplication()).logout(selectedUserId);
                    finish();
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Rebuilds the rows from the database while keeping the current selection marked.
        loadAccounts();
    }
}
