package net.allavia.sobacha.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.user.UserInfo;

/**
 * The signed-in accounts in accounts.db, keyed by user id. A UserInfo's tag and note hold the
 * access token and its secret; its display name holds the icon URL.
 */
public class AccountDao {
	private static final String[] COLUMNS = {"user_id", "screen_name", "user_name", "icon_url", "token", "token_secret"};
	private SqliteTable table;

	public AccountDao(Context context) {
		this(context, "accounts.db");
	}

	/** The accounts table of another database file. */
	protected AccountDao(Context context, String databaseName) {
		table = new SqliteTable(context);
		table.setColumns(COLUMNS);
		table.setDatabaseName(databaseName);
		table.setTableName("accounts");
		table.setVersion(1);
	}

	public void open() {
		table.open();
	}

	public void close() {
		table.closeDatabase();
	}

	public int getAccountCount() {
		return table.count();
	}

	public List<UserInfo> getAccounts() {
		List<UserInfo> accounts = new ArrayList<>();
		for (String[] row : table.queryAll()) {
			accounts.add(toUserInfo(row));
		}
		return accounts;
	}

	/** Null when no account has this id. */
	public UserInfo getAccount(long userId) {
		String[] row = table.queryRow(String.valueOf(userId));
		return row.length == 0 ? null : toUserInfo(row);
	}

	public void saveAccount(UserInfo account) {
		table.upsert(new String[]{String.valueOf(account.getUserId()), account.getScreenName(),
				account.getUserName(), account.getProfileImageUrl(), account.getTag(), account.getNote()});
	}

	public void deleteAccount(String userId) {
		table.deleteByKey(userId);
	}

	private static UserInfo toUserInfo(String[] row) {
		return new UserInfo(Long.parseLong(row[0]), row[1], row[2], row[3], row[4], row[5]);
	}
}
