/*
 * Runs the first step of password recovery: the user enters a phone number, asks for a reset code,
 * then submits that code for checking. Asking for a code disables the get-code button and starts a
 * worker thread that posts a countdown to the main-thread handler. The handler shows each
 * remaining second and restores the button at the end. Both requests go through NetworkRequest
 * with an APIKey, and apiOnSuccess branches on that same key. A confirmed code opens
 * ForgetPasswordTwoAty with the phone and code as extras and closes this screen.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.forgetpassword)
public class ForgetPasswordAty extends BaseActivity {

	@ViewInject(R.id.forgetone_phone)
	private EditText medv_phone;
	@ViewInject(R.id.forgetone_code)
	private EditText medv_code;
	@ViewInject(R.id.forgetone_getcode)
	private Button mbtn_getcode;
	@ViewInject(R.id.forgetone_verificationcode)
	private Button mbtn_verificationcode;
	@ViewInject(R.id.forgetone_verificationcode)
	private Button mbtn_verification;
	@ViewInject(value = R.id.topbar_title, parentId = R.id.forgetone_topbar)
	private TextView mtv_toptitle;
	private Intent intent;

	private NetworkRequest request=new NetworkRequest(this);

	/**
	 * Countdown shared by the worker thread, which decrements it, and the handler, which resets it
	 * to 60 after message 1011 so the next request starts a full minute.
	 */
	private int seconds = 60;
	/**
	 * Runs on the main thread, the only place the button is touched: 1010 carries the second to
	 * display in arg1, and 1011 ends the countdown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1010:
				mbtn_getcode.setText(msg.arg1 + "");
				break;

			case 1011:
				mbtn_getcode.setText("获取验证码");
				mbtn_getcode.setEnabled(true);
				seconds = 60;
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_toptitle.setText("找回密码(1/2)");
	}

	public void back(View v) {
		finish();
	}

	/*
	 * 验证验证码
	 */

	@OnClick(R.id.forgetone_verificationcode)
	private void verificationCode(View v) {
		String phone = medv_phone.getText().toString();
		String code = medv_code.getText().toString();
		// Only the code is checked for emptiness; the phone field is sent as it stands.
		if (TextUtils.isEmpty(code)) {
			showShortToast("请填写验证码");
		} else {
			request.checkResetCode(APIKey.CHECKRESETCODE, phone, code);
		}
	}

	/*
	 * 获取验证码
	 */

	@OnClick(R.id.forgetone_getcode)
	private void getCode(View v) {
		String phone = medv_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showShortToast("手机号不能没有");
		} else {

			request.resetPasswordRequest(APIKey.RESETPASSWORDCODE, phone);
			// Disabling the button before the countdown starts keeps a second tap from launching
			// another thread against the same seconds counter; only message 1011 enables it again.
			mbtn_getcode.setEnabled(false);
			startSend();
		}
	}

	private void startSend() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The pause comes before each post, so the button reads 60, 59 … 1 at
					// one-second steps, and 1011 follows after about 60 seconds, or once the screen
					// is finishing.
					while (seconds > 0 && !isFinishing()) {
						synchronized (this) {
							wait(1000);
						}
						Message msg = Message.obtain();
						msg.what = 1010;
						msg.arg1 = seconds;
						handler.sendMessage(msg);
						seconds--;

					}
					Message msg = Message.obtain();
					msg.what = 1011;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		switch (key) {
		// Only a failed code request shows a toast; a failed code check falls to default and shows
		// nothing here.
		case APIKey.RESETPASSWORDCODE:
			showShortToast("亲，网路开了个小差，请重试！");
			break;

		default:
			break;
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.RESETPASSWORDCODE:
			Log.e("bell","申请重置密码返回="+strMsg);
			try {
				JSONObject object=new JSONObject(strMsg);
				// A code of 0 shows nothing and the countdown continues; any other value shows the
				// server's message. Parse errors are only logged.
				if (!object.getString("code").equals("0")) {
					showShortToast(object.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case APIKey.CHECKRESETCODE:
			Log.e("bell","验证重置密码返回="+strMsg);
			try {
				JSONObject object=new JSONObject(strMsg);
				if (object.getString("code").equals("0")) {
					showShortToast("验证成功");
					
					// Step two needs both the phone and the code, because it sends them again with
					// the new password.
					intent=new Intent(ForgetPasswordAty.this,ForgetPasswordTwoAty.class);
					intent.putExtra("phone", medv_phone.getText().toString());
					intent.putExtra("code", medv_code.getText().toString());
					startActivity(intent);
					finish();
				}else {
					showShortToast(object.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}
}
