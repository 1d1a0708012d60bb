package net.allavia.sobacha.db;

import android.content.Context;

import net.allavia.sobacha.ui.type.TimelineType;
import net.allavia.sobacha.user.CountValue;

/**
 * Where a timeline was left: its first visible row and that row's offset in pixels, per session
 * and timeline, in scroll_position.db.
 */
public class ScrollPositionStore {
	private static final String[] COLUMNS = {"timeline", "first", "top"};
	private SqliteTable table;
	private String key;

	public ScrollPositionStore(Context context, long sessionId, TimelineType type) {
		key = sessionId + "_" + type.name();
		table = new SqliteTable(context);
		table.setColumns(COLUMNS);
		table.setDatabaseName("scroll_position.db");
		table.setTableName("positions");
		table.setVersion(1);
	}

	public void open() {
		table.open();
	}

	public void close() {
		table.closeDatabase();
	}

	public void save(int first, int top) {
		table.upsert(new String[]{key, String.valueOf(first), String.valueOf(top)});
	}

	/** The top of the list when nothing was saved. */
	public CountValue load() {
		String[] row = table.queryRow(key);
		return row.length == 0 ? new CountValue(0, 0) : new CountValue(Integer.parseInt(row[1]), Integer.parseInt(row[2]));
	}
}
