// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager): only remembers that push was started.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	static boolean started;
	static String apiKey;

	public static void startWork(Context context, int loginType, String key) {
		started = true;
		apiKey = key;
	}
}
