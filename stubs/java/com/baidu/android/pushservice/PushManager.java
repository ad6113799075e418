// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager): each start reports a bind to the app's receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {

	// This device's ids, made once per process
	private static final Random RANDOM = new Random();
	private static final String USER_ID = String.valueOf(Math.abs(RANDOM.nextLong()));
	private static final String CHANNEL_ID = String.valueOf(Math.abs(RANDOM.nextLong()));

	/**
	 * Binds at once and reports it, like the service, by a broadcast to the app's PushMessageReceiver
	 * (delivered later on the main thread). Every call reports the bind again.
	 */
	public static void startWork(Context context, int loginType, String key) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, key);
		intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, USER_ID);
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, CHANNEL_ID);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
