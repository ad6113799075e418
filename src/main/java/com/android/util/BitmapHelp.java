/*
 * Lazily creates one BitmapUtils and returns that same object to every caller.
 */
package com.android.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * Holds the one BitmapUtils the app shares.
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	/**
	 * Built once on the application context; callers configure the shared instance.
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		// synchronized makes two first calls on different threads build only one instance.
		if (bitmapUtils == null) {
			// The application context keeps this long-lived object from holding the first caller's
			// activity.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
