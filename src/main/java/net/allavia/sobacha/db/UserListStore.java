/*
 * One shared last_list table holds a row per user id, so setLastListId replaces that user's
 * earlier choice; Account.loadCache reads it back when the session loads.
 */
package net.allavia.sobacha.db;

import android.content.Context;

/**
 * The user list chosen last by each user, in user_list.db.
 */
public class UserListStore {
	private static final String[] COLUMNS = {"user_id", "list_id"};
	private SqliteTable table;
	private String userId;

	public UserListStore(Context context, long userId) {
		// Kept as text because rows are written and looked up by string key.
		this.userId = String.valueOf(userId);
		table = new SqliteTable(context);
		table.setColumns(COLUMNS);
		table.setDatabaseName("user_list.db");
		table.setTableName("last_list");
		table.setVersion(1);
	}

	public void open() {
		table.open();
	}

	public void close() {
		table.closeDatabase();
	}

	public void setLastListId(long listId) {
		table.upsert(new String[]{userId, String.valueOf(listId)});
	}

	/** 0 when no list was chosen yet. */
	public long getLastListId() {
		String[] row = table.queryRow(userId);
		return row.length == 0 ? 0L : Long.parseLong(row[1]);
	}
}
