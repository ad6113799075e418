/*
 * Robolectric tests of the screens under the home screen's me tab, run against the Backend test
 * double: income and withdrawal, official notices, the resume with its offline cache, my
 * evaluations, password change, settings and log out. fromMe opens home on the me tab, taps a row
 * and starts the screen it launched; it also keeps home in a field that the logout test checks.
 * Form checks go through clickToasts, which requires exactly one new toast per click, so each
 * check is shown to run locally without a request. List screens are driven by pull, which returns
 * once the refresh has ended, and by loadMore, which pages 20 rows at a time.
 */
package com.android.pelveno;

import static com.android.pelveno.Screens.text;
import static com.android.pelveno.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.SettingUtils;
import com.android.view.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab: income and withdrawal, notices, resume, my evaluations, settings, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	/**
	 * Filled by certified or by tests that need the coach's token or phone; tests that only need a
	 * logged-in user call Backend.coach without keeping it.
	 */
	private Backend.Coach coach;
	/**
	 * Set on every fromMe call, so after a test it refers to the last home screen that was opened.
	 */
	private HomepagerAty home;

	@Test
	public void acceptedBookingShowsIncomeAndAWithdrawalLowersTheBalance() throws Exception {
		certified();
		// A start time one day from now, in epoch seconds, as openEducation takes it.
		long start = System.currentTimeMillis() / 1000 + 86400;
		String slot = Backend.call(nr -> nr.openEducation(1, coach.token, "" + start, "" + (start + 3600)))
				.getJSONObject("data").getString("privateEducationId");
		// The trainee books the opened slot; its income only counts once the coach accepts it.
		Backend.standin("book", "privateEducationId", slot, "nickname", "小李", "imAccount", "trainee" + coach.phone);

		// no income yet; a pull after the booking is accepted brings its row in place of the no-data view
		AccountNumInAty account = (AccountNumInAty) fromMe(R.id.account_layout);
		View none = account.findViewById(R.id.account_nodata);
		Screens.waitFor("no income", 5000, () -> none.getVisibility() == View.VISIBLE);
		// Accepting the booking adds income at the price certified set, 200 per hour, for this
		// one-hour slot.
		Backend.call(nr -> nr.resultOfEducation(1, coach.token, "accept", slot));
		pull(account);
		TextView balance = (TextView) account.findViewById(R.id.account_titvmoenynum);
		assertEquals("200", text(balance));
		LoadMoreListView list = (LoadMoreListView) account.findViewById(R.id.account_listview);
		assertEquals(1, rows(list));
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("私教课收入-小李", rowText(list, 0, R.id.accitem_name));
		assertEquals("+200", rowText(list, 0, R.id.accitem_havenum));

		Screens.click(account, R.id.account_tibtn);
		WithdrawCashAty withdraw = Screens.start(Screens.nextStarted(account, 1000));
		assertEquals("200", text(withdraw, R.id.withdrawcash_totlenum));
		assertEquals("王教练", text(withdraw, R.id.withdraw_person));
		// Each sure must produce its toast at once: an empty amount, 201 against a balance of 200,
		// and a value too large for an int all stop before any request.
		sure(withdraw, "请填写提现金额填");
		type(withdraw, R.id.withdraw_cannum, "201");
		sure(withdraw, "余额不足");
		type(withdraw, R.id.withdraw_cannum, "10000000000");
		sure(withdraw, "余额不足");
		type(withdraw, R.id.withdraw_cannum, "150");
		// Picking a bank and then cancelling the sheet leaves no bank chosen, as the check two
		// lines down shows.
		bank(withdraw, R.id.bank_construction);
		bank(withdraw, R.id.bank_cancle);
		sure(withdraw, "请选择银行");
		bank(withdraw, R.id.bank_icbc);
		assertEquals("工商银行", text(withdraw, R.id.withdraw_banktv));
		sure(withdraw, "请填写银行卡号");
		type(withdraw, R.id.withdraw_card, "6222020200001234");
		// A valid withdrawal of 150 from 200 is sent; the success toast arrives with the reply, so
		// it is awaited rather than checked at once.
		Screens.click(withdraw, R.id.withdrawcash_sure);
		Screens.waitFor("the withdrawal", 5000, () -> "提现完成".equals(ShadowToast.getTextOfLatestToast()));

		// 19 more rows make 21: the pull shows the first 20 with the new balance, load-more the last
		for (int i = 0; i < 19; i++) {
			Backend.call(nr -> nr.withdrawRequest(1, coach.token, "1", "王教练", "工商银行", "6222020200001234"));
		}
		pull(account);
		// 200 - 150 - 19 × 1 = 31.
		assertEquals("31", text(balance));
		assertEquals(20, rows(list));
		// The list is newest first, so a 1 withdrawal is row 0 and the +200 income is the 21st
		// row, reached only by load-more.
		assertEquals("-1", rowText(list, 0, R.id.accitem_havenum));
		loadMore(list);
		Screens.waitFor("the next page", 5000, () -> rows(list) == 21);
		assertEquals("+200", rowText(list, 20, R.id.accitem_havenum));
		// a pull that fails ends too
		Backend.standin("outage", "route", "coach/getIncomeList");
		pull(account);
	}

	@Test
	public void noticesAreListedNewestFirstAndLoadMore() throws Exception {
		coach = Backend.coach();
		// 25 notices make a full page of 20 and a second page of 5.
		for (int i = 1; i <= 25; i++) {
			Backend.standin("notice", "phoneNum", coach.phone, "content", "通知" + i);
		}
		// the first load fails: the wait ends, and a pull brings them
		Backend.standin("outage", "route", "notice/getList");
		Activity messages = fromMe(R.id.me_messagecount);
		// The wait ends once the loading dialog has been dismissed after the failure.
		Screens.waitFor("the failure", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
		pull(messages);
		LoadMoreListView list = (LoadMoreListView) messages.findViewById(R.id.officialmeg_lv);
		Screens.waitFor("the notices", 5000, () -> rows(list) == 20);
		// Newest first: notice 25 heads page 1 and notice 1 ends page 2 at index 24.
		assertEquals("通知25", rowText(list, 0, R.id.offiaialmsg_item_tv));
		assertTrue(rowText(list, 0, R.id.offiaialmsg_item_date).length() > 0);
		loadMore(list);
		Screens.waitFor("the next page", 5000, () -> rows(list) == 25);
		assertEquals("通知1", rowText(list, 24, R.id.offiaialmsg_item_tv));
		loadMore(list);
		// With all 25 shown, a further loadMore only shows the no-more-data toast.
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumeIsSavedAndShownAgainAlsoOffline() throws Exception {
		Backend.coach();
		Activity resume = fromMe(R.id.me_personresum);
		type(resume, R.id.person_age, "28");
		type(resume, R.id.person_height, "175");
		type(resume, R.id.person_cv, "十年教学");
		Screens.click(resume, R.id.personsm_sexlayout);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Picking the woman row in the sex sheet writes it into the person_name view, which is the
		// field the test reads.
		sheet.getWindow().findViewById(R.id.gander_woman2).performClick();
		assertEquals("女", text(resume, R.id.person_name));
		Screens.click(resume, R.id.person_save);
		// Saving finishes the screen once the reply arrives, and the success toast is checked
		// after that.
		Screens.waitFor("the save", 5000, () -> resume.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// A new resume screen fills its fields from the saved reply, so it is polled until the age
		// appears.
		Activity again = Screens.start(PersonalResumeAty.class);
		Screens.waitFor("the resume", 5000, () -> "28".equals(text(again, R.id.person_age)));
		assertEquals("175", text(again, R.id.person_height));
		assertEquals("十年教学", text(again, R.id.person_cv));
		assertEquals("女", text(again, R.id.person_name));

		// offline, the cached reply fills the form
		ConnectivityManager cm = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app treats itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity offline = Screens.start(PersonalResumeAty.class);
		// Read right after start with no wait, so the cached reply must fill the form while the
		// activity starts.
		assertEquals("175", text(offline, R.id.person_height));
		assertEquals("女", text(offline, R.id.person_name));
	}

	@Test
	public void myEvaluationsListTheCommentsOnMyClasses() throws Exception {
		certified();
		long start = System.currentTimeMillis() / 1000 + 86400;
		// A published class makes the comments below count as evaluations of this coach.
		Backend.call(nr -> nr.pushClass(1, coach.token, "晨练", "1", "" + start, "" + (start + 3600), "1", "10", "99",
				"王教练", "", "", ""));
		Backend.standin("comment", "phoneNum", coach.phone, "name", "小张", "content", "很专业", "evaluation", "5");
		Backend.standin("comment", "phoneNum", coach.phone, "name", "小王", "content", "很耐心", "evaluation", "4");
		Activity comments = fromMe(R.id.me_evaluation);
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		Screens.waitFor("the comments", 5000, () -> rows(list) == 2);
		// The later comment is listed first; comment text is shown in double quotes.
		assertEquals("小王", rowText(list, 0, R.id.comment_headname));
		assertEquals("\"很专业\"", rowText(list, 1, R.id.comment_headcomt));
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		coach = Backend.coach();
		Activity setting = fromMe(R.id.me_setting);
		Screens.click(setting, R.id.setting_changepassword);
		Activity change = Screens.start(Screens.nextStarted(setting, 1000));
		// An old, new or repeated password left empty gives the same toast, so the three checks
		// differ only by which field is filled.
		submit(change, "请填写密码");
		type(change, R.id.old_psw, "secret1");
		submit(change, "请填写密码");
		type(change, R.id.new_psw, "secret2");
		submit(change, "请填写密码");
		type(change, R.id.subnew_psw, "secret3");
		submit(change, "两次输入的密码不一致");
		type(change, R.id.subnew_psw, "secret2");
		// A wrong old password passes the local checks and is refused by the server, so its toast
		// is awaited rather than required at once.
		type(change, R.id.old_psw, "wrong");
		Screens.click(change, R.id.set_submit);
		Screens.waitFor("the refusal", 5000, () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.old_psw, "secret1");
		Screens.click(change, R.id.set_submit);
		Screens.waitFor("the change", 5000, () -> change.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// A successful change replaces the stored access token.
		assertNotEquals(coach.token, SettingUtils.getInstance(Screens.app()).getValue("access_token", null));

		Activity main = Screens.start(MainActivity.class);
		// The new password must work for the next login, which leads to HomepagerAty and finishes
		// main.
		Activity login = Screens.logInFrom(main, coach.phone, "secret2");
		assertEquals(HomepagerAty.class.getName(), Screens.nextStarted(login, 5000).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsOpenAboutTermsAndTheFeedbackMail() throws Exception {
		Backend.coach();
		Activity setting = fromMe(R.id.me_setting);
		Screens.click(setting, R.id.setting_about);
		assertEquals(AboutThisAppAty.class.getName(), Screens.nextStarted(setting, 1000).getComponent().getClassName());
		Screens.click(setting, R.id.setting_term);
		assertEquals(TermAty.class.getName(), Screens.nextStarted(setting, 1000).getComponent().getClassName());
		Screens.click(setting, R.id.feetback_layout);
		// Feedback starts a SENDTO intent with a mailto URI and a fixed subject.
		Intent mail = Screens.nextStarted(setting, 1000);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertEquals("fitpass意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void logoutReturnsToMainAndTheNextLaunchStaysThere() throws Exception {
		Backend.coach();
		Activity setting = fromMe(R.id.me_setting);
		Screens.click(setting, R.id.setting_logout);
		Intent main = Screens.nextStarted(setting, 1000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP on the intent to main, together with the finishing settings and home screens,
		// leaves main as the only screen.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(setting.isFinishing());
		assertTrue(home.isFinishing());
		// Logging out removes the stored access token.
		assertNull(SettingUtils.getInstance(Screens.app()).getValue("access_token", null));

		// With the guide flag saved and no token, the splash from launch starts MainActivity
		// within 6 seconds.
		SettingUtils.getInstance(Screens.app()).saveValue("setting_guideflag", true);
		Activity splash = Screens.launch();
		assertEquals(MainActivity.class.getName(), Screens.nextStarted(splash, 6000).getComponent().getClassName());
	}

	// helpers

	/** A fresh coach whose certification staff passed, at 200 an hour. */
	private void certified() throws Exception {
		coach = Backend.coach();
		// Sends the examine info with this coach's phone and token; the standin below then passes
		// it at a price of 200, which the income test relies on.
		Backend.call(nr -> nr.submitExamineInfo(1, "王教练", "", coach.phone, coach.token, "5", "1", "1",
				"110101199001011234", "f,b", "北京"));
		Backend.standin("examine", "phoneNum", coach.phone, "result", "pass", "price", "200");
	}

	/** Opens the home screen's me tab and the screen its row starts. */
	private Activity fromMe(int row) {
		home = Screens.start(HomepagerAty.class);
		Screens.click(home, R.id.tablayout_me);
		// The tapped row only exists once the me tab has loaded, so its presence ends the wait.
		Screens.waitFor("the me tab", 5000, () -> home.findViewById(row) != null);
		Screens.click(home, row);
		// The screen the row started is created here, so the test drives it directly.
		return Screens.start(Screens.nextStarted(home, 1000));
	}

	/** The user's pull on the screen's refresh layout; returns once the reply has ended it. */
	private static void pull(Activity a) throws Exception {
		Screens.pull(a, R.id.swipeRefreshLayout);
	}

	private static int rows(ListView list) {
		// Counts only data rows, because the adapter's count includes the load-more footer.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view for the position, so rows not laid out on screen can still be
		// read.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** A user scroll that brings the last row into view. */
	private static void loadMore(LoadMoreListView list) {
		int n = list.getAdapter().getCount();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First 0, visible n, total n reports the last row as shown; the closing IDLE state is
		// what this list acts on to fetch the next page.
		list.onScroll(list, 0, n, n);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the bank sheet and taps one of its rows. */
	private static void bank(Activity withdraw, int choice) {
		Screens.click(withdraw, R.id.withdraw_banklayout);
		ShadowDialog.getLatestDialog().getWindow().findViewById(choice).performClick();
		// The sheet closes after any choice, cancel included.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void sure(Activity withdraw, String toast) {
		clickToasts(withdraw, R.id.withdrawcash_sure, toast);
	}

	private static void submit(Activity change, String toast) {
		clickToasts(change, R.id.set_submit, toast);
	}

	/** A click that shows one new toast with this text at once (no request sent). */
	private static void clickToasts(Activity a, int id, String toast) {
		int shown = ShadowToast.shownToastCount();
		Screens.click(a, id);
		// Exactly one new toast proves the click was stopped by a local check, with no reply to
		// wait for.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
