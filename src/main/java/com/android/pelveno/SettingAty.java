/*
 * Settings screen whose rows open the about, terms and change-password screens, or an email
 * composer for feedback. Logout clears the stored access token, calls the application's logout and
 * returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. It then finishes both this screen and the
 * home screen held in HomepagerAty.HOMEINSTANCE.
 */
package com.android.pelveno;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.SettingUtils;
import com.pelveno.application.PelveNoApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.setting)
public class SettingAty extends BaseActivity {
	@ViewInject(value = R.id.topbar_title, parentId = R.id.setting_topbar)
	private TextView mtv_title;
	@ViewInject(R.id.setting_changepassword)
	private RelativeLayout mlayout__changepassword;//修改密码
	@ViewInject(R.id.setting_about)
	private RelativeLayout mlayout__about;//关于此应用
	@ViewInject(R.id.setting_term)
	private RelativeLayout mlayout__term;//服务条款
	@ViewInject(R.id.feetback_layout)
	private RelativeLayout mlayout__feedback;//意见反馈
	@ViewInject(R.id.setting_logout)
	private Button mbtn_logout;//退出
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("设 置");
	}
	public void back(View v){
		finish();
	}
	@OnClick(R.id.setting_about)
	private void aboutClick(View v){
		intent=new Intent(this,AboutThisAppAty.class);
		startActivity(intent);
	}
	@OnClick(R.id.feetback_layout)
	private void feedClick(View v){
		try { 
			Uri uri = Uri.parse("mailto:support@mail.example"); 
			// ACTION_SENDTO with a mailto URI matches only email apps. If none is installed,
			// startActivity throws ActivityNotFoundException, which the catch turns into a toast.
			Intent it = new Intent(Intent.ACTION_SENDTO,uri); 
			it.putExtra(Intent.EXTRA_SUBJECT, "fitpass意见反馈"); 
			startActivity(it); 
			} catch(Exception e) { 
				showShortToast("Please Binding email"); 
			}		
	}
	@OnClick(R.id.setting_term)
	private void termClick(View v){
		intent=new Intent(this,TermAty.class);
		startActivity(intent);	
	}
	//修改密码
	@OnClick(R.id.setting_changepassword)
	private void changePsw(View v){
		intent=new Intent();
		intent.setClass(SettingAty.this, ChangePasswordAty.class);
		startActivity(intent);
	}
	//退出登录
	@OnClick(R.id.setting_logout)
	private void logoutClick(View v){
		// The token is cleared by saving null under its key; the log line at the end reads it back
		// to show the result.
		SettingUtils.getInstance(this).saveValue("access_token", null);
		PelveNoApplication.getInstance().logout();
		intent=new Intent();
		intent.setClass(this,MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity in the task instead of
		// stacking a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
		// The home screen is finished directly through its static reference, so it does not remain
		// in the back stack under MainActivity.
		HomepagerAty.HOMEINSTANCE.finish();
		Log.e("sss", "清除token="+SettingUtils.getInstance(this).getValue("access_token", null));
	}
}
