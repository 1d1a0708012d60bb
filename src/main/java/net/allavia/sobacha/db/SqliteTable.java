/*
 * Wraps one SQLite table whose name, columns, database file and version are set through setters
 * before open is called. open obtains a writable database from an SQLiteOpenHelper built from
 * those settings, then creates the table if it is absent. Every table gets an autoincrement _id
 * plus the configured columns as TEXT, and the first configured column is the key used by
 * deleteByKey, queryRow and upsert. Queries select only the configured columns, so _id never
 * appears in results. All other methods need open to have been called first, because they use the
 * database field directly.
 */
package net.allavia.sobacha.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class SqliteTable extends ContextWrapper {
    /**
     * Package-visible so subclasses such as IntegerKeyTable can build their own DDL from these
     * fields.
     */
    String[] columns;
    SQLiteDatabase database = null;
    String tableName;
    private Context context;
    private String dbName;
    private int dbVersion;
    private String keyColumn;

    public SqliteTable(Context context) {
        super(context);
        this.context = context;
        if (database != null) {
            database.close();
        }
    }

    private String[] toArgs(String key) {
        return new String[]{key};
    }

    private String keyWhereClause() {
        // With key column "mute" this yields "mute=?", and the key value is bound separately
        // through toArgs.
        return keyColumn + "=?";
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void closeDatabase() {
        // Nulling the field lets open tell that nothing needs closing the next time it runs.
        database.close();
        database = null;
    }

    void createTable() {
        final StringBuilder ddl = new StringBuilder();

        ddl.append("CREATE TABLE IF NOT EXISTS ");
        ddl.append(tableName);
        ddl.append(" (");
        ddl.append(BaseColumns._ID);
        ddl.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            ddl.append(",");
            ddl.append(column);
            ddl.append(" TEXT NOT NULL");
        }
        ddl.append(");");

        database.execSQL(ddl.toString());
    }

    public void deleteAll() {
        database.delete(tableName, null, null);
    }

    public void deleteByKey(String key) {
        database.delete(tableName, keyWhereClause(), toArgs(key));
    }

    public void endTransaction() {
        // Marks the transaction successful unconditionally, so every change made since
        // beginTransaction is committed.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public int count() {
        // Counts by reading every row of the configured columns into a cursor and taking its size.
        Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void open() {
        // create database
        if (database != null) {
            closeDatabase();
        }
        // The helper reads dbName and dbVersion when it is built, so the setters must run before
        // this.
        database = new TableOpenHelper(context).getWritableDatabase();
        createTable();
    }

    public String[] queryRow(String key) {
        final Cursor cursor = database
                .query(tableName, columns, keyWhereClause(), toArgs(key), null, null, null);
        final List<String> data = new ArrayList<>();
        // Only the first matching row is read; if there is no match, the result is an empty array.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                data.add(cursor.getString(i));
            }
        }
        cursor.close();
        return data.toArray(new String[data.size()]);
    }

    public List<String[]> queryAll() {
        Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
        boolean cursorHasNext = cursor.moveToFirst();
        List<String[]> rows = new ArrayList<>();
        while (cursorHasNext) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.add(cursor.getString(i));
            }
            // Each row array follows the order of the columns array.
            rows.add(row.toArray(new String[row.size()]));
            cursorHasNext = cursor.moveToNext();
        }
        cursor.close();
        return rows;
    }

    public void resetSequence() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("seq", 1);
        // sqlite_sequence is SQLite's own table of AUTOINCREMENT counters, one row per table. This
        // sets the stored counter for this table to 1, and it changes nothing if the table has no
        // row there yet.
        database.update("sqlite_sequence", contentValues, "name=?", toArgs(tableName));
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
        // The first column becomes the key, so an empty array fails here with an index error.
        this.keyColumn = columns[0];
    }

    public void setDatabaseName(String dbName) {
        this.dbName = dbName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setVersion(int version) {
        this.dbVersion = version;
    }

    public void upsert(String[] data) {
        final ContentValues contentValues = new ContentValues();
        // data must hold at least as many entries as there are columns, in the same order.
        for (int i = 0; i < columns.length; i++) {
            contentValues.put(columns[i], data[i]);
        }

        // Tries an update keyed on data[0] first. For example, saving {"42"} to an empty table
        // updates 0 rows and inserts a row, and saving it again updates that row.
        int updated = database.update(tableName, contentValues, keyWhereClause(),
                toArgs(data[0]));
        if (updated == 0) {
            database.insert(tableName, null, contentValues);
        }
    }

    /**
     * Inner class so the constructor can read the outer dbName and dbVersion fields.
     */
    class TableOpenHelper extends SQLiteOpenHelper {
        public TableOpenHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        /**
         * Left empty because tables are created by createTable on each open, not when the database
         * file is first created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops the table whose name equals dbName, then delegates to the empty onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + dbName);
            onCreate(db);
        }
    }
}
