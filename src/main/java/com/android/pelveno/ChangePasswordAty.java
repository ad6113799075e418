/*
 * Lets the user change their password using three fields: the old password, the new one and a
 * confirmation. The input is checked on the device before one request is sent with the saved
 * access token. The reply arrives in apiOnSuccess. Code 0 means success: the access token from the
 * reply replaces the saved one and the screen closes. Any other code shows the server's message.
 */
package com.android.pelveno;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.modle.UserTokenInfoModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.UserTokenInfoPasing;
import com.android.util.SettingUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * @Description 修改密码
 */
@ContentView(R.layout.changepassword)
public class ChangePasswordAty extends BaseActivity {

	// topbar
	@ViewInject(parentId = R.id.changepsw_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.old_psw)
	private EditText medt_old;
	@ViewInject(R.id.new_psw)
	private EditText medt_new;
	@ViewInject(R.id.subnew_psw)
	private EditText medt_subnew;
	//确定
	@ViewInject(R.id.set_submit)
	private Button mbtn_submit;
	// gson解析类
	private Gson gson = new Gson();
	// 网络请求类
	private NetworkRequest request = new NetworkRequest(this);
	// access_token
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("修改密码");
		token = SettingUtils.getInstance(this).getValue("access_token", null);
	}

	// 返回
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.set_submit)
	private void submitClick(View v) {
		String oldpsd = medt_old.getText().toString();
		String newpsd = medt_new.getText().toString();
		String subnewpsd = medt_subnew.getText().toString();
		// The checks run in order and the first failure shows a toast and returns. All three empty
		// fields share one message. For example, new "abc" with confirmation "abd" passes the
		// empty checks, stops at the mismatch, and sends no request.
		if (TextUtils.isEmpty(oldpsd)) {
			showShortToast("请填写密码");
			return;
		} else if (TextUtils.isEmpty(newpsd)) {
			showShortToast("请填写密码");
			return;
		} else if (TextUtils.isEmpty(subnewpsd)) {
			showShortToast("请填写密码");
			return;
		} else if (!newpsd.equals(subnewpsd)) {
			showShortToast("两次输入的密码不一致");
			return;
		}
		// The server's reply comes back through apiOnSuccess under the key UPDATEPASSWORD.
		request.changePassWord(APIKey.UPDATEPASSWORD, token, oldpsd, newpsd);
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.UPDATEPASSWORD:// 修改密码返回数据
			Log.e("bell", "修改密码返回=" + strMsg);
			try {
				// Gson reads the code and data. On the failure branch the same text is parsed
				// again as a JSONObject, just to pull out "message".
				UserTokenInfoPasing json = gson.fromJson(strMsg,
						UserTokenInfoPasing.class);
				releaseScreen();
				// 如果修改成功，保存新的access_token
				int code = json.getCode();
				if (code == 0) {
					showShortToast("修改密码成功");
					UserTokenInfoModle data = json.getData();
					// Later screens that read "access_token" from settings get the new token. This
					// activity's own token field keeps the old value, but the screen closes right
					// after.
					SettingUtils.getInstance(this).saveValue("access_token",
							data.getAccessToken());
					finish();
				} else {// 修改失败显示返回信息
					JSONObject jo = new JSONObject(strMsg);
					// getString throws if the reply has no "message"; that exception is caught
					// below and only logged.
					showShortToast(jo.getString("message"));
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

}
