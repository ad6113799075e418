/*
 * Reads and writes string and boolean settings in one private preferences file. A null string
 * deletes its key, and every write is committed before the call returns.
 */
package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置存储 (SharedPreferences)
 */
public class SettingUtils {
	private static final String NAME = "pelveno_setting";
	private final SharedPreferences prefs;

	private SettingUtils(Context context) {
		// MODE_PRIVATE limits the file to this app.
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The store of the running application (the system caches the preferences file itself). */
	public static SettingUtils getInstance(Context context) {
		return new SettingUtils(context.getApplicationContext());
	}

	public String getValue(String key, String defValue) {
		// SharedPreferences throws a ClassCastException if the key holds a boolean rather than a
		// string, and the same applies the other way round.
		return prefs.getString(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/**
	 * A null value removes the key
	 */
	public void saveValue(String key, String value) {
		if (value == null) {
			// commit writes synchronously and blocks the calling thread until the file is saved.
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putString(key, value).commit();
		}
	}

	public void saveValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

}
