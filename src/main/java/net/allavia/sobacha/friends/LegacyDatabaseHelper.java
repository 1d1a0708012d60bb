package net.allavia.sobacha.friends;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.db.SqliteTable;
import net.allavia.sobacha.user.UserInfo;

/**
 * The accounts table of the database file that earlier versions kept, read once to move its
 * accounts into AccountDao.
 */
public class LegacyDatabaseHelper {
	private static final String DATABASE_NAME = "sobacha.db";
	private static final String[] COLUMNS = {"user_id", "screen_name", "user_name", "icon_url", "token", "token_secret"};
	private SqliteTable table;

	public LegacyDatabaseHelper(Context context) {
		table = new SqliteTable(context);
		table.setColumns(COLUMNS);
		table.setDatabaseName(DATABASE_NAME);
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
			accounts.add(new UserInfo(Long.parseLong(row[0]), row[1], row[2], row[3], row[4], row[5]));
		}
		return accounts;
	}

	public String getDatabaseFileName() {
		return DATABASE_NAME;
	}
}
