/*
 * Shows a private-training booking that still waits for the coach's answer, with a one-hour
 * countdown. It loads the booking the same way the confirmed-booking screen does, then starts a
 * timer measured from the booking's createTime. Accept sends an "accept" result and, on success,
 * replaces this screen with BookingDetailsAty for the same id. Refuse asks for confirmation, sends
 * "refuse" under request code 13212 and closes the screen on success. apiOnSuccess tells the three
 * replies apart by request code, and onDestroy cancels the timer so it stops writing to the
 * countdown view.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.ReservationDetailsPasing;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.view.CustomDialog;
import com.android.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/* 预约详情(未确认的) */
@ContentView(R.layout.bookingdetailsured)
public class BookingDetailsPerAty extends BaseActivity {

	private NetworkRequest request = new NetworkRequest(this);
	private Intent intent;
	/**
	 * token goes with the accept and refuse calls. privateEducationId is the booking id from the
	 * intent and is sent with every request.
	 */
	private String token, privateEducationId, imAccount, nickName, photo; //  imAccount、nickName、photo 用于启动聊天
	// 时间
	private MyCountDownTimer timer;
	// 返序列化
	private Gson gson = new Gson();

	// 视图
	@ViewInject(parentId = R.id.book_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.book_layoutchat_name)
	private TextView mtv_nickname;
	@ViewInject(R.id.book_layoutchat_img)
	private RoundImageView ming_head;
	@ViewInject(R.id.book_layoutplace_two)
	private TextView mtv_place;
	@ViewInject(R.id.book_layouttime_two)
	private TextView mtv_time02;
	@ViewInject(R.id.countdowntime)
	private TextView mtv_time;
	@ViewInject(R.id.book_accept)
	private LinearLayout mlayout_sure;
	@ViewInject(R.id.book_refuse)
	private Button mbtn_reject;
	@ViewInject(R.id.book_layoutchat_two)
	private ImageView ming_chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		mtv_title.setText("预约详情");
		token = SettingUtils.getInstance(this).getValue(
				"access_token", null);
		privateEducationId = getIntent().getStringExtra("id");
		Log.e("messi", "privateEducationId=" + privateEducationId);
		// Passing true means a key press does not finish the screen while the details load.
		lockScreen(true);
		request.getEducationDetail(
				APIKey.RESULTOFEDATILS,
				privateEducationId);
	}

	// 启动聊天
	@OnClick(R.id.book_layoutchat_two)
	private void chatClick(View view) {
		intent = new Intent(BookingDetailsPerAty.this, ChatAty.class);
		intent.putExtra("imAccount", imAccount);
		intent.putExtra("nickname", nickName);
		intent.putExtra("photo", photo);
		startActivity(intent);
	}

	/**
	 * 返回键
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Accept sends its request without showing the wait dialog; the reply is handled in the
	 * RESULTOFEDUCATION case.
	 */
	@OnClick(R.id.book_accept)
	private void accept(View view) {
		/*预约接受*/
		request.resultOfEducation(
				APIKey.RESULTOFEDUCATION, token, "accept", privateEducationId);
	}

	/*预约拒绝*/
	@OnClick(R.id.book_refuse)
	private void refuse(View view) {
		// 自定义的警示框
		CustomDialog dialog = new CustomDialog(BookingDetailsPerAty.this,R.style.mystyle, R.layout.customdialog, "提示", "是否残忍的要拒绝本次预约");
		// Only the confirm button sends the request. lockScreen(false) here lets a key press
		// finish the screen while the refusal is pending.
		dialog.setOnButtonSureClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockScreen(false);
				// This literal request code is the one that the 13212 case in apiOnSuccess
				// matches.
				request.resultOfEducation(
						13212,
						token, "refuse", privateEducationId);
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void apiOnFailure(int requestCode, String strMsg) {
		super.apiOnFailure(requestCode, strMsg);
		releaseScreen();
	}

	@Override
	public void apiOnSuccess(int requestCode, String strMsg) {
		super.apiOnSuccess(requestCode, strMsg);
		switch (requestCode) {
		case APIKey.RESULTOFEDATILS: // 私教预约的查看详情
			Log.e("messi", "查看预约详情=" + strMsg);
			try {
				releaseScreen();
				JSONObject object = new JSONObject(strMsg);
				if (object.getString("code").equals("0")) {
					JSONObject data = object.getJSONObject("data");
					JSONObject appointmentUserInfo = data.getJSONObject("appointmentUserInfo");

					ming_head.setImageUrl(appointmentUserInfo.getString("photo")); // 用户头像
					mtv_nickname.setText(appointmentUserInfo.getString("nickname")); // 用户名
					imAccount = appointmentUserInfo.getString("imAccount"); // IM账号
					
					//  用于启动聊天
					nickName = appointmentUserInfo.getString("nickname");
					photo = appointmentUserInfo.getString("photo");

					// 客人预约的门店或地址
					JSONObject venue = data.getJSONObject("venue");
					String place = venue.getString("name");
					if (!TextUtils.isEmpty(place)) {
						mtv_place.setText(place);
					}

					// 获取预约的时间
					String date = TimeUtils.paserTime(Long.parseLong(data.getString("startTime")));
					String starttime = TimeUtils.paserTimeLM(Long.parseLong(data.getString("startTime")));
					String endtime = TimeUtils.paserTimeLM(Long.parseLong(data.getString("endTime")));

					mtv_time02.setText(date + "  " + starttime + "-" + endtime);
					
					/* 1 获取预约的时间 : 获取数据创建的时间 */
					/* 2 获取手机的时间 */
					long createTime = Long.parseLong(data.getString("createTime"));
					long currentTimeMillis = System.currentTimeMillis();
					Log.e("sss","currentTimeMillis="+ currentTimeMillis+ "startTime="+ createTime);

					Log.e("sss", "相减=" + (currentTimeMillis / 1000 - createTime));
					Log.e("sss", "最终相减=" + (60 * 60 * 1000 - (currentTimeMillis / 1000 - createTime)));
					
					/* 3 用于倒计时显示的模型 */
					timer = new MyCountDownTimer(60*60*1000-(currentTimeMillis/1000-createTime)*1000,1000);
					timer.start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 13212: // 私教预约的拒绝
			Log.e("messi", "预约(拒绝)处理结果=" + strMsg);
			try {
				releaseScreen();
				ReservationDetailsPasing pasing = gson.fromJson(strMsg, ReservationDetailsPasing.class);
				// Any other code keeps the screen open and shows no message.
				if (pasing.getCode() == 0) {
					finish();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.RESULTOFEDUCATION: // 私教预约的接单
			Log.e("messi", "预约(接单)处理结果=" + strMsg);
			try {
				JSONObject jsonObject = new JSONObject(strMsg);
				// On success the confirmed-booking screen takes over. This screen finishes, so it
				// is no longer on the back stack.
				if (jsonObject.getString("code").equals("0")) {
					/* 跳转至预约详情 */
					intent = new Intent(BookingDetailsPerAty.this, BookingDetailsAty.class);
					intent.putExtra("id", privateEducationId);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null when no successful details reply arrived.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 倒计时
	 * */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mtv_time.setText("结束");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the time into whole hours, minutes and seconds. Example: 2,600,000 ms → 2,600
			// s → 0 h, 43 min, 20 s.
			long hour = (millisUntilFinished / 1000) / 3600;
			long minute = (millisUntilFinished / 1000 - 3600 * hour) / 60;
			long second = (millisUntilFinished / 1000 - 3600 * hour - 60 * minute);
			// The four branches pad minutes and seconds below 10 with a leading 0. The hour always
			// gets a 0 prefix, which gives two digits for the hour values 0 or 1 that a one-hour
			// countdown produces.
			if (minute < 10 && second < 10) {
				mtv_time.setText("0" + hour + ":" + "0" + minute + ":" + "0" + second);
			} else if (minute >= 10 && second < 10) {
				mtv_time.setText("0" + hour + ":" + minute + ":" + "0" + second);
			} else if (minute < 10 && second >= 10) {
				mtv_time.setText("0" + hour + ":" + "0" + minute + ":" + second);
			} else if (minute >= 10 && second >= 10) {
				mtv_time.setText("0" + hour + ":" + minute + ":" + second);
			}
		}
	}
}
