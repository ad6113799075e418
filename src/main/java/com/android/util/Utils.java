/*
 * Small shared helpers: a random request nonce, an MD5 hex digest, the local bounds of a day in
 * epoch seconds, the text of hourly coaching slots, gender labels and a network check. Every
 * method is static and keeps no state except the shared Random.
 */
package com.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.android.pelveno.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;

/**
 * 通用工具
 */
public class Utils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	/**
	 * One Random for all calls, so quick successive calls don't share a seed.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * 随机字符串 (request nonce): 8 alphanumeric characters
	 */
	public static String getRandomString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// Each character is drawn uniformly from the 62 letters and digits.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 加密: lower-case hex MD5 of the UTF-8 bytes
	 */
	public static String encryption(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Fixing UTF-8 makes the hash of non-ASCII text the same on every device, whatever its
			// default charset.
			byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from sign-extending, and %02x pads to
				// two digits. For example, byte -1 gives "ff" and 10 gives "0a", so the result is
				// always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 某一天的时间范围: {00:00:00, 23:59:59} of today+dayOffset in local time, as epoch seconds
	 */
	public static String[] getAppointTime(int dayOffset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long start = cal.getTimeInMillis() / 1000;
		cal.add(Calendar.DAY_OF_MONTH, 1);
		// The end is the next midnight minus one second, so a day that is 23 or 25 hours long is
		// still covered exactly.
		long end = cal.getTimeInMillis() / 1000 - 1;
		return new String[] { String.valueOf(start), String.valueOf(end) };
	}

	/**
	 * 填充私教时段: position 0..11 → "8:00-9:00" … "19:00-20:00", and resets the state label to "开启"
	 */
	public static void timePading(TextView timeView, int position, TextView stateView) {
		// Example: position 3 gives hour 11, which shows "11:00-12:00".
		int hour = 8 + position;
		timeView.setText(hour + ":00-" + (hour + 1) + ":00");
		stateView.setText("开启");
		// Background, colour and visibility are reset every time, so a reused row loses the look
		// of any other state set on it earlier.
		stateView.setBackgroundResource(R.drawable.training_date_btn_1);
		stateView.setTextColor(stateView.getResources().getColor(R.color.redtv_color));
		stateView.setVisibility(View.VISIBLE);
	}

	/**
	 * 性别: "1" → 男, "2" → 女
	 */
	public static String getGandar(String sex) {
		if ("1".equals(sex)) {
			return "男";
		} else if ("2".equals(sex)) {
			return "女";
		}
		// Null or any other code gives an empty label.
		return "";
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network when this is null, for example in airplane mode.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
