/*
 * Entry screen offering registration and login. On create it stores itself in a static field so
 * LoginAty can close it after a successful sign-in.
 */
package com.android.pelveno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	@ViewInject(R.id.loginbtn)
	private Button mbtn_login;
	@ViewInject(R.id.main_registrationbtn)
	private Button mbtn_regist;
	/**
	 * Set in onCreate and never cleared here, so it holds the most recently created instance.
	 */
	public static Activity maininstance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);  
		maininstance=this;
	}

	@OnClick(R.id.main_registrationbtn)
	private void registClik(View v) {
		startActivity(new Intent(this, RegistrationAty.class));
	}

	@OnClick(R.id.loginbtn)
	private void loginClik(View v) {
		startActivity(new Intent(this, LoginAty.class));
	}
	
	
	/**
	 * Both API callbacks only delegate to BaseActivity, since this screen sends no requests of its
	 * own.
	 */
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
	}
}
