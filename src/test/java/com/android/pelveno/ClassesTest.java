/*
 * Robolectric tests that drive the group-class screens against the Backend test double: publishing
 * through PushClassAty, the all tab list in HomepagerAty with its paging and failure handling,
 * class details, comments with photos, the members screen, and the certification check before
 * publishing. Most tests start with certifiedCoach, which fills the shared coach field; publish,
 * upload and the standins read its phone and token, so it must run first. Replies are awaited by
 * polling conditions with Screens.waitFor rather than assumed to be ready. Results from one screen
 * are returned to the screen that asked with handBack, using the intent that was kept when it
 * started.
 */
package com.android.pelveno;

import static com.android.pelveno.Screens.handBack;
import static com.android.pelveno.Screens.text;
import static com.android.pelveno.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.android.modle.SpecialSkillModle;
import com.android.network.APIKey;
import com.android.network.UploadImgOrVidioRequest;
import com.android.util.TimeUtils;
import com.android.view.CustomDialog;
import com.android.view.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/** Group classes: list, publish, details, comments with photos, members. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {
	/**
	 * Set by certifiedCoach and read by publish, upload and the standins; it stays null until a
	 * certifiedCoach call, so those helpers dereference null if one is skipped.
	 */
	private Backend.Coach coach;

	@Test
	public void certifiedCoachPublishesAClassWithEveryFieldAndItIsListed() throws Exception {
		certifiedCoach();
		HomepagerAty home = allTab();
		Screens.click(home, R.id.push_class);
		// The intent is kept so that handBack can return PushClassAty's result to home at the end
		// of the test.
		Intent pushIntent = Screens.nextStarted(home, 1000);
		PushClassAty push = Screens.start(pushIntent);
		type(push, R.id.classname, "晨间瑜伽");
		// type: one tap in SpecialSkillAty's 101 mode
		Screens.click(push, R.id.main_classtype);
		// getNextStartedActivity takes the intent off the shadow's queue; it is kept so that
		// handBack returns the skill screen's result to push.
		Intent typeAsk = shadowOf(push).getNextStartedActivity();
		SpecialSkillAty skill = Screens.start(typeAsk);
		// Waits for at least one row and taps the first one; the type it picks is the one checked
		// on the next lines.
		rows(skill, R.id.sskill_listview, 1).getChildAt(0).performClick();
		handBack(push, typeAsk, skill);
		assertEquals("瑜伽", text(push, R.id.classtype));
		long start = tomorrowAt(10, 0);
		pick(push, R.id.main_timelayout, start);
		// venue: the coach's certified venues
		Screens.click(push, R.id.pushclass_place);
		Intent placeAsk = shadowOf(push).getNextStartedActivity();
		PlaceAty place = Screens.start(placeAsk);
		ListView venues = rows(place, R.id.place_lv, 2);
		// rows waited for two venues, so the second is at child and position 1; its name is the
		// venue checked in the list row at the end.
		venues.performItemClick(venues.getChildAt(1), 1, 1);
		handBack(push, placeAsk, place);
		type(push, R.id.classnum, "12");
		type(push, R.id.classcost, "88");
		type(push, R.id.class_content, "呼吸与拉伸");
		type(push, R.id.class_explain, "请自带瑜伽垫");
		// cover: a picture from the gallery, then the crop app writes its 640 square, then the upload
		Screens.click(push, R.id.fixed_pushpic);
		// The picture dialog's Photo item opens the gallery, whose intent is read next.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent gallery = shadowOf(push).getNextStartedActivity();
		File picked = picture(40, 30);
		// Returns the picked file as the gallery's result; the app answers by starting a crop on
		// that same URI, which is asserted next.
		shadowOf(push).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(push).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), crop.getData());
		// A 64 by 64 png is written at the crop's EXTRA_OUTPUT path before the crop reports
		// success, so the app finds a file there to upload.
		Screens.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 64);
		shadowOf(push).receiveResult(crop, Activity.RESULT_OK, null);
		// once the cover's URL is back, confirming asks before publishing
		Screens.waitFor("the publish question", 5000, () -> {
			Screens.click(push, R.id.topbar_okbtn);
			return ShadowDialog.getLatestDialog() instanceof CustomDialog;
		});
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(text(ask.findViewById(R.id.details)).startsWith("团课已经发布不可修改和删除"));
		ask.findViewById(R.id.confirm_btn).performClick();
		Screens.waitFor("publishing", 5000, push::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Returning push's result to home is what makes the publish-success view visible.
		handBack(home, pushIntent, push);
		assertEquals(View.VISIBLE, home.findViewById(R.id.allclass_pushsuccess).getVisibility());
		View row = firstRow(home);
		assertEquals("晨间瑜伽", text(row, R.id.classitem_title));
		assertEquals("88", text(row, R.id.classitem_money));
		// 12 places, 0 booked, 12 left, since no trainee has joined yet.
		assertEquals("课程12个名额,0人预约,剩余12个名额", text(row, R.id.classitem_rennum));
		assertEquals("国贸一号健身馆", text(row, R.id.classitem_place));
		// paserTime is given seconds, which is also the unit publish sends, hence start / 1000.
		assertEquals(TimeUtils.paserTime(start / 1000), text(row, R.id.classitem_date01));
		assertEquals("10:00-11:00", text(row, R.id.classitem_date02));
	}

	@Test
	public void aJoinedTraineeShowsInTheRowAndOnTheMembersScreen() throws Exception {
		certifiedCoach();
		publish("普拉提入门", tomorrowAt(9, 0), null);
		// A 12 by 9 picture lets the loaded avatar be recognised later by its width of 12.
		String avatar = upload(picture(12, 9));
		// The joinClass standin books the trainee into the coach's class by phone number, giving
		// the nickname, avatar URL and IM account that the later screens show.
		Backend.standin("joinClass", "phoneNum", coach.phone, "nickname", "小林", "photo", avatar, "imAccount",
				"trainee_lin");
		HomepagerAty home = allTab();
		View row = firstRow(home);
		// 12 places with 1 booking leaves 11.
		assertEquals("课程12个名额,1人预约,剩余11个名额", text(row, R.id.classitem_rennum));
		AdapterView<?> strip = (AdapterView<?>) row.findViewById(R.id.classitem_lv);
		assertEquals(1, strip.getChildCount());
		ImageView face = (ImageView) strip.getChildAt(0).findViewById(R.id.tuanlv_item);
		// width is -1 for anything that is not a bitmap, so the wait only ends once the uploaded
		// 12-pixel-wide avatar is showing.
		Screens.waitFor("the avatar", 5000, () -> width(face.getDrawable()) == 12);
		// Tapping the avatar opens the members screen; its intent is started directly.
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		Activity screen = Screens.start(shadowOf(home).getNextStartedActivity());
		View member = rows(screen, R.id.classmumber_listview, 1).getChildAt(0);
		assertEquals("小林", text(member, R.id.mumitem_headname));
		member.findViewById(R.id.mumitem_chat).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		// The chat intent carries the member's IM account and avatar URL as extras.
		assertEquals("trainee_lin", chat.getStringExtra("imAccount"));
		assertEquals(avatar, chat.getStringExtra("photo"));
		assertEquals("小林", text(Screens.start(chat), R.id.topbar_title));
	}

	@Test
	public void theListLoadsMoreInPagesOf20AndMarksEndedClasses() throws Exception {
		certifiedCoach();
		// Tomorrow at 9:00 minus two days is yesterday at 9:00, a class that has already ended; it
		// is published first, and the test finds it only on page 2 after the 20 later ones.
		publish("昨天的课", tomorrowAt(9, 0) - 2 * 86400000L, null);
		for (int i = 1; i <= 20; i++) {
			publish("课程" + i, tomorrowAt(9, 0), null);
		}
		HomepagerAty home = allTab();
		firstRow(home);
		LoadMoreListView list = (LoadMoreListView) home.findViewById(R.id.allclass_listview);
		// The adapter count includes the load-more footer, so one full page of 20 rows reads as
		// 21.
		assertEquals(20 + 1, list.getAdapter().getCount());
		// Reporting the last row as visible triggers load-more; page 2 holds the one ended class,
		// so the count becomes 22.
		scrollToEnd(list);
		Screens.waitFor("page 2", 5000, () -> list.getAdapter().getCount() == 21 + 1);
		View ended = list.getAdapter().getView(20, null, list);
		assertEquals("昨天的课", text(ended, R.id.classitem_title));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.classitem_overdue).getVisibility());
		// A further scroll with nothing left only shows the no-more-data toast.
		scrollToEnd(list);
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRefreshOrLoadMoreStopsItsSpinnerAndTheNextLoadMoreFetchesThePage() throws Exception {
		certifiedCoach();
		// 21 classes make a full first page plus a one-row second page.
		for (int i = 1; i <= 21; i++) {
			publish("课程" + i, tomorrowAt(9, 0), null);
		}
		HomepagerAty home = allTab();
		firstRow(home);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
		LoadMoreListView list = (LoadMoreListView) home.findViewById(R.id.allclass_listview);
		View footer = list.findViewById(R.id.load_more_progressBar);
		// The toast count is the baseline for telling the refresh failure (+1) apart from the
		// load-more failure (+2).
		int toasts = ShadowToast.shownToastCount();
		// The outage standin on the list route makes the next list request fail, so the refresh
		// below ends in the network toast.
		Backend.standin("outage", "route", "tuan/getList");
		long now = SystemClock.uptimeMillis();
		// A down at y 5 followed by a move to y 1500 is the drag that starts the swipe refresh;
		// isRefreshing is checked right after.
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 5, 1500, 0));
		assertTrue(swipe.isRefreshing());
		Screens.waitFor("the failed refresh", 5000, () -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("亲，网路开了个小差，请重试！", ShadowToast.getTextOfLatestToast());
		// The spinner must be stopped by the failure path as well, not only by a successful reply.
		assertFalse(swipe.isRefreshing());
		// The outage is set again here so that the load-more request also fails.
		Backend.standin("outage", "route", "tuan/getList");
		scrollToEnd(list);
		Screens.waitFor("the failed load-more", 5000, () -> ShadowToast.shownToastCount() == toasts + 2);
		// After the failed load-more the footer spinner is hidden again.
		assertEquals(View.GONE, footer.getVisibility());
		scrollToEnd(list);
		// With no outage set, the next load-more fetches page 2, so the count reaches 21 rows plus
		// the footer.
		Screens.waitFor("page 2", 5000, () -> list.getAdapter().getCount() == 21 + 1);
	}

	@Test
	public void theDetailsShowWhatWasPublished() throws Exception {
		certifiedCoach();
		// A 40 by 30 cover lets the banner be recognised later by its width of 40.
		String cover = upload(picture(40, 30));
		long start = tomorrowAt(19, 30);
		publish("普拉提入门", start, cover);
		// One comment rated 4 on this coach's class, which sets the comment count and both star
		// rows checked below.
		Backend.standin("comment", "phoneNum", coach.phone, "name", "小林", "content", "很好", "evaluation", "4");
		HomepagerAty home = allTab();
		// Two children are the class row and the footer; the class row is child 0.
		ListView list = rows(home, R.id.allclass_listview, 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		AllClassDetailsAty details = Screens.start(open);
		Screens.waitFor("the details", 5000, () -> text(details, R.id.header_tvname).equals("普拉提入门"));
		assertEquals("呼吸与拉伸", text(details, R.id.layout_content_tv2));
		assertEquals("请自带瑜伽垫", text(details, R.id.layout_info_tv2));
		// publish sends an end one hour after the start, so 19:30 shows as 19:30-20:30 after the
		// date.
		assertEquals(TimeUtils.paserTime(start / 1000) + "  19:30-20:30", text(details, R.id.header_tvdate));
		assertEquals("国贸一号健身馆", text(details, R.id.header_tvplace));
		assertEquals("￥88", text(details, R.id.header_tvprice));
		assertEquals("12个名额", text(details, R.id.header_tvquota));
		assertEquals("1条", text(details, R.id.classdetilas_commentNum));
		// One star view per rating point: an evaluation of 4 gives 4 children in each star row.
		assertEquals(4, ((ViewGroup) details.findViewById(R.id.header_ratestar)).getChildCount());
		assertEquals(4, ((ViewGroup) details.findViewById(R.id.below_ratestar)).getChildCount());
		ImageView banner = (ImageView) details.findViewById(R.id.layout_header_image);
		Screens.waitFor("the cover", 5000, () -> width(banner.getDrawable()) == 40);
		Screens.click(details, R.id.headview_layoutping);
		// The comments entry opens its screen with the same class id the details were opened with.
		assertEquals(open.getStringExtra("id"), shadowOf(details).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void commentsWithPhotosAreListedAndAPhotoOpensTheBrowserAtIt() throws Exception {
		certifiedCoach();
		String id = publish("普拉提入门", tomorrowAt(9, 0), null);
		String p1 = upload(picture(20, 20));
		String p2 = upload(picture(30, 30));
		// A comment without photos first, then one whose photoList joins the two uploaded URLs
		// with a comma.
		Backend.standin("comment", "id", id, "name", "小林", "content", "没有图", "evaluation", "3");
		Backend.standin("comment", "id", id, "name", "小周", "content", "晒图", "evaluation", "5",
				"photoList", p1 + "," + p2);
		CommentAty screen = Screens.start(new Intent(Screens.app(), CommentAty.class).putExtra("id", id));
		ListView list = rows(screen, R.id.comment_listview, 2);
		// The comment with photos, added later, is row 0, and the plain one is row 1.
		View photos = list.getChildAt(0), plain = list.getChildAt(1);
		// The comment text is shown wrapped in double quotes.
		assertEquals("\"晒图\"", text(photos, R.id.comment_headcomt));
		assertEquals(View.VISIBLE, photos.findViewById(R.id.comment_pic2).getVisibility());
		assertEquals("小林", text(plain, R.id.comment_headname));
		assertEquals(View.GONE, plain.findViewById(R.id.comment_hor_lv).getVisibility());
		assertEquals(View.VISIBLE, plain.findViewById(R.id.comment_layoutratel3).getVisibility());
		// the row of a comment without photos, reused for one with photos, shows them again
		View reused = list.getAdapter().getView(0, plain, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.comment_hor_lv).getVisibility());
		photos.findViewById(R.id.comment_pic2).performClick();
		Intent browse = shadowOf(screen).getNextStartedActivity();
		// The browser gets every photo of the comment, in upload order.
		assertEquals(Arrays.asList(p1, p2), browse.getSerializableExtra("piclist"));
		Activity browser = Screens.start(browse);
		// The second photo was tapped, so the browser opens at index 1 and its counter reads 2 of
		// 2.
		assertEquals("2/2", text(browser, R.id.imglist_item_pointv));
		assertEquals(1, ((ViewPager) browser.findViewById(R.id.browsepic_viewpager)).getCurrentItem());
	}

	@Test
	public void aCoachWithoutCertificationIsSentToItAndARefusedOneMayNotPublish() throws Exception {
		// This coach has no examine result, so home sends it to certification instead of showing
		// the tabs.
		Backend.coach();
		HomepagerAty home = allTab();
		assertEquals(CoachInfoExamAty.class.getName(), Screens.nextStarted(home, 5000).getComponent().getClassName());
		assertEquals("请完善教练审核资质", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		// Gives the test a new, certified coach, whose token the app now holds.
		certifiedCoach();
		publish("普拉提入门", tomorrowAt(9, 0), null);
		// The refuse examine standin for this coach makes the next publish attempt show a dialog
		// instead.
		Backend.standin("examine", "phoneNum", coach.phone, "result", "refuse");
		home = allTab();
		firstRow(home);
		Screens.click(home, R.id.push_class);
		// Nothing is started; the refusal dialog checked next is the only answer to the click.
		assertNull(shadowOf(home).getNextStartedActivity());
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused instanceof CustomDialog);
		assertEquals("你的账户还未通过官方认证，无法发布课程，请耐心等待。", text(refused.findViewById(R.id.details)));
	}

	@Test
	public void publishChecksTheFieldsInOrderAndRefusesAnEndBeforeTheStart() throws Exception {
		certifiedCoach();
		PushClassAty push = Screens.start(PushClassAty.class);
		// Each checkStopsAt asserts the toast for the first empty field; filling that field moves
		// the check on to the next one, which proves the order.
		checkStopsAt(push, "请填写课程名称");
		type(push, R.id.classname, "晨间瑜伽");
		checkStopsAt(push, "请填写课程类型");
		Screens.click(push, R.id.main_classtype);
		// The type result is delivered straight back with this result code and the type in the tv
		// extra, without opening the type screen.
		shadowOf(push).receiveResult(shadowOf(push).getNextStartedActivity(), 1324, new Intent().putExtra("tv", "瑜伽"));
		checkStopsAt(push, "请填写课程开始时间");
		long start = tomorrowAt(10, 0);
		pick(push, R.id.main_timelayout, start);
		// An end 30 minutes (1,800,000 ms) before the start is refused with a toast and the end
		// field stays empty, so the check below still stops at the end time.
		pick(push, R.id.main_timendlayout, start - 1800000);
		assertEquals("课程结束时间的设置不能早于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(push, R.id.classendtime));
		checkStopsAt(push, "请填写课程结束时间");
		// An end 2 hours (7,200,000 ms) after the start is accepted.
		pick(push, R.id.main_timendlayout, start + 7200000);
		checkStopsAt(push, "请填写课程地点");
		Screens.click(push, R.id.pushclass_place);
		SpecialSkillModle venue = new SpecialSkillModle();
		venue.setName("朝阳大悦城健身中心");
		// The venue comes back as a SpecialSkillModle in the modle extra, as the venue screen
		// would return it.
		shadowOf(push).receiveResult(shadowOf(push).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("modle", venue));
		checkStopsAt(push, "请填写容纳名额");
		type(push, R.id.classnum, "12");
		checkStopsAt(push, "请填写课程价格");
		type(push, R.id.classcost, "88");
		checkStopsAt(push, "请上传团课宣传图");
		// The cover check stops the publish before the confirmation dialog ever appears.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	/** A new coach, certified with venues 1 and 2, whose token the app holds. */
	private void certifiedCoach() {
		// The coach is created with pass as its examine result, so home shows the tabs and allows
		// publishing.
		coach = Backend.coach("name", "王教练", "venuesList", "1,2", "result", "pass");
	}

	/** The home screen on its all tab, once the tab shows (after the examine info answered). */
	private static HomepagerAty allTab() {
		HomepagerAty home = Screens.start(HomepagerAty.class);
		Screens.click(home, R.id.tablayout_all);
		// The publish button only exists once the all tab's content has loaded, so its presence
		// ends the wait.
		Screens.waitFor("the all tab", 5000, () -> home.findViewById(R.id.push_class) != null);
		return home;
	}

	/** The first class row, once shown (the load-more footer is a child too). */
	private static View firstRow(Activity home) {
		// The count of 2 covers one class row plus the load-more footer.
		return rows(home, R.id.allclass_listview, 2).getChildAt(0);
	}

	private static ListView rows(Activity a, int id, int n) {
		ListView list = (ListView) a.findViewById(id);
		// Waits until at least n children are laid out, footer included; it fails after 5 seconds
		// if they never appear.
		Screens.waitFor("rows", 5000, () -> list.getChildCount() >= n);
		return list;
	}

	/** Publishes a class as PushClassAty sends it; returns its id. */
	private String publish(String name, long start, String cover) throws Exception {
		// Sends start and an end one hour later as epoch seconds, the other fields fixed as the
		// tests expect them in the list and details, and a cover URL that may be null; the new
		// class id is read from data.id of the reply.
		return Backend.call(nr -> nr.pushClass(APIKey.PUSHCLASSOBJECT, coach.token, name, "1", start / 1000 + "",
				(start + 3600000) / 1000 + "", "2", "12", "88", "coachname", "呼吸与拉伸", "请自带瑜伽垫", cover))
				.getJSONObject("data").getString("id");
	}

	/** Uploads a picture as the app does; returns its URL. */
	private String upload(File file) throws Exception {
		// The reply's data.url is the uploaded file's URL, which the standins and publish then
		// pass on as an avatar, photo or cover.
		return Backend.send(cb -> new UploadImgOrVidioRequest(cb).uploadHeadImg(1006, coach.token, "tuanCover", file,
				null)).getJSONObject("data").getString("url");
	}

	/** Sets the dialog's pickers to the time and confirms, as the coach does. */
	private static void pick(Activity activity, int row, long millis) {
		Screens.click(activity, row);
		// Clicking the row is expected to open an AlertDialog holding a datepicker and a
		// timepicker; the cast fails otherwise.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The time is read back in the default time zone, the same one tomorrowAt used to build
		// it.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
		time.setHour(c.get(Calendar.HOUR_OF_DAY));
		time.setMinute(c.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the confirm click, so the time field is
		// set before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag that brings the last row into view, as the list reports it. */
	private static void scrollToEnd(LoadMoreListView list) {
		// n includes the footer; reporting first 0, visible n and total n means the last row is on
		// screen, which is what load-more listens for.
		int n = list.getAdapter().getCount();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 0, n, n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// set leaves the milliseconds untouched, so the division below drops them: 10:00:00.437
		// becomes 10:00:00.000, which keeps start / 1000 exact.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
		return c.getTimeInMillis() / 1000 * 1000;
	}

	private static File picture(int w, int h) throws Exception {
		// A temporary png written by Screens.picture at the given size; its width is what the
		// waits on loaded images look for.
		return Screens.picture(File.createTempFile("picture", ".png"), w, h);
	}

	private static int width(Drawable d) {
		// Any drawable that is not a BitmapDrawable, such as a placeholder, gives -1, so the waits
		// that compare widths keep polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static void checkStopsAt(Activity push, String toast) {
		// Clicks the publish button and asserts the latest toast, which names the first field that
		// is still missing.
		Screens.click(push, R.id.topbar_okbtn);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
