/*
 * Splash screen that waits three seconds on a worker thread, then opens the home screen when an
 * access token is saved and the main screen otherwise, finishing itself so back does not return
 * here.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.util.SettingUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.loading)
public class LoadingAty extends BaseActivity {

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Thread splashThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000); // 休眠3秒
					String token = SettingUtils.getInstance(LoadingAty.this)
							.getValue("access_token", null);
					// A null token and an empty token both count as signed out.
					if (!TextUtils.isEmpty(token)) {
						intent = new Intent(LoadingAty.this,
								HomepagerAty.class);
					} else {
						intent = new Intent(LoadingAty.this, MainActivity.class);
					}
					startActivity(intent);
					finish();
				} catch (InterruptedException ea) {
					ea.printStackTrace();
				}
			}
		});
		splashThread.start(); // 启动线程
	}
}
