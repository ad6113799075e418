/*
 * Handles the push service's bind result. When the bind succeeded and a login token is stored, it
 * sends this device's push user id and channel id to the server for that account.
 */
package com.android.pelveno;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.util.SettingUtils;
import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * 推送: the push service's bind (started in LoadAty) sends this device's push ids to the server
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// Null is the default when no token was ever saved, and isEmpty treats null and an empty
		// token alike.
		String token = SettingUtils.getInstance(context).getValue("access_token", null);
		// Before the first login there is no token: the bind of the next start sends the ids.
		if (errorCode == 0 && !TextUtils.isEmpty(token)) {
			// Only the push userId and channelId go to the server; appid and requestId are not
			// used.
			new NetworkRequest(null).updataAccountInfo(APIKey.OBTAINUSERPUSHINFO, token, userId, channelId);
		}
	}
}
