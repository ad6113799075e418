/*
 * Runs the coach certification screens end to end on Robolectric against the Backend server. Tests
 * start each screen through Screens, pop the intent of the picker it launched, drive that picker
 * and return its result to the form. They then check the form's fields, the toast that each submit
 * check raises, what the server or the stored settings copy holds, and the status screen in its
 * waiting and passed states. Photo steps run the camera or gallery intent and then the crop
 * intent, writing small 8×8 pictures in place of real captures. MediaStoreStandIn.register runs
 * before each test so that camera output locations resolve to files.
 */
package com.android.pelveno;

import static com.android.pelveno.Screens.handBack;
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
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.modle.SpecialSkillModle;
import com.android.util.SettingUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The certification form, its chained pickers, its checks and the status screen. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
	@Before
	public void mediaStore() {
		MediaStoreStandIn.register();
	}

	@Test
	public void newFormIsSubmittedThenShownWaitingThenPassedAfterStaffApprove() throws Exception {
		// Only the phone is kept; the form later types it in as the contact number.
		String phone = Backend.coach().phone;
		CoachInfoExamAty form = Screens.start(CoachInfoExamAty.class);
		photo(form, R.id.coach_headview, R.id.item_popupwindows_camera);
		// The avatar upload finishes asynchronously, so the test waits for the form's photoUrl
		// field rather than for a view.
		Screens.waitFor("avatar url", 5000, () -> ReflectionHelpers.getField(form, "photoUrl") != null);

		// two specialities
		Screens.click(form, R.id.zhchang);
		// getNextStartedActivity removes the intent from the queue, so each picker's intent can be
		// read only once.
		Intent skillIntent = shadowOf(form).getNextStartedActivity();
		SpecialSkillAty skill = Screens.start(skillIntent);
		// Waits for at least eight speciality rows and some laid-out children before clicking
		// boxes by child index.
		ListView skills = rows(skill, R.id.sskill_listview, 8);
		check(skills, 0);
		check(skills, 2);
		Screens.click(skill, R.id.sskill);
		handBack(form, skillIntent, skill);
		// Checking rows 0 and 2 must give exactly two tag views on the form.
		assertEquals(2, ((LinearLayout) form.findViewById(R.id.fixed_zhuangtv)).getChildCount());

		// a hot city, in place of the located one
		assertEquals("北京", text(form, R.id.info_city));
		// Picks hot-city row 1 through the city screen, replacing the city filled in from
		// location.
		city(form, 1);
		assertEquals("上海", text(form, R.id.info_city));

		// one venue, found by searching
		Screens.click(form, R.id.fuwu_place);
		Intent placeIntent = shadowOf(form).getNextStartedActivity();
		PlaceSiteAty place = Screens.start(placeIntent);
		Screens.click(place, R.id.place_addlayout);
		Intent searchIntent = shadowOf(place).getNextStartedActivity();
		SearchVenuesAty search = Screens.start(searchIntent);
		rows(search, R.id.findplace_listview, 12);
		ListView found = (ListView) search.findViewById(R.id.findplace_listview);
		type(search, R.id.search_venue_edt, "Hi Fit");
		// A query containing a space must still match, leaving a single result whose name has a
		// space in it.
		Screens.waitFor("the venue with a space in its name", 5000, () -> found.getAdapter().getCount() == 1
				&& "Hi Fit 健身工作室".equals(((SpecialSkillModle) found.getAdapter().getItem(0)).getName()));
		type(search, R.id.search_venue_edt, "国贸");
		// Both the adapter count and the laid-out children must be 1 before the only row is
		// clicked.
		Screens.waitFor("one venue found", 5000, () -> found.getAdapter().getCount() == 1 && found.getChildCount() == 1
				&& "国贸一号健身馆".equals(text(found.getChildAt(0), R.id.venue_name)));
		found.getChildAt(0).performClick();
		handBack(place, searchIntent, search);
		// The venue screen hands its list back when its top-bar back button is pressed, not
		// through a separate confirm button.
		Screens.click(place, R.id.topbar_backimg);
		handBack(form, placeIntent, place);
		assertEquals("国贸一号健身馆", text(form, R.id.info_venuestv));

		type(form, R.id.info_name, "王教练");
		type(form, R.id.info_schoolage, "5");
		// The coach's own registered phone, so the later examine call finds this submission.
		type(form, R.id.info_phone, phone);
		type(form, R.id.info_idcard, "110101199001011234");
		// The front ID photo goes through the camera and the back photo through the gallery, so
		// both source paths are covered.
		photo(form, R.id.info_updataimg_layout, R.id.item_popupwindows_camera);
		photo(form, R.id.info_updataimg_layout02, R.id.item_popupwindows_Photo);
		Screens.click(form, R.id.coach_sbmit);
		// Waits up to 10 seconds because submitting uploads both ID photos before the status
		// screen is started.
		Intent status = Screens.nextStarted(form, 10000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The status screen is told this is a first submission through the "first" extra.
		assertEquals("firstuse", status.getStringExtra("first"));

		CoachQualificationsAty waiting = shown(status);
		assertEquals("等待审核", text(waiting, R.id.coach_statetv));
		assertEquals("王教练", text(waiting, R.id.qua_textView1));
		assertEquals("教龄5年", text(waiting, R.id.qua_textView2));
		LinearLayout tags = (LinearLayout) waiting.findViewById(R.id.qua_layout_zhuanchang);
		assertEquals(2, tags.getChildCount());
		// The speciality tags take the coachtv_color text color on the status screen.
		assertEquals(waiting.getResources().getColor(R.color.coachtv_color),
				((TextView) tags.getChildAt(0)).getCurrentTextColor());
		assertEquals("国贸一号健身馆", text(waiting, R.id.qun_dplace));
		assertEquals("取消审核", text(waiting, R.id.qua_statebtn));

		// Approving with price 300 is done through the examine route, outside the app.
		Backend.standin("examine", "phoneNum", phone, "result", "pass", "price", "300");
		// A newly started status screen fetches the updated state; the earlier screen is not
		// reused.
		CoachQualificationsAty passed = shown(new Intent(Screens.app(), CoachQualificationsAty.class));
		assertEquals("审核已通过了", text(passed, R.id.coach_statetv));
		// Only the end of the result line is checked, so the wording before the price can vary.
		assertTrue(text(passed, R.id.coach_resulttv).endsWith("300元"));
		assertEquals("立即发布课程", text(passed, R.id.qua_statebtn));
	}

	@Test
	public void editingWithOnlyTheFrontPhotoReplacedSubmitsOnceKeepingTheRest() throws Exception {
		Backend.Coach coach = Backend.coach();
		String phone = coach.phone;
		final String front = Backend.url() + "/files/front.jpg", back = Backend.url() + "/files/back.jpg";
		// Seeds a waiting submission directly through the app's request code: specialities 2 and
		// 5, venues 1 and 7, and front and back ID photos joined by a comma.
		Backend.call(nr -> nr.submitExamineInfo(1, "李教练", Backend.url() + "/files/head.jpg",
				phone, coach.token, "3", "2,5", "1,7", "110101198001011234", front + "," + back, "上海"));

		CoachQualificationsAty status = shown(new Intent(Screens.app(), CoachQualificationsAty.class));
		Screens.click(status, R.id.qua_statebtn);
		CoachInfoExamAty form = Screens.start(shadowOf(status).getNextStartedActivity());
		assertEquals("李教练", text(form, R.id.info_name));
		// With two venues the form shows the first venue's name plus a count line.
		assertEquals("朝阳大悦城健身中心\n等2个场馆", text(form, R.id.info_venuestv));
		// Hot-city row 2 replaces the stored city, and the server is asked for it below.
		city(form, 2);
		// Only the front ID photo is replaced; the back keeps its stored URL.
		photo(form, R.id.info_updataimg_layout, R.id.item_popupwindows_camera);
		Screens.click(form, R.id.coach_sbmit);
		Intent next = Screens.nextStarted(form, 10000);
		assertEquals(CoachQualificationsAty.class.getName(), next.getComponent().getClassName());
		// Keeps the main looper running for 500 ms so that a second, duplicate start would have
		// time to show up.
		settle(500);
		// Null here means the submit started the status screen only once.
		assertNull(shadowOf(form).getNextStartedActivity());

		assertEquals("天津", Backend.standin("city", "phoneNum", phone).getString("data"));

		// An edit that drops every speciality is refused before anything is sent.
		CoachQualificationsAty again = shown(next);
		Screens.click(again, R.id.qua_statebtn);
		CoachInfoExamAty edit = Screens.start(shadowOf(again).getNextStartedActivity());
		Screens.click(edit, R.id.zhchang);
		// Returns an empty speciality map straight to the form without opening the picker screen.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("specialityList", new HashMap<String, String>()));
		// The empty map clears every speciality, so the check refuses the submit before any
		// request.
		submitSays(edit, "请选择专长");
		// The status screen stores the last fetched status under coachqualification, so this reads
		// the state the earlier submit left on the server.
		JSONObject data = new JSONObject(SettingUtils.getInstance(Screens.app()).getValue("coachqualification", null))
				.getJSONObject("data");
		JSONArray photos = data.getJSONArray("identificationPhoto");
		// The front photo must have been replaced by a new upload; the back URL must be unchanged.
		assertNotEquals(front, photos.getString(0));
		assertTrue(photos.getString(0).endsWith(".jpg"));
		assertEquals(back, photos.getString(1));
		assertEquals("李教练", data.getString("name"));
		assertEquals("3", data.getString("age"));
		assertEquals(phone, data.getString("phoneNum"));
		assertEquals("110101198001011234", data.getString("identificationNum"));
		assertEquals(Backend.url() + "/files/head.jpg", data.getString("photo"));
		// Ids keep their submitted order, as ids() renders them as "[2, 5]".
		assertEquals("[2, 5]", ids(data.getJSONArray("specialityList")));
		assertEquals("[1, 7]", ids(data.getJSONArray("venuesList")));
		assertEquals("等待审核", data.getString("result"));

		// A certified venue swiped away leaves the list.
		PlaceAty place = Screens.start(PlaceAty.class);
		ListView venues = (ListView) place.findViewById(R.id.place_lv);
		Screens.waitFor("two venues", 5000, () -> venues.getChildCount() == 2);
		((ViewGroup) ((ViewGroup) venues.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		// The venue count drops from two to one once the server accepts the removal.
		Screens.waitFor("one venue left", 5000, () -> venues.getAdapter().getCount() == 1);

		// Offline, the status screen shows the stored copy, tags and venue included.
		shadowOf((ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CoachQualificationsAty offline = Screens.start(new Intent(Screens.app(), CoachQualificationsAty.class));
		assertEquals(2, ((LinearLayout) offline.findViewById(R.id.qua_layout_zhuanchang)).getChildCount());
		// The stored copy shows only the first venue's name; no count line is added.
		assertEquals("朝阳大悦城健身中心", text(offline, R.id.qun_dplace));
	}

	@Test
	public void formChecksRunInOrderAndAFourthSpecialityIsRefused() throws Exception {
		Backend.coach();
		CoachInfoExamAty form = Screens.start(CoachInfoExamAty.class);
		// Each submitSays call asserts the toast of the first failing check. The order is avatar,
		// name, teaching age, speciality, venue, phone, ID number, then the two ID photos.
		submitSays(form, "请上传头像");
		photo(form, R.id.coach_headview, R.id.item_popupwindows_Photo);
		// The avatar comes from the gallery here, unlike the first test.
		Screens.waitFor("avatar url", 5000, () -> ReflectionHelpers.getField(form, "photoUrl") != null);
		submitSays(form, "请填写姓名");
		type(form, R.id.info_name, "赵教练");
		submitSays(form, "请填写教龄");
		type(form, R.id.info_schoolage, "2");
		submitSays(form, "请选择专长");

		Screens.click(form, R.id.zhchang);
		Intent skillIntent = shadowOf(form).getNextStartedActivity();
		SpecialSkillAty skill = Screens.start(skillIntent);
		ListView skills = rows(skill, R.id.sskill_listview, 8);
		// Checks rows 0 to 3; the fourth click must be refused with a toast, and its box must stay
		// unchecked.
		for (int i = 0; i < 4; i++) {
			check(skills, i);
		}
		assertEquals("最多选3张专长", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) skills.getChildAt(3).findViewById(R.id.ssitem_box)).isChecked());
		// A recycled row shows its own pick, and rebinding it changes no pick.
		View firstRow = skills.getChildAt(0);
		CheckBox firstBox = (CheckBox) firstRow.findViewById(R.id.ssitem_box);
		skills.getAdapter().getView(4, firstRow, skills);
		assertFalse(firstBox.isChecked());
		skills.getAdapter().getView(0, firstRow, skills);
		assertTrue(firstBox.isChecked());
		Screens.click(skill, R.id.sskill);
		handBack(form, skillIntent, skill);
		// Three tags, because the fourth pick was refused.
		assertEquals(3, ((LinearLayout) form.findViewById(R.id.fixed_zhuangtv)).getChildCount());

		// The located city is filled in, yet the venues are still missing.
		assertEquals("北京", text(form, R.id.info_city));
		// The city filled in from location passes its check; the venue check fails next.
		submitSays(form, "请选择服务场馆");
		SpecialSkillModle venue = new SpecialSkillModle();
		venue.setId("3");
		venue.setName("中关村体育中心");
		Screens.click(form, R.id.fuwu_place);
		Intent placeIntent = shadowOf(form).getNextStartedActivity();
		// Returns the venue list under the backlist key directly, as an ArrayList because the
		// extra must be Serializable.
		shadowOf(form).receiveResult(placeIntent, Activity.RESULT_OK,
				new Intent().putExtra("backlist", (Serializable) new ArrayList<>(Collections.singletonList(venue))));
		submitSays(form, "请填写手机号");
		type(form, R.id.info_phone, "13912345678");
		submitSays(form, "请填写身份证号");
		type(form, R.id.info_idcard, "110101199202021234");
		submitSays(form, "请上传手持身份证照片");
		photo(form, R.id.info_updataimg_layout, R.id.item_popupwindows_Photo);
		// With only the front photo chosen, the same photo toast repeats, since both ID photos are
		// required.
		submitSays(form, "请上传手持身份证照片");

		// The back photo is gone from the device when it is uploaded: the refusal is shown and the screen
		// unlocked; once it is back, a new submit sends the two photos of this attempt alone.
		photo(form, R.id.info_updataimg_layout02, R.id.item_popupwindows_Photo);
		// The picked back photo file is read from the form so it can be deleted before the upload
		// reads it.
		File back = ReflectionHelpers.getField(form, "fileBackHaveIdCard");
		assertTrue(back.delete());
		Screens.click(form, R.id.coach_sbmit);
		// The refusal arrives asynchronously, so the test waits for the toast; the wait dialog
		// must be dismissed as well.
		Screens.waitFor("the refused back photo", 5000, () -> "缺少文件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((Dialog) ReflectionHelpers.getField(form, "waitDialog")).isShowing());
		// Rewrites an 8×8 picture at the same path, so the retry finds the file again.
		Screens.picture(back, 8, 8);
		Screens.click(form, R.id.coach_sbmit);
		// The retry must reach the status screen.
		assertEquals(CoachQualificationsAty.class.getName(), Screens.nextStarted(form, 10000).getComponent().getClassName());
	}

	@Test
	public void hotCityPickedByLetterIndexIsReturned() {
		HotCitysAty cities = Screens.start(HotCitysAty.class);
		// The list needs at least eight rows before the index bar is touched.
		ListView list = rows(cities, R.id.listView, 8);
		View blade = cities.findViewById(R.id.mLetterListView);
		// Aims at the middle of the eighth of 27 equal cells ("#" plus 26 letters), which is G.
		// For example, a 540-pixel bar gives 540 × 7.5 / 27 = 150.
		float y = blade.getHeight() * ("#ABCDEFG".length() - 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, five pixels from the left edge, act as a tap on that
		// letter.
		blade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		blade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		// A first visible position above 7 means the list has scrolled past the rows above the G
		// section.
		Screens.waitFor("the G section on top", 2000, () -> list.getFirstVisiblePosition() > 7);
		int first = list.getFirstVisiblePosition();
		// Clicks the first laid-out row, using the list position it is showing.
		list.performItemClick(list.getChildAt(0), first, first);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		// The picker returns the city name in the cityName extra together with RESULT_OK.
		assertEquals("广州", shadowOf(cities).getResultIntent().getStringExtra("cityName"));
	}

	// helpers

	/** Lets replies still on their way arrive for a while. */
	private static void settle(long millis) throws InterruptedException {
		// Uses wall-clock time, as the replies come from the real server thread.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs the callbacks queued on the main looper, then sleeps 20 ms so replies from the
			// server can queue more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Opens the photo sheet of the view, takes the camera or gallery and the crop, returning as Android does. */
	private static void photo(Activity a, int view, int source) throws Exception {
		Screens.click(a, view);
		// The sheet is the latest dialog; the source id selects its camera or gallery button.
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		Intent picked = new Intent();
		// For the camera, the picture is written where EXTRA_OUTPUT points and an empty result is
		// returned. For the gallery, the picture is written to gallery.jpg in the cache and its
		// file URI is returned as data.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pick.getAction())) {
			Screens.picture(MediaStoreStandIn.file(pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 8, 8);
		} else {
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			picked.setData(Uri.fromFile(Screens.picture(new File(Screens.app().getCacheDir(), "gallery.jpg"), 8, 8)));
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		Intent crop = shadowOf(a).getNextStartedActivity();
		// Each pick must be followed by a crop request.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent cropped = new Intent();
		// When the crop names an output URI, the picture is written to that path. Otherwise an 8×8
		// bitmap is returned in the data extra.
		if (out != null) {
			Screens.picture(new File(out.getPath()), 8, 8);
		} else {
			cropped.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped);
	}

	/** Picks the hot city in the row through the city screen, as a person does. */
	private static void city(CoachInfoExamAty form, int row) {
		Screens.click(form, R.id.info_citylayout);
		Intent cityIntent = shadowOf(form).getNextStartedActivity();
		HotCitysAty cities = Screens.start(cityIntent);
		ListView cityList = rows(cities, R.id.listView, 8);
		// The row index doubles as the item id in the click.
		cityList.performItemClick(cityList.getChildAt(row), row, row);
		handBack(form, cityIntent, cities);
	}

	/** Waits until the list holds at least n rows and has laid some out, and returns it. */
	private static ListView rows(Activity a, int id, final int n) {
		final ListView list = (ListView) a.findViewById(id);
		// Needs at least n items in the adapter and at least one laid-out child, so callers can
		// click children by index.
		Screens.waitFor(n + " rows", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= n
				&& list.getChildCount() > 0);
		return list;
	}

	private static void check(ListView skills, int row) {
		skills.getChildAt(row).findViewById(R.id.ssitem_box).performClick();
	}

	private static CoachQualificationsAty shown(Intent intent) {
		final CoachQualificationsAty a = Screens.start(intent);
		// A non-empty status text means the status reply has been applied.
		Screens.waitFor("the status", 5000, () -> text(a, R.id.coach_statetv).length() > 0);
		return a;
	}

	private static void submitSays(Activity form, String toast) {
		// Clears earlier toasts, so a click that shows none yields null and fails the assertion.
		ShadowToast.reset();
		Screens.click(form, R.id.coach_sbmit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String ids(JSONArray list) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			// Each entry must be an object with a string id; the list's toString gives the "[2,
			// 5]" form the asserts compare.
			ids.add(list.getJSONObject(i).getString("id"));
		}
		return ids.toString();
	}
}
