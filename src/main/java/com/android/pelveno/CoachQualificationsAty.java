/*
 * Shows the signed-in coach's qualification review status, using live data when online and the
 * last stored response when offline. onCreate reads the launch extras and stored access token,
 * then judgeNetwork either requests the exam info with the screen locked or replays the cached
 * JSON. Both paths end in addData, which parses the response, stores it when its code is 0, fills
 * the profile fields, and switches the status image, texts and action button among three result
 * strings. The raw network response is kept in strDataMsg so the cancel and modify actions can
 * hand it to CoachInfoExamAty. When launched with first set to "firstuse", back navigation goes to
 * HomepagerAty instead of the previous screen.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.modle.ExamineInfoModle;
import com.android.modle.SpecialSkillModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.ExamineInfoPasing;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.util.Utils;
import com.android.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.List;

@ContentView(R.layout.coachqualifications)
public class CoachQualificationsAty extends BaseActivity {
	/**
	 * Requests made through it are answered in apiOnSuccess, matched by the APIKey passed with the
	 * call.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private String token;
	private DisplayImageOptions options;
	private Intent intent;
	private Gson gson = new Gson();
	private LinearLayout.LayoutParams lp;
	/**
	 * Raw JSON of the last network response; the offline path never sets it, so it stays null when
	 * the screen was filled from the cache.
	 */
	private String strDataMsg;
	/**
	 * Read from the "date" extra, 0 when absent; it is only formatted in the waiting-for-review
	 * branch.
	 */
	private long date;
	/**
	 * The "first" extra; only the exact value "firstuse" changes where back navigation leads.
	 */
	private String firstuse;

	@ViewInject(R.id.qua_imageView1)
	private RoundImageView ming_head;
	@ViewInject(R.id.qua_textView1)
	private TextView mtv_name;
	@ViewInject(R.id.qua_textView2)
	private TextView mtv_teachAge;
	@ViewInject(R.id.qua_layout_zhuanchang)
	private LinearLayout mlayout_speciality;
	@ViewInject(parentId = R.id.coachqualion_topbar, value = R.id.topbar_title)
	private TextView mtv_topbar;
	@ViewInject(R.id.qun_fixedidcard)
	private TextView mtv_idcard;
	@ViewInject(R.id.qun_fixedphone)
	private TextView mtv_phone;
	@ViewInject(R.id.qun_dplace)
	private TextView mtv_place;
	@ViewInject(R.id.qua_statebtn)
	private Button mbtn_state;
	@ViewInject(R.id.ispass)
	private ImageView miv_ispass;
	@ViewInject(R.id.coach_statetv)
	private TextView mtv_state;
	@ViewInject(R.id.coach_resulttv)
	private TextView mtv_result;
	@ViewInject(parentId = R.id.coachqualion_topbar, value = R.id.topbar_reset)
	private TextView mtv_Modify;

	/**
	 * The same placeholder is shown while loading, for an empty URL and on failure, and images are
	 * cached both in memory and on disk.
	 */
	private void configurePic() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.audit_head_none) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.audit_head_none) // image连接地址为空时
				.showImageOnFail(R.drawable.audit_head_none)
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		date = intent.getLongExtra("date", 0);
		// Must run before any injected view field is used, such as mtv_topbar just below; until
		// then those fields are null.
		ViewUtils.inject(this);
		configurePic();
		mtv_topbar.setText("教练资质");
		// May be null if no token was ever stored; it is passed to the request as is.
		token = SettingUtils.getInstance(this)
				.getValue("access_token", null);
		firstuse = getIntent().getStringExtra("first");
		// The tags' layout params come first, since the offline path fills the tags at once.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		judgeNetwork();

	}

	/**
	 * Online, the screen stays locked until apiOnSuccess releases it; offline, the request is
	 * skipped entirely.
	 */
	private void judgeNetwork() {
		boolean networkConnected = Utils.isNetworkConnected(this);
		if (networkConnected) {
			lockScreen(true);
			request.getExamineInfo(APIKey.GETCOACHEXAMINFO, token);
		} else {
			// 无网络时使用上次缓存的数据
			String contentStr = SettingUtils.getInstance(this).getValue(
					"coachqualification", null);
			// addData stores this value only after a code-0 response, so an offline replay shows
			// the last successful review state.
			if (!TextUtils.isEmpty(contentStr)) {
				addData(contentStr);
			} else {
				showShortToast("亲，网路开了个小差，请重试！");

			}

		}
	}

	/**
	 * With the "firstuse" flag, HomepagerAty is started with CLEAR_TOP so activities above it in
	 * the task are removed, then this screen closes.
	 */
	public void back(View v) {
		if (!TextUtils.isEmpty(firstuse) && firstuse.equals("firstuse")) {
			Intent intent = new Intent();
			intent.setClass(this, HomepagerAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		finish();
	}

	/**
	 * Mirrors back(): the "firstuse" launch returns to HomepagerAty, any other launch uses normal
	 * back handling.
	 */
	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(firstuse) && firstuse.equals("firstuse")) {
			Intent intent = new Intent();
			intent.setClass(this, HomepagerAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Branches on the button label that addData set from the review result; only the
	 * waiting-for-review label launches CoachInfoExamAty here, passing strDataMsg.
	 */
	@OnClick(R.id.qua_statebtn)
	private void submitOnclick(View v) {
		String state = mbtn_state.getText().toString();
		Log.e("ronaldo", "state=" + state);
		if (state.equals("取消审核")) {
			intent = new Intent(this, CoachInfoExamAty.class);
			intent.putExtra("strMsg", strDataMsg);
			startActivity(intent);
		} else if (state.equals("立即修改")) {

		} else if (state.equals("立即发布课程")) {

		}
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);

	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETCOACHEXAMINFO:
			Log.e("bell", "教练资质返回的数据=" + strMsg);
			releaseScreen();
			// addData stores the response as the offline copy only when its code is 0.
			strDataMsg = strMsg;
			addData(strMsg);
			break;

		}
	}

	/**
	 * Only the first venue's name is shown; a null or empty list leaves the place text unchanged.
	 */
	private void addVenuesView(List<SpecialSkillModle> venuesList) {
		if (venuesList != null && venuesList.size() > 0) {
			mtv_place.setText(venuesList.get(0).getName());

		}

	}

	/**
	 * Appends one tag TextView per skill to mlayout_speciality. A null list throws at the
	 * for-each, and addData's catch absorbs it before the head photo is set.
	 */
	private void addSpecialSkillView(List<SpecialSkillModle> specialityList) {
		for (SpecialSkillModle modle : specialityList) {
			TextView mtv = new TextView(this);
			mtv.setText(modle.getName());
			mtv.setTextColor(getResources().getColor(R.color.coachtv_color));
			mtv.setBackgroundResource(R.drawable.audit_expert_tab_bg);
			mtv.setGravity(Gravity.CENTER);
			mtv.setLayoutParams(lp);
			mtv.setTextSize(12);
			// lp is one shared instance, so this 10-pixel right margin applies to every tag that
			// uses it.
			lp.rightMargin = 10;
			mlayout_speciality.addView(mtv);
		}

	}

	/**
	 * Any exception here, from malformed JSON or a null data or result field, is printed and
	 * leaves the views partly filled.
	 */
	private void addData(String strMsg) {
		try {
			ExamineInfoPasing json = gson.fromJson(strMsg,
					ExamineInfoPasing.class);
			// A non-zero code leaves both the views and the stored copy untouched.
			if (json.getCode() == 0) {
				SettingUtils.getInstance(this).saveValue(
						"coachqualification", strMsg);
				ExamineInfoModle data = json.getData();
				mtv_name.setText(data.getName());
				// For example, age 3 renders as "教龄3年".
				mtv_teachAge.setText("教龄" + data.getAge() + "年");
				mtv_idcard.setText("身份证号:  " + data.getIdentificationNum());
				mtv_phone.setText("联系方式:  " + data.getPhoneNum());
				mbtn_state.setVisibility(View.VISIBLE);
				// Results are matched exactly; any other string still shows the button but leaves
				// the status views at their layout defaults.
				if (data.getResult().equals("等待审核")) {
					SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
					String time = df.format(date);
					miv_ispass.setVisibility(View.INVISIBLE);
					mtv_state.setText("等待审核");
					mtv_result
							.setText(TimeUtils.paserTimeInfo(data
									.getCreateTime())
									+ "成功提交教练资料审核申请，我们将在5-7个工作日内，对你的申请作出反馈");
					mbtn_state.setText("取消审核");
				} else if (data.getResult().equals("未通过")) {
					// The rejected state sends the user to CoachInfoExamAty without the strMsg
					// extra.
					mbtn_state.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(CoachQualificationsAty.this,
									CoachInfoExamAty.class);
							startActivity(intent);
						}
					});
					miv_ispass.setImageResource(R.drawable.aptit_card_tip1);
					mtv_state.setText("审核未通过了");
					mtv_result.setText("未通过原因，您提供的手持身份证不是本人");
					mbtn_state.setText("立即修改");

				} else if (data.getResult().equals("已通过")) {
					mtv_Modify.setVisibility(View.VISIBLE);
					// The approved state's button returns to HomepagerAty with CLEAR_TOP and
					// closes this screen.
					mbtn_state.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(CoachQualificationsAty.this,
									HomepagerAty.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
					miv_ispass.setImageResource(R.drawable.aptit_card_tip2);
					mtv_state.setText("审核已通过了");
					// The fixed prefix is 14 characters long, so the red span runs from 14 to 14
					// plus the price length; for price "200" that is 14 to 17, and "元" keeps its
					// default color.
					String str = "甜心教练官方授权私教课程单价" + data.getPrice() + "元";
					SpannableString style = new SpannableString(str);
					// 价格部分标红
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.tuan_redtv_color)), 14, 14 + data
							.getPrice().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mtv_result.setText(style);
					mbtn_state.setText("立即发布课程");
					// The modify link is made visible only in the approved branch, and it passes
					// strDataMsg on to CoachInfoExamAty.
					mtv_Modify.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							intent = new Intent(CoachQualificationsAty.this,
									CoachInfoExamAty.class);
							intent.putExtra("strMsg", strDataMsg);
							startActivity(intent);
						}
					});

				}

				List<SpecialSkillModle> specialityList = data
						.getSpecialityList();
				List<SpecialSkillModle> venuesList = data.getVenuesList();
				addSpecialSkillView(specialityList);
				addVenuesView(venuesList);

				// The head photo is loaded last, after the tag and venue views have been filled.
				ming_head.setImageUrl(data.getPhoto());
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
