/*
 * Each user's searches live in their own table of saved_search.db, named searches_ plus the user
 * id. Rows are keyed by the search id, so saving a known id overwrites its text. Open the store
 * before use and close it afterwards.
 */
package net.allavia.sobacha.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.user.IdText;

/**
 * A user's saved searches, by their id on the service, in saved_search.db.
 */
public class SavedSearchStore {
	private static final String[] COLUMNS = {"search_id", "text"};
	private SqliteTable table;

	public SavedSearchStore(Context context, long userId) {
		table = new SqliteTable(context);
		table.setColumns(COLUMNS);
		table.setDatabaseName("saved_search.db");
		table.setTableName("searches_" + userId);
		table.setVersion(1);
	}

	public void open() {
		table.open();
	}

	public void close() {
		table.closeDatabase();
	}

	public int count() {
		return table.count();
	}

	public void clear() {
		table.deleteAll();
	}

	public List<IdText> getSavedSearches() {
		List<IdText> searches = new ArrayList<>();
		for (String[] row : table.queryAll()) {
			// Ids are stored as decimal text and parsed back; a row whose id is not a number
			// throws NumberFormatException.
			searches.add(new IdText(Long.parseLong(row[0]), row[1]));
		}
		return searches;
	}

	public void save(IdText search) {
		table.upsert(new String[]{String.valueOf(search.getId()), search.getText()});
	}

	public void delete(long searchId) {
		table.deleteByKey(String.valueOf(searchId));
	}
}
