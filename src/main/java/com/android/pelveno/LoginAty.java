/*
 * Signs a user in by phone and password: the password goes through Utils.encryption into the login
 * request, and the screen stays locked until apiOnSuccess or apiOnFailure answers. On code 0 the
 * access token is saved, landEmAccount logs into the chat account, and the home screen opens while
 * this screen and the main screen close. The chat login then stores the account name, fills the
 * contact list in memory and in the database, and loads groups; if it fails, that is only logged.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.chat.User;
import com.android.chat.UserDao;
import com.android.modle.UserTokenInfoModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.UserTokenInfoPasing;
import com.android.util.SettingUtils;
import com.android.util.Utils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.pelveno.application.PelveNoApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.login)
public class LoginAty extends BaseActivity {
	@ViewInject(R.id.login_phone)
	private EditText medt_phone;
	@ViewInject(R.id.login_mima)
	private EditText medt_password;
	@ViewInject(R.id.sure_login)
	private Button mbtn_sure;
	@ViewInject(R.id.login_forgetv)
	private TextView mtv_forget;
	private Gson gson = new Gson();
	private NetworkRequest request = new NetworkRequest(this);
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	public void back(View v) {
		finish();
	}

	@OnClick(R.id.login_forgetv)
	private void forgetClick(View v) {
		startActivity(new Intent(this, ForgetPasswordAty.class));
	}

	@OnClick(R.id.sure_login)
	private void sureClick(View v) {
		String phone = medt_phone.getText().toString();
		String password = medt_password.getText().toString();
		// If either field is empty, nothing is sent, no message is shown and the screen stays
		// unlocked.
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone)) {
			request.userLogin(APIKey.USER_LOGIN, phone, Utils.encryption(password));
			lockScreen(true);
		}
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		switch (key) {
		case APIKey.USER_LOGIN:
			Log.e("bell", "失败的登陆返回=" + strMsg);
			// A failure also releases the lock taken in sureClick before asking the user to retry.
			releaseScreen();
			showShortToast("亲，网路开了个小差，请重试!");
			break;
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.USER_LOGIN:
			Log.e("bell", "登陆返回");
			try {
				// The screen is released before the reply is read, so every server reply unlocks it.
				releaseScreen();
				UserTokenInfoPasing json = gson.fromJson(strMsg,
						UserTokenInfoPasing.class);
				// Code 0 is success and 100 is reported as a bad phone format. Any other code
				// shows the reply's "message" field; a reply without that field throws
				// JSONException, which the catch below only prints.
				if (json.getCode() == 0) {
					showShortToast("登陆成功");
					UserTokenInfoModle data = json.getData();
					SettingUtils.getInstance(LoginAty.this).saveValue(
							"access_token", data.getAccessToken());
					landEmAccount(data.getImAccount(), data.getImPassword());
					intent = new Intent();
					intent.setClass(LoginAty.this, HomepagerAty.class);
					// CLEAR_TOP plus the two finish calls leave the home screen as the one the
					// user is on. MainActivity.maininstance is the instance saved in
					// MainActivity.onCreate.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					MainActivity.maininstance.finish();
				} else if (json.getCode() == 100) {
					showShortToast("手机号格式不正确!");
				} else {
					JSONObject object = new JSONObject(strMsg);
					showShortToast(object.getString("message"));
				}
			} catch (JsonSyntaxException e) {
				showShortToast("亲，网路开了个小差，请重试!");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 登录环信
	 * 
	 * @param imAccount
	 * @param imPassword Base64 编码的密码
	 */
	private void landEmAccount(final String imAccount, String imPassword) {
		byte[] result;
		// The server sends the chat password Base64 encoded; the decoded bytes become a String in
		// the platform default charset.
		result = Base64.decode(imPassword, Base64.DEFAULT);
		final String password = new String(result);
		Log.e("anshuai", "IM帐号=====" + imAccount);

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(imAccount, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The account and the decoded password are kept on the application object for
				// later use.
				PelveNoApplication.getInstance().setUserName(imAccount);
				PelveNoApplication.getInstance().setPassword(password);

				runOnUiThread(new Runnable() {
					public void run() {
						SettingUtils.getInstance(LoginAty.this).saveValue(
								"imaccount", imAccount);
						Log.d("sss", "登陆聊天服务器成功！");
					}
				});

				// 获取到所有的好友
				try {
					List<String> usernames = EMContactManager.getInstance()
							.getContactUserNames();
					Map<String, User> userlist = new HashMap<String, User>();
					// Each contact becomes a User with only its name set, keyed by that name, so
					// duplicate names collapse into one entry.
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						userlist.put(username, user);
					}

					// 存入内存
					PelveNoApplication.getInstance().setContactList(userlist);
					// 存入db
					UserDao dao = new UserDao(LoginAty.this);
					List<User> users = new ArrayList<User>(userlist.values());
					dao.saveContactList(users);

					// 加载群聊
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					// A failure while syncing contacts or groups is only printed; the chat login
					// itself still stands.
					e.printStackTrace();
				}


			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Log.d("sss", "登陆聊天服务器失败！");
			}
		});
	}
}
