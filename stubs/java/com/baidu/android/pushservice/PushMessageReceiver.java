// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushMessageReceiver): the base of the app's receiver; hands the bind PushManager reports to onBind.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	/** The action the app's receiver is declared with in the manifest. */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String EXTRA_ERROR_CODE = "errorCode";
	static final String EXTRA_APP_ID = "appid";
	static final String EXTRA_USER_ID = "userId";
	static final String EXTRA_CHANNEL_ID = "channelId";
	static final String EXTRA_REQUEST_ID = "requestId";

	@Override
	public final void onReceive(Context context, Intent intent) {
		onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getStringExtra(EXTRA_APP_ID),
				intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
				intent.getStringExtra(EXTRA_REQUEST_ID));
	}

	/** The result of startWork: errorCode 0 means bound, with this device's userId and channelId. */
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);
}
