/*
 * Common base for the app's screens. It gives default handling of network replies and hooks
 * analytics into pause and resume. It also offers toast helpers and a full-screen wait dialog.
 * Screens lock with that dialog while a request is pending and release it when the reply arrives.
 */
package com.android.pelveno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.android.network.APICallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements APICallBack,DialogInterface.OnKeyListener {
	private Dialog waitDialog;
	protected ImageLoader imageLoader =ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void apiOnFailure(int requestCode, String strMsg) {
		// Subclasses that override this method call super to keep this generic retry toast.
		showShortToast("亲，网路开了个小差，请重试！");
	}

	@Override
	public void apiOnLoading(int requestCode, long count, long current,
			boolean isUploading) {

	}

	@Override
	public void apiOnSuccess(int requestCode, String strMsg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void lockScreen(boolean unCancelable) {
		// The dialog is built once and then reused, so the first call decides whether the key
		// listener is attached; a different flag in a later call has no effect.
		if (waitDialog == null) {
			waitDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			waitDialog.setContentView(R.layout.wait_dialog_content_view);
			// With unCancelable false, any key pressed while the dialog shows closes the whole
			// screen through onKey.
			if (!unCancelable){
				waitDialog.setOnKeyListener(this);
			}
		}
		// Does not show the dialog once the activity is finishing.
		if (waitDialog != null && !isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	public void releaseScreen() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returns false, so the dialog still handles the key itself after the screen has been told
		// to finish.
		finish();
		return false;
	}
}
