/*
 * Shows a date picker and a 24-hour time picker in one dialog and turns the pick into epoch
 * milliseconds. dateTimePicKDialog builds and shows the dialog with the pickers at the current
 * moment. setStartTime, called afterwards, moves them to a known start. On confirm, the formatted
 * times go into the given text views and then to the optional OnSrueBtnClick listener. Any mode
 * other than 1101 behaves as end mode.
 */
package com.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.pelveno.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time dialog for a class time. Mode 1101 picks the start, mode 1201 the end.
 */
public class DateTimePickDialogUtil {

	public static final int MODE_START = 1101;
	public static final int MODE_END = 1201;
	/**
	 * One hour in milliseconds: the default class length, added for the end written after a start
	 * pick and for where end mode opens.
	 */
	private static final long HOUR = 3600000L;

	/**
	 * Called on confirm with the chosen time in milliseconds.
	 */
	public interface OnSrueBtnClick {
		void click(long timeMillis);
	}

	private Activity activity;
	private int mode;
	/**
	 * Kept only so setStartTime can place the pickers; the confirm handler does not read it.
	 */
	private long startTime;
	private OnSrueBtnClick onSrueBtnClick;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickDialogUtil(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	/**
	 * Shows the dialog. On confirm, mode 1101 writes the start into startView and one hour later
	 * into endView; mode 1201 writes the end into endView (startView may be null). The texts are
	 * set before the listener runs, so the listener may still change them.
	 */
	public AlertDialog dateTimePicKDialog(final TextView startView, final TextView endView) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		// Starts the pickers at the current time; a later setStartTime call can move them.
		showTime(System.currentTimeMillis());
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(mode == MODE_START ? "选择开始时间" : "选择结束时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						long time = pickedTime();
						if (mode == MODE_START) {
							// Example: picking 09:30 writes 09:30 here and 10:30 into endView; a
							// 23:30 start gives an end of 00:30 on the next day, because the hour
							// is added to the epoch value.
							startView.setText(format(time));
							endView.setText(format(time + HOUR));
						} else {
							endView.setText(format(time));
						}
						// Read now: the caller sets the listener after show().
						if (onSrueBtnClick != null) {
							onSrueBtnClick.click(time);
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
		return dialog;
	}

	/**
	 * The current start in milliseconds, 0 if none. When set, the pickers move to it (start mode)
	 * or to one hour after it (end mode).
	 */
	public void setStartTime(long ms) {
		startTime = ms;
		// The pickers exist only after dateTimePicKDialog has run, so a call made before it only
		// stores the value and the dialog opens at the current time.
		if (startTime > 0 && datePicker != null) {
			showTime(mode == MODE_START ? startTime : startTime + HOUR);
		}
	}

	public void setOnSrueBtnClick(OnSrueBtnClick onSrueBtnClick) {
		this.onSrueBtnClick = onSrueBtnClick;
	}

	@SuppressWarnings("deprecation")
	private void showTime(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		// Calendar.MONTH and DatePicker months are both zero-based, so the value passes through
		// unchanged.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	@SuppressWarnings("deprecation")
	private long pickedTime() {
		Calendar c = Calendar.getInstance();
		// Seconds are set to zero so the result is a whole minute.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		// Calendar.getInstance carries the current milliseconds, which set(...) does not clear, so
		// without this line two equal picks would give different values.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String format(long ms) {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
	}
}
