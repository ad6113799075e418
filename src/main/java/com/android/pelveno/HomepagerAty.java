/*
 * Hosts the three main tabs and keeps the data they share. onCreate finds any restored tab
 * fragments, marks tab 0, and asks the server for the coach's examine info; onResume asks for
 * unread counts each time the screen comes back. Fragments are only added once the examine answer,
 * or its failure, sets ready, so they read the certification status after it is stored. The "me"
 * tab gets the answers in two ways: MeFragment pulls them through the getters, and this activity
 * pushes newer values to it. The static toInt and showCount helpers turn text counts into badges
 * that are shown or hidden, both here and in MeFragment.
 */
package com.android.pelveno;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fragment.AllClassFragment;
import com.android.fragment.MeFragment;
import com.android.fragment.PersonCoachFragment;
import com.android.modle.ExamineInfoModle;
import com.android.modle.OwnModle;
import com.android.modle.UnReadNummodle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.ExamineInfoPasing;
import com.android.pasing.UnReadNumPasing;
import com.android.util.SettingUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelveno.application.PelveNoApplication;

/**
 * 首页: 私教 / 团课 / 我的 three tabs with unread badges
 */
@ContentView(R.layout.homepager)
public class HomepagerAty extends BaseActivity {
	// SettingAty finishes the home screen on logout
	public static Activity HOMEINSTANCE;

	/**
	 * Parallel by tab index: person is 0, all is 1, me is 2. TAGS are also used to find restored
	 * fragments, so changing a tag orphans the old fragment.
	 */
	private static final String[] TAGS = { "person", "all", "me" };
	private static final int[] ICONS = { R.drawable.tapbar_training_btn,
			R.drawable.tapbar_class_btn, R.drawable.tapbar_me_btn };
	private static final int[] ICONS_HL = { R.drawable.tapbar_training_btn_hl,
			R.drawable.tapbar_class_btn_hl, R.drawable.tapbar_me_btn_hl };

	@ViewInject(R.id.tabbar_person_img)
	private ImageView miv_person;
	@ViewInject(R.id.tabbar_all_img)
	private ImageView miv_all;
	@ViewInject(R.id.tabbar_me_img)
	private ImageView miv_me;
	@ViewInject(R.id.tabbar_person_tv)
	private TextView mtv_person;
	@ViewInject(R.id.tabbar_all_tv)
	private TextView mtv_all;
	@ViewInject(R.id.tabbar_me_tv)
	private TextView mtv_me;
	@ViewInject(R.id.tabbar_person_remaid)
	private TextView mtv_personNum;
	@ViewInject(R.id.tabbar_all_remaid)
	private TextView mtv_allNum;
	@ViewInject(R.id.tabbar_me_remaid)
	private TextView mtv_meNum;

	/**
	 * Requests made with this object are answered in apiOnSuccess or apiOnFailure, told apart by
	 * the APIKey passed in.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();
	// person, all, me; each is added the first time its tab is shown
	private Fragment[] fragments = new Fragment[3];
	/**
	 * The tab last asked for, so that showTab(current) after the examine answer opens whatever the
	 * user picked in the meantime.
	 */
	private int current = 0;
	// true once the examine info has answered, so the fragments read the status after it is set
	private boolean ready = false;
	/**
	 * Null when the request failed, when the code was not 0, or when the JSON did not parse on the
	 * first answer.
	 */
	private ExamineInfoModle info;
	private UnReadNummodle unread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HOMEINSTANCE = this;
		ViewUtils.inject(this);
		// fragments the system restored after a re-creation
		for (int i = 0; i < 3; i++) {
			fragments[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
		}
		// Before ready, this only highlights tab 0; no fragment is added yet.
		showTab(0);
		request.getExamineInfo(APIKey.GETCOACHEXAMINFO, getToken());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes back, so the badges refresh after the user returns from
		// the screens opened from MeFragment.
		request.obtainUnreadNum(APIKey.OBTAINACCOUNTNUM, getToken());
	}

	private String getToken() {
		// Null when no token has been saved; it is sent as it is.
		return SettingUtils.getInstance(this).getValue("access_token", null);
	}

	@OnClick({ R.id.tablayout_person, R.id.tablayout_all, R.id.tablayout_me })
	private void tabClick(View v) {
		if (v.getId() == R.id.tablayout_person) {
			showTab(0);
		} else if (v.getId() == R.id.tablayout_all) {
			showTab(1);
		} else {
			// Any other id, which here means tablayout_me, opens tab 2.
			showTab(2);
		}
	}

	/**
	 * Icons and colors update at once, even before ready, so the tapped tab looks selected while
	 * its content waits.
	 */
	private void showTab(int index) {
		current = index;
		ImageView[] imgs = { miv_person, miv_all, miv_me };
		TextView[] tvs = { mtv_person, mtv_all, mtv_me };
		for (int i = 0; i < 3; i++) {
			imgs[i].setImageResource(i == index ? ICONS_HL[i] : ICONS[i]);
			tvs[i].setTextColor(getResources().getColor(
					i == index ? R.color.redtv_color : R.color.graytv_color));
		}
		// the answer may come after the screen was left or closed
		if (!ready || isFinishing()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < 3; i++) {
			// Each tab's fragment is built the first time it is shown and only shown or hidden
			// after that, so it keeps its state.
			if (i == index && fragments[i] == null) {
				fragments[i] = newFragment(i);
				ft.add(R.id.fragment_container, fragments[i], TAGS[i]);
			} else if (i == index) {
				ft.show(fragments[i]);
			} else if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		// Allows state loss because this also runs from network answers, which may arrive after
		// the activity's state was saved.
		ft.commitAllowingStateLoss();
	}

	private Fragment newFragment(int index) {
		if (index == 0) {
			return new PersonCoachFragment();
		} else if (index == 1) {
			return new AllClassFragment();
		}
		return new MeFragment();
	}

	/** The examine info, or null when the server has none (read by MeFragment). */
	public ExamineInfoModle getExamineInfo() {
		return info;
	}

	/** The last unread counts, or null (read by MeFragment). */
	public OwnModle getOwnUnread() {
		// Null until the first successful unread answer, or when that answer carries no own part.
		return unread == null ? null : unread.getOwn();
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		// A failed examine request still sets ready so the tabs open. info stays null and no
		// certification status is stored.
		if (key == APIKey.GETCOACHEXAMINFO) {
			ready = true;
			showTab(current);
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETCOACHEXAMINFO:// 审核信息 → 认证状态
			try {
				ExamineInfoPasing pasing = gson.fromJson(strMsg, ExamineInfoPasing.class);
				// Any code other than 0 sets info to null. A parse exception leaves the previous
				// value in place.
				info = pasing.getCode() == 0 ? pasing.getData() : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "" when there is no certification yet
			PelveNoApplication.getInstance().setVertifyStatus(info == null ? "" : info.getResult());
			if (info != null) {
				// ChatAty reads this photo back for the coach's own chat rows.
				SettingUtils.getInstance(this).saveValue("setting_coachheadpic", info.getPhoto());
				SettingUtils.getInstance(this).saveValue("setting_coachname", info.getName());
			}
			ready = true;
			// Adds the current tab's fragment now that the status is set.
			showTab(current);
			// Covers a me tab that already existed, for example one restored after re-creation,
			// whose own pull ran before this answer came in.
			if (fragments[2] != null) {
				((MeFragment) fragments[2]).showHeader(info);
			}
			break;
		case APIKey.OBTAINACCOUNTNUM:// 未读数
			try {
				UnReadNumPasing pasing = gson.fromJson(strMsg, UnReadNumPasing.class);
				// A failed or empty answer keeps the previous counts and badges.
				if (pasing.getCode() == 0 && pasing.getData() != null) {
					unread = pasing.getData();
					showUnread();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void showUnread() {
		showCount(mtv_personNum, toInt(unread.getPrivateEducation()));
		showCount(mtv_allNum, toInt(unread.getTuan()));
		OwnModle own = unread.getOwn();
		// The me badge sums three counts. For example, income "2", notice "0" and evaluation "x"
		// give 2 + 0 + 0 = 2.
		int me = own == null ? 0 : toInt(own.getIncome()) + toInt(own.getNotice())
				+ toInt(own.getEaluation());
		showCount(mtv_meNum, me);
		// Pushes to a me tab that exists. Before its view exists, showCounts returns and the tab
		// reads getOwnUnread itself.
		if (fragments[2] != null) {
			((MeFragment) fragments[2]).showCounts(own);
		}
	}

	/** Shows a non-zero count, hides 0. */
	public static void showCount(TextView tv, int num) {
		tv.setText(String.valueOf(num));
		// Negative counts are hidden just like 0.
		tv.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/** A count sent as text; 0 when empty or not a number. */
	public static int toInt(String num) {
		if (TextUtils.isEmpty(num)) {
			return 0;
		}
		try {
			// Trimmed, so " 3 " gives 3. Values beyond the int range, and text like "3.5", both
			// throw and give 0.
			return Integer.parseInt(num.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
