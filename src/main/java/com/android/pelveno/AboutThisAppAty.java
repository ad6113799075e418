/*
 * Shows the about screen: injects the annotated layout and views, then sets the top bar title;
 * back() simply closes the activity.
 */
package com.android.pelveno;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

// 关于本App
@ContentView(R.layout.about)
public class AboutThisAppAty extends BaseActivity {

	// 标题
	@ViewInject(value = R.id.topbar_title, parentId = R.id.about_topbar)
	private TextView mtv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the layout and the annotated fields; mtv_title is null until this has run.
		ViewUtils.inject(this);
		mtv_title.setText("关于app");
	}

	public void back(View v) {
		finish();
	}
}
