/*
 * Stores a user's muted ids in mute.db, with one table per user named after userId and one "mute"
 * column that also serves as the lookup key. Callers construct it, call open before any read or
 * write, and call close when done. Each method forwards to a SqliteTable configured in the
 * constructor.
 */
package net.allavia.sobacha.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MuteRepository {
    private static final String[] columns = {"mute"};
    private SqliteTable table;

    public MuteRepository(Context context, String userId) {
        table = new SqliteTable(context);
        table.setColumns(columns);
        table.setDatabaseName("mute.db");
        table.setTableName(userId);
        table.setVersion(1);
    }

    public void close() {
        table.closeDatabase();
    }

    public void remove(String muteId) {
        table.deleteByKey(muteId);
    }

    public List<String[]> getAll() {
        return table.queryAll();
    }

    public List<String> getAllKeys() {
        List<String> keys = new ArrayList<>();
        for (String[] mute : getAll()) {
            // Each row has a single column, so index 0 is the mute id.
            keys.add(mute[0]);
        }
        return keys;
    }

    public void open() {
        table.open();
    }

    public void upsert(String[] data) {
        table.upsert(data);
    }

    public void save(String muteId) {
        // Upserting by id means saving the same id twice updates the existing row instead of
        // adding a second one.
        upsert(new String[]{muteId});
    }

    public void saveAll(List<String> muteIds) {
        // Runs all upserts in one transaction; endTransaction marks it successful before ending
        // it, so the batch is committed together.
        table.beginTransaction();
        for (String muteId : muteIds) {
            upsert(new String[]{muteId});
        }
        table.endTransaction();
    }
}
