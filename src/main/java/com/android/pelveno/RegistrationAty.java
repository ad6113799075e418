/*
 * First step of sign-up: the user enters a phone number, asks the server for a verification code,
 * then submits the code for a server check. Asking for a code disables the button and starts a
 * 60-second countdown thread. That thread posts ticks to a main-thread Handler, which relabels the
 * button and re-enables it at the end. Server replies arrive in apiOnSuccess, keyed by the APIKey
 * request id. A successful code check opens RegistrationTwoAty with the code and phone as extras.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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

@ContentView(R.layout.registration)
public class RegistrationAty extends BaseActivity {
	@ViewInject(R.id.registration_phone)
	private EditText medt_phone;//手机号
	@ViewInject(R.id.registration_getcode)
	private Button mbtn_getCode;//获取验证码
	@ViewInject(R.id.registration_code)
	private EditText medt_code;//验证码
	@ViewInject(R.id.code_verification)
	private Button mbtn_judgeCode;//验证
	@ViewInject(R.id.itemtv)
	private TextView mtv_item;//条款
	private Intent intent;
	private NetworkRequest request=new NetworkRequest(this);
	/**
	 * Countdown counter shared by two parties: the timer thread decrements it, and the handler
	 * resets it to 60 when the countdown ends.
	 */
	private int seconds=60;
	/**
	 * The code as it was submitted, kept so the reply handler forwards that same value even if the
	 * field changes before the reply arrives.
	 */
	private String verCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		String item="服务条款";
		SpannableString spannableString = new SpannableString(item);
		// Both spans cover the whole string, from 0 to its length, and the exclusive bounds keep
		// text inserted at either edge unstyled.
		spannableString.setSpan(new UnderlineSpan(), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.itemtv_color)), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //item.length()即全部文字
		mtv_item.setText(spannableString);
		mtv_item.setMovementMethod(LinkMovementMethod.getInstance());
	}
	public void back(View v){
		finish();
	}
	//条款点击
	@OnClick(R.id.itemtv)
	private void itemClick(View v){
		intent=new Intent(this,TermAty.class);
		startActivity(intent);
	}
	//获取验证码
	@OnClick(R.id.registration_getcode)
	private void getCode(View v){
		String phone=medt_phone.getText().toString();
		if(TextUtils.isEmpty(phone)){
			showShortToast("手机号不能不填");
		}else{
			request.getVerCode(APIKey.OBTAIN_VERIFICATIONCODE, phone);
			// The button stays disabled until the countdown thread reports its end, so repeated
			// taps cannot send more code requests during those 60 seconds.
			mbtn_getCode.setEnabled(false);
			startSend();
		}
	}
	//验证验证码
	@OnClick(R.id.code_verification)
	private void verCode(View v){
		String code=medt_code.getText().toString();
		String phone=medt_phone.getText().toString();
		if(TextUtils.isEmpty(code)){
			showShortToast("请填写验证码");
		}else{
			//服务器验证通过后进入注册第二步
			verCode=code;
			// Only the server decides whether the code is valid; the next screen opens from
			// apiOnSuccess when the reply code is "0".
			request.judgeVerCode(APIKey.JUDGEVERIFICATIONCODE, phone, verCode);
		}
	}
	/**
	 * 获取验证码控制
	 */
	 private void startSend() {  
	        new Thread(new Runnable() {  
	            public void run() {  
	                try {
						// Each pass waits about one second, posts the current value, then
						// decrements, so the button shows 60, 59 and so on down to 1. The loop
						// also ends early once the activity is finishing.
						while (seconds > 0 && !isFinishing()) {
						    // wait requires holding the monitor of the object it is called on,
						    // here the Runnable, so the lock is taken only to sleep with a
						    // timeout.
						    synchronized (this) {  
						        wait(1000);  
						    	}  
						    Message msg = Message.obtain();  
						    msg.what = 1010;  
						    msg.arg1 = seconds;  
						    handler.sendMessage(msg);  
						    seconds--;  
						}
						// Sent whether the count ran out or the activity was finishing, so the
						// button state is restored in both cases.
						Message msg = Message.obtain();  
	                    msg.what = 1011;  
	                    handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}  
	            	}  
	        	}).start(); 	        
	    }  
	/**
	 * 数字变化步骤
	 */
	private Handler handler = new Handler() {  
	    // The Handler is created as a field of the activity, so it binds to the main thread's
	    // Looper and these UI updates run on that thread, not on the timer thread.
	    public void handleMessage(Message msg) {  
	        super.handleMessage(msg);  
	        switch (msg.what) {  
	        case 1010:
	        	mbtn_getCode.setText(msg.arg1+"");
	            break;
	        case 1011:  
	        	mbtn_getCode.setText("获取验证码"); 
	        	mbtn_getCode.setEnabled(true);
	        	// Resetting the counter here lets the next tap start a fresh 60-second count.
	        	seconds=60;
	            break;
	        default:  
	            break;  
	        }  
	    }  
	};
	@Override
	public void apiOnFailure(int what, String strMsg) {
		super.apiOnFailure(what, strMsg);
	}
	@Override
    public void apiOnSuccess(int what, String strMsg) {
	 	super.apiOnSuccess(what, strMsg);
	 	switch (what) {
		case APIKey.OBTAIN_VERIFICATIONCODE://验证码
			Log.e("bell", "获取验证码");
			JSONObject object;
			try {
				object = new JSONObject(strMsg);
			    String code=object.getString("code");
			    // Only these two reply codes give feedback; any other code, including a successful
			    // send, shows nothing here.
			    if(code.equals("105")){
			    	showShortToast("手机号已经被注册,用户名已经存在.");
			    }else if(code.equals("100")){
			    	showShortToast("手机号格式不正确");
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.JUDGEVERIFICATIONCODE:
			try {
				JSONObject json = new JSONObject(strMsg);
				String code=json.getString("code");
				if(code.equals("0")){//验证码验证成功，进入下一步注册。
					intent=new Intent(this,RegistrationTwoAty.class);
					intent.putExtra("code", verCode);
					// The phone is read from the field again at reply time, while the code comes
					// from verCode, captured at submission.
					intent.putExtra("phone", medt_phone.getText().toString());
					startActivity(intent);
				}else{//验证码错误时

					showShortToast(json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
