/*
 * Stores chat contacts in a local SQLite table keyed by username. The private helper creates the
 * single-column table the first time the database is opened. saveContactList opens the writable
 * database through that helper, writes every contact inside one transaction, and closes the helper
 * before returning, so each call opens the database again.
 */
package com.android.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 联系人本地数据库
 */
public class UserDao {
	private static final String DB_NAME = "pelveno_chat.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "users";
	/**
	 * Also the primary key, so "insert or replace" keeps exactly one row per name.
	 */
	private static final String COLUMN_NAME_ID = "username";

	private final DbHelper helper;

	public UserDao(Context context) {
		// Uses the application context so the helper does not hold on to a short-lived screen.
		helper = new DbHelper(context.getApplicationContext());
	}

	/**
	 * 保存联系人; a name saved again replaces the old row
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			try {
				for (User user : contactList) {
					db.execSQL("insert or replace into " + TABLE_NAME + " (" + COLUMN_NAME_ID + ") values (?)",
							new Object[] { user.getUsername() });
				}
				// Without this mark, endTransaction rolls back the whole batch. An exception in
				// the loop skips the mark, so no partial list is written.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			helper.close();
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE_NAME + " (" + COLUMN_NAME_ID + " text primary key)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
