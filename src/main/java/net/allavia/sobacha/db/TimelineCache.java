package net.allavia.sobacha.db;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.timeline.item.TweetTextFormatter;
import net.allavia.sobacha.ui.type.TimelineType;

import twitter4j.Status;

/**
 * The tweets a timeline showed last, per session and timeline, in timeline_cache.db, each stored
 * as its serialized Status in list order.
 */
public class TimelineCache {
	private static final String[] COLUMNS = {"position", "status"};
	private SqliteTable table;

	public TimelineCache(Context context, long sessionId, TimelineType type) {
		table = new SqliteTable(context);
		table.setColumns(COLUMNS);
		table.setDatabaseName("timeline_cache.db");
		table.setTableName("cache_" + sessionId + "_" + type.name());
		table.setVersion(1);
	}

	public void open() {
		table.open();
	}

	public void close() {
		table.closeDatabase();
	}

	/** Replaces the cache with the items' tweets; rows without a tweet are left out. */
	public void store(TweetItem[] items) {
		table.beginTransaction();
		table.deleteAll();
		int position = 0;
		for (TweetItem item : items) {
			if (item != null && item.getStatus() != null) {
				table.upsert(new String[]{String.valueOf(position++), serialize(item.getStatus())});
			}
		}
		table.endTransaction();
	}

	/** The stored tweets in list order, without those the mute filter marks now. */
	public List<TweetItem> load(Context context, Account account) {
		TweetTextFormatter formatter = new TweetTextFormatter(context);
		List<TweetItem> items = new ArrayList<>();
		for (String[] row : table.queryAll()) {
			Status status = deserialize(row[1]);
			if (status != null) {
				// Rows the mute filter marks stay out, as TweetLoader leaves out fetched ones.
				TweetItem item = formatter.createStatusItem(account, status);
				if (!item.isFiltered()) {
					items.add(item);
				}
			}
		}
		return items;
	}

	private static String serialize(Status status) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(status);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	private static Status deserialize(String value) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
			return (Status) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
