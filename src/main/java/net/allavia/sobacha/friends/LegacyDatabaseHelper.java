package net.allavia.sobacha.friends;

import android.content.Context;

import net.allavia.sobacha.db.AccountDao;

/**
 * The accounts table of the database file that earlier versions kept, read once to move its
 * accounts into AccountDao.
 */
public class LegacyDatabaseHelper extends AccountDao {
	private static final String DATABASE_NAME = "sobacha.db";

	public LegacyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME);
	}

	public String getDatabaseFileName() {
		return DATABASE_NAME;
	}
}
