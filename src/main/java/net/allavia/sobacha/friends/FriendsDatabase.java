/*
 * Deprecated wrapper that keeps one account's friends in their own SQLite file through
 * SqliteTable, using the four COLUMNS, and turns the stored rows into UserInfo objects. The
 * constructor configures the table before any query, count or close call reaches it.
 */
package net.allavia.sobacha.friends;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.db.SqliteTable;
import net.allavia.sobacha.user.UserInfo;

@Deprecated
public class FriendsDatabase {
	private SqliteTable database;
	private String dbName;
	private static final String[] COLUMNS = { "screen_name", "user_name", "user_id", "icon_url" };

	public FriendsDatabase(Context context, String accountName) {
		// Each account gets its own file; for example, account name "main" maps to
		// friends_main.db.
		dbName = "friends_" + accountName + ".db";
		database = new SqliteTable(context);
		database.setColumns(COLUMNS);
		database.setDatabaseName(dbName);
		database.setTableName("friends");
		database.setVersion(1);
	}

	public void close() {
		database.closeDatabase();
	}

	public void clearAll() {
		database.open();
	}

	public int countRows() {
		return database.count();
	}

	public String getDbName() {
		return dbName;
	}

	public List<UserInfo> getFriends() {
		List<String[]> rows = queryRows();
		List<UserInfo> friends = new ArrayList<UserInfo>();
		// row layout follows COLUMNS
		for (String[] row : rows) {
			// user_id must parse as a long, or NumberFormatException aborts the whole list.
			friends.add(new UserInfo(Long.parseLong(row[2]), row[0], row[1], row[3]));
		}
		return friends;
	}

	public List<String[]> queryRows() {
		return database.queryAll();
	}
}
