/*
 * Gives subclasses a lazily built wait dialog, toast helpers and empty APICallBack handlers to
 * override. lockScreen builds the dialog once and shows it while it is hidden and the activity is
 * not finishing; releaseScreen cancels it.
 */
package com.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.android.pelveno.R;
import com.android.network.APICallBack;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment implements APICallBack,
		DialogInterface.OnKeyListener {

	private Dialog waitDialog;

	public void lockScreen(Boolean cancelable) {
		if (waitDialog == null) {
			waitDialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			waitDialog.setContentView(R.layout.wait_dialog_content_view);
			// Only the first call sets cancelability, since later calls reuse the dialog; a
			// non-cancelable dialog sends its keys to onKey.
			if (cancelable == false) {
				waitDialog.setOnKeyListener(this);
			}
		}
		if (waitDialog != null && !getActivity().isFinishing()
				&& !waitDialog.isShowing()) {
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
		// Any key on a locked dialog finishes the hosting activity; returning false leaves the
		// event unconsumed.
		getActivity().finish();
		return false;
	}

	public void showShortToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {		
		
	}

	@Override
	public void apiOnLoading(int key, long total, long current,
			boolean isUploading) {
		
	}

}
