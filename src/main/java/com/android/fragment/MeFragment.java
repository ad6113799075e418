/*
 * Shows the coach's profile header and unread counts on the "me" tab, and opens the matching
 * screen when a row is tapped. Both views are filled from data the hosting HomepagerAty has
 * already loaded. onActivityCreated pulls the examine info and unread counts through the
 * activity's getters, and the activity later pushes newer values through showHeader and
 * showCounts. Those two return early until the view exists, so a push that comes before creation
 * is dropped and the pull picks the value up instead.
 */
package com.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.modle.ExamineInfoModle;
import com.android.modle.OwnModle;
import com.android.pelveno.AccountNumInAty;
import com.android.pelveno.CoachQualificationsAty;
import com.android.pelveno.CommentAty;
import com.android.pelveno.HomepagerAty;
import com.android.pelveno.OfficialMessageAty;
import com.android.pelveno.PersonalResumeAty;
import com.android.pelveno.R;
import com.android.pelveno.SettingAty;
import com.android.pelveno.TeachingPicAty;
import com.android.pelveno.VideoAty;
import com.android.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的: the coach's header (from the home screen's examine info) and the rows to the own screens
 */
public class MeFragment extends BaseFragment {
	@ViewInject(R.id.me_headimg)
	private RoundImageView miv_head;
	@ViewInject(R.id.me_name)
	private TextView mtv_name;
	@ViewInject(R.id.me_price)
	private TextView mtv_price;
	@ViewInject(R.id.me_flagpic)
	private ImageView miv_flag;
	@ViewInject(R.id.unread_acount_number)
	private TextView mtv_accountNum;
	@ViewInject(R.id.unread_msg_number)
	private TextView mtv_msgNum;
	@ViewInject(R.id.unread_comment_number)
	private TextView mtv_commentNum;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hosting this fragment in any other activity would throw ClassCastException here.
		HomepagerAty home = (HomepagerAty) getActivity();
		showHeader(home.getExamineInfo());
		showCounts(home.getOwnUnread());
	}

	/** Name, price and certification mark; nothing when info is null. */
	public void showHeader(ExamineInfoModle info) {
		// getView() is null before onCreateView and after the view is destroyed; the injected
		// views must not be touched at those times.
		if (getView() == null || info == null) {
			return;
		}
		miv_head.setImageUrl(info.getPhoto());
		mtv_name.setText(info.getName());
		// An empty or null price leaves the text blank. For example, price "200" shows ¥200/小时.
		mtv_price.setText(TextUtils.isEmpty(info.getPrice()) ? "" : "¥" + info.getPrice() + "/小时");
		// equals is called on the constant, so a null result falls through to the hidden branch
		// instead of throwing.
		if ("已通过".equals(info.getResult())) {
			miv_flag.setImageResource(R.drawable.me_head_approve_bg);
		} else if ("未通过".equals(info.getResult())) {
			miv_flag.setImageResource(R.drawable.me_head_refuse_bg);
		} else if ("等待审核".equals(info.getResult())) {
			miv_flag.setImageResource(R.drawable.me_head_waiting_bg);
		} else {
			// Any other result, including null, hides the mark. The return skips the VISIBLE line,
			// which only the three known states reach.
			miv_flag.setVisibility(View.GONE);
			return;
		}
		miv_flag.setVisibility(View.VISIBLE);
	}

	/** Unread income / notices / evaluations on the rows. */
	public void showCounts(OwnModle own) {
		if (getView() == null || own == null) {
			return;
		}
		// Each badge goes through the home screen's helpers, so text that is empty or not a number
		// counts as 0 and the badge is hidden.
		HomepagerAty.showCount(mtv_accountNum, HomepagerAty.toInt(own.getIncome()));
		HomepagerAty.showCount(mtv_msgNum, HomepagerAty.toInt(own.getNotice()));
		HomepagerAty.showCount(mtv_commentNum, HomepagerAty.toInt(own.getEaluation()));
	}

	@OnClick({ R.id.me_myinfo, R.id.account_layout, R.id.me_personresum,
			R.id.me_piclayout, R.id.me_video, R.id.me_messagecount,
			R.id.me_evaluation, R.id.me_setting })
	private void rowClick(View v) {
		Class<?> target;
		// Ids come from the click list above. me_setting has no case of its own and reaches
		// SettingAty through default.
		switch (v.getId()) {
		case R.id.me_myinfo:
			target = CoachQualificationsAty.class;
			break;
		case R.id.account_layout:
			target = AccountNumInAty.class;
			break;
		case R.id.me_personresum:
			target = PersonalResumeAty.class;
			break;
		case R.id.me_piclayout:
			target = TeachingPicAty.class;
			break;
		case R.id.me_video:
			target = VideoAty.class;
			break;
		case R.id.me_messagecount:
			target = OfficialMessageAty.class;
			break;
		case R.id.me_evaluation:
			// no "id": the coach's own evaluations
			target = CommentAty.class;
			break;
		default:
			target = SettingAty.class;
			break;
		}
		startActivity(new Intent(getActivity(), target));
	}
}
