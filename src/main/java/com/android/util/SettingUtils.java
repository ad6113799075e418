package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置存储 (SharedPreferences)
 */
public class SettingUtils {
	private static final String NAME = "pelveno_setting";
	private static SettingUtils instance;
	private final SharedPreferences prefs;

	private SettingUtils(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SettingUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SettingUtils(context.getApplicationContext());
		}
		return instance;
	}

	public String getValue(String key, String defValue) {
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
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putString(key, value).commit();
		}
	}

	public void saveValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

}
