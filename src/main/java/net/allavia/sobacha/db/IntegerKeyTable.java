/*
 * Builds the CREATE TABLE statement for a variant of SqliteTable whose first configured column,
 * the key, is an INTEGER and whose other columns are TEXT. SqliteTable.open runs it right after
 * opening the database, so the columns and table name must already be set.
 */
package net.allavia.sobacha.db;

import android.content.Context;
import android.provider.BaseColumns;

class IntegerKeyTable extends SqliteTable {

    IntegerKeyTable(Context context) {
        super(context);
    }

    @Override
    protected void createTable() {
        final StringBuilder ddl = new StringBuilder();

        ddl.append("CREATE TABLE IF NOT EXISTS ");
        ddl.append(tableName);
        ddl.append(" (");
        ddl.append(BaseColumns._ID);
        ddl.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

        // Example: columns {"id","name"} on table t produce "CREATE TABLE IF NOT EXISTS t (_id
        // INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER NOT NULL,name TEXT NOT NULL);".
        boolean isKey = true;
        for (String column : columns) {
            ddl.append(",");
            ddl.append(column);
            if (isKey) {
                ddl.append(" INTEGER NOT NULL");
                isKey = false;
            } else {
                ddl.append(" TEXT NOT NULL");
            }
        }
        ddl.append(");");

        database.execSQL(ddl.toString());
    }
}
