/*
 * Splash screen that registers the push service, waits three seconds on a worker thread, then
 * opens the next screen. It opens the guide until the guide flag is saved as true; after that it
 * opens the main screen when no access token is saved, or the home screen when one is.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.util.SettingUtils;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.load)
public class LoadAty extends BaseActivity {

	private Intent intent;
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		PushManager.startWork(getApplicationContext(),
				0, "YOUR_BAIDU_PUSH_API_KEY");

		Thread splashThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The wait runs off the main thread so the splash stays responsive, and both
					// settings are read after it, so values saved during the wait are seen.
					Thread.sleep(3000);
					String token = SettingUtils.getInstance(LoadAty.this)
							.getValue("access_token", null);
					flag = SettingUtils.getInstance(LoadAty.this).getValue(
							"setting_guideflag", false);
					if (!flag) {
						intent = new Intent(LoadAty.this, GuidePagerAty.class);
					} else {
						if (TextUtils.isEmpty(token)) {
							intent = new Intent(LoadAty.this,
									MainActivity.class);
						} else {
							intent = new Intent(LoadAty.this,
									HomepagerAty.class);
						}
					}
					// A splash left during the delay opens nothing. Finishing the splash keeps it
					// out of the back stack.
					if (!isFinishing()) {
						startActivity(intent);
						finish();
					}
				} catch (InterruptedException ea) {
					ea.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		});
		splashThread.start();

	}	
}
