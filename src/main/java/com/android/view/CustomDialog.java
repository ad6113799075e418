/*
 * A dialog that fills one of two layouts with a title and a message and closes on any button tap.
 * Each view is looked up by id and used only if the loaded layout has it. Every button sends its
 * tap to onClick, which first runs the matching optional listener.
 */
package com.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pelveno.R;

/**
 * Prompt dialog built from R.layout.customdialog (cancel/confirm) or
 * R.layout.customikowndialog (one "iknow" button). Every button dismisses it.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener sureListener;
	private View.OnClickListener oneSureListener;

	public CustomDialog(Context context, int theme, int layoutResId, String title, String message) {
		super(context, theme);
		setContentView(layoutResId);
		TextView titleView = (TextView) findViewById(R.id.title);
		// The two layouts don't share every view, so each lookup can return null.
		if (titleView != null) {
			titleView.setText(title);
		}
		TextView detailsView = (TextView) findViewById(R.id.details);
		if (detailsView != null) {
			detailsView.setText(message);
		}
		// Only the buttons present in the loaded layout get the click handler.
		int[] buttons = { R.id.confirm_btn, R.id.cancel_btn, R.id.iknow };
		for (int id : buttons) {
			View button = findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	/** Called when the confirm button is tapped, before the dialog closes. */
	public void setOnButtonSureClickListener(View.OnClickListener listener) {
		sureListener = listener;
	}

	/** Called when the "iknow" button is tapped, before the dialog closes. */
	public void setOnOneSureClickListener(View.OnClickListener listener) {
		oneSureListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The cancel button has no listener and only closes the dialog.
		if (id == R.id.confirm_btn && sureListener != null) {
			sureListener.onClick(v);
		} else if (id == R.id.iknow && oneSureListener != null) {
			oneSureListener.onClick(v);
		}
		// Runs after the listener, so the listener can still read the dialog's views.
		dismiss();
	}
}
