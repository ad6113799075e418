/*
 * Runs the second step of password recovery: it takes the phone and reset code passed by
 * ForgetPasswordAty and asks for a new password twice. It then sends the phone, code and encrypted
 * password with APIKey.RESETPASSWORD. When the server answers with code 0, a dialog reports
 * success and its button returns to LoginAty.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.BasePasing;
import com.android.util.Utils;
import com.android.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.forgetpasswordtwo)
public class ForgetPasswordTwoAty extends BaseActivity {

	@ViewInject(R.id.forgettwo_mima)
	private EditText medt_psd;
	@ViewInject(R.id.forgettwo_suremima)
	private EditText medt_surePsd;
	@ViewInject(R.id.forgettwo_submit)
	private Button mbtn_submit;
	@ViewInject(R.id.forgettwo_phone)
	private TextView mtv_phone;

	@ViewInject(value = R.id.topbar_title, parentId = R.id.forgettwo_topbar)
	private TextView mtv_toptitle;

	private String phone, code;

	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson=new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_toptitle.setText("重置密码(2/2)");

		// Both extras must be present; a null phone would make phone.length() below throw.
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");

		String startTip = "手机 ";
		String tip = startTip + phone + "验证成功，请重置密码";
		SpannableString style = new SpannableString(tip);
		// Colors from index 2 to the end of the phone number: with the 3-character prefix and an
		// 11-digit phone, the span covers 2 to 14 exclusive, which is the space and all the
		// digits.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.redtv_color)), 2, startTip.length()
				+ phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mtv_phone.setText(style);
	}

	public void back(View v) {
		finish();
	}

	@OnClick(R.id.forgettwo_submit)
	private void sure(View v) {
		String psdone = medt_psd.getText().toString();
		String psdtwo = medt_surePsd.getText().toString();

		if (TextUtils.isEmpty(psdone) || TextUtils.isEmpty(psdtwo)) {
			showShortToast("密码不能没有!");
		} else {
			if (!psdone.equals(psdtwo)) {
				showShortToast("两次输入的密码不一致");
			} else {
				// Both fields are non-empty and equal here, so psdtwo is the same as psdone; the
				// server gets the value returned by Utils.encryption, not the typed text.
				request.resetPassword(APIKey.RESETPASSWORD, phone, code,
						Utils.encryption(psdtwo));
			}
		}
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.RESETPASSWORD:
			Log.e("bell", "重置密码="+strMsg);
			try {
				BasePasing baseData=gson.fromJson(strMsg, BasePasing.class);
					// A code other than 0 leaves the screen as it is and shows no message;
					// malformed JSON is only logged.
					if (baseData.getCode()==0) {
						CustomDialog dialog=new CustomDialog(this, R.style.mystyle, R.layout.customikowndialog, "信息提示", "密码重置成功,请重新登录");
						dialog.setOnOneSureClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(ForgetPasswordTwoAty.this,LoginAty.class);
								// With CLEAR_TOP, a LoginAty already on the back stack is brought
								// forward and the screens above it, this one included, are closed.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
						dialog.show();
					}
			} catch (JsonSyntaxException e) {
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
