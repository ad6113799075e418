/*
 * Second sign-up step: it takes the phone and verification code passed from RegistrationAty,
 * checks the two password fields, and sends a create-user request with the password run through
 * Utils.encryption. On a reply with code 0 it stores the access token and chat account through
 * SettingUtils, logs in to EMChatManager and opens CoachInfoExamAty. Any other reply code shows
 * the server's extra text instead.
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

import com.android.modle.UserTokenInfoModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.UserTokenInfoPasing;
import com.android.util.SettingUtils;
import com.android.util.Utils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.registrationtwo)
public class RegistrationTwoAty extends BaseActivity {
	@ViewInject(R.id.registrationtwo_psd)
	private EditText medt_psd;//密码
	@ViewInject(R.id.registration_surepsd)
	private EditText medt_surePsd;//确认密码
	@ViewInject(R.id.createuser)
	private Button mbtn_sure;//确认完成
	private String code;
	private String phone;
	private Gson gson=new Gson();
	private NetworkRequest request=new NetworkRequest(this);
	/**
	 * Reads the extras written by RegistrationAty under "code" and "phone"; either is null if the
	 * screen is started without them.
	 */
	private void initData(){
		code=getIntent().getStringExtra("code");
		phone=getIntent().getStringExtra("phone");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
	}
	public void back(View v){
		finish();
	}
	@OnClick(R.id.createuser)
	private void sureClick (View v){
		String psdone=medt_psd.getText().toString();
		String psdSure=medt_surePsd.getText().toString();
		// The length test runs first, so an empty first field gets the six-character message.
		// "请填写密码" appears only when the first field has six or more characters and the
		// confirmation is empty.
		if(psdone.length()<6){
			showShortToast("密码最少填写6位");
		}else if(!TextUtils.isEmpty(psdone)&&!TextUtils.isEmpty(psdSure)){
			if(!psdone.equals(psdSure)){
				showShortToast("两次填写的密码不一致");
			}else{
				// Both fields are equal at this point, so it makes no difference which one is
				// encrypted.
				request.createUser(APIKey.CREATE_USER, phone, code, Utils.encryption(psdSure));
			}
		}else{
			showShortToast("请填写密码");
		}
	}
	@Override
	public void apiOnFailure(int what, String strMsg) {
		super.apiOnFailure(what, strMsg);
	}
	@Override
    public void apiOnSuccess(int what, String strMsg) {
	 	super.apiOnSuccess(what, strMsg);
	 	switch (what) {
			case APIKey.CREATE_USER:
				Log.e("bell", "创建用户");
				UserTokenInfoPasing json;
				try {
					json = gson.fromJson(strMsg, UserTokenInfoPasing.class);
					if(json.getCode()==0){
						showShortToast("注册成功");
						UserTokenInfoModle tkmodle=json.getData();
						// The token is saved before the next screen starts, so later code can read
						// it from the same store.
						SettingUtils.getInstance(RegistrationTwoAty.this).saveValue("access_token", tkmodle.getAccessToken());//保存token
						SettingUtils.getInstance(RegistrationTwoAty.this).saveValue("imaccount", tkmodle.getImAccount());//保存用户环信账号
						landEmAccount(tkmodle.getImAccount(), tkmodle.getImPassword());
						// The next screen starts right after login returns, whatever the callback
						// later reports.
						startActivity(new Intent(RegistrationTwoAty.this,CoachInfoExamAty.class));
					}else{
						//失败提示
						showShortToast(json.getExtra());
					}
				} catch (JsonSyntaxException e) {
					showShortToast("亲，网路开了个小差，请重试！");
					e.printStackTrace();
				}catch (Exception e) {
					// Any other failure, such as an empty reply that parses to null, gets the same toast.
					showShortToast("亲，网路开了个小差，请重试！");
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	
	private void landEmAccount(String hxAccount,String hxPassword){
		// The chat password arrives Base64-encoded; it is decoded to bytes and turned into a
		// String with the platform default charset.
		byte[] result = Base64.decode(hxPassword, Base64.DEFAULT);
		String password =new String(result);
        // Both outcomes only write a log line, so a failed chat login does not undo the
        // registration or stop the next screen.
        EMChatManager.getInstance().login(hxAccount, password,new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("main", "登陆聊天服务器成功！");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.d("main", "登陆聊天服务器失败！");
            }
        });
	}

}
