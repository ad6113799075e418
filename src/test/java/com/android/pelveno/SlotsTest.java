/*
 * Runs the coach's home screen against Backend.coach's setup: slots are opened and closed through
 * dialogs on per-day grids, bookings and notices are added with Backend.standin, and cells, badges
 * and detail pages are checked. settle drives every wait, idling the main looper in 20 ms steps so
 * delayed posts run. Cell position p of a day's grid holds the hour from 8 + p, which is how the
 * tests pair positions with at(day, hour). Only the coach made with "result", "pass" may open
 * slots; a plain coach gets a dialog at the first tap.
 */
package com.android.pelveno;

import static com.android.pelveno.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The home screen's person tab: opening and closing slots for seven days, answering and viewing bookings. */
@RunWith(RobolectricTestRunner.class)
public class SlotsTest {

	@Test
	public void storedTokenAtLaunchOpensHomeOnThePersonTab() {
		// A coach with a stored token, so the splash goes on to the home screen.
		Backend.coach();
		Activity splash = Screens.launch();
		// The splash is given up to six seconds before it starts the next screen.
		Intent next = Screens.nextStarted(splash, 6000);
		assertEquals(HomepagerAty.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		Activity home = Screens.start(next);
		settle("today's grid", () -> home.findViewById(R.id.my_todaygridview) != null);
		assertEquals("今天", text(home.findViewById(R.id.personal_weektv01)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.personalimg01).getVisibility());
		// Today's grid lays out all 12 hour cells; cell 1 reads 9:00-10:00.
		settle("12 cells", () -> grid(home, R.id.my_todaygridview).getChildCount() == 12);
		assertEquals("9:00-10:00", text(cell(home, R.id.my_todaygridview, 1).findViewById(R.id.wait_datingtime)));
	}

	@Test
	public void openedSlotsComeBackWaitingInTheirCellsAndOneCloses() throws Exception {
		// With "result", "pass" the coach may open slots, unlike the plain coach of the last test.
		String phone = Backend.coach("result", "pass").phone;
		Activity home = home();
		open(home, R.id.my_todaygridview, 1);
		// Right after opening, the label takes date_color; on a fresh screen filled from the
		// server it takes divider_color.
		assertEquals(home.getResources().getColor(R.color.date_color),
				state(home, R.id.my_todaygridview, 1).getCurrentTextColor());
		// per_layout7 shows the seventh day's grid.
		Screens.click(home, R.id.per_layout7);
		open(home, R.id.my_sevengridview, 4);

		// a new home screen shows both from the server, in the 9:00-10:00 and 12:00-13:00 cells
		Activity again = home();
		settle("today's slot", () -> waiting(again, R.id.my_todaygridview, 1));
		assertEquals(again.getResources().getColor(R.color.divider_color),
				state(again, R.id.my_todaygridview, 1).getCurrentTextColor());
		assertEquals("开启", text(state(again, R.id.my_todaygridview, 0)));
		assertEquals("开启", text(state(again, R.id.my_todaygridview, 2)));
		Screens.click(again, R.id.per_layout7);
		// Position 4 is the 12:00-13:00 cell.
		settle("the seventh day's slot", () -> waiting(again, R.id.my_sevengridview, 4));

		// Tapping a waiting slot asks to close it; confirm closes it.
		tapUntilDialog(again, R.id.my_sevengridview, 4);
		confirm();
		settle("closed", () -> "开启".equals(text(state(again, R.id.my_sevengridview, 4))));
		// Booking the closed slot, day 6 at 12:00, gets code 107, the code the uncertified test
		// gets with nothing opened.
		assertEquals(107, Backend.standin("book", "phoneNum", phone, "nickname", "小王", "imAccount", "u1",
				"startTime", String.valueOf(at(6, 12))).getInt("code"));
	}

	@Test
	public void bookingIsShownAcceptedAndViewedOrRefusedToFreeTheSlot() throws Exception {
		String phone = Backend.coach("result", "pass").phone;
		Activity home = home();
		open(home, R.id.my_todaygridview, 1);
		open(home, R.id.my_todaygridview, 2);
		// The booking reply's id is what the detail screen must receive.
		String id = Backend.standin("book", "phoneNum", phone, "nickname", "小王", "imAccount", "u1",
				"startTime", String.valueOf(at(0, 9))).getJSONObject("data").getString("privateEducationId");
		Backend.standin("book", "phoneNum", phone, "nickname", "小李", "imAccount", "u2",
				"startTime", String.valueOf(at(0, 10)));
		reload(home);
		// Both cells show request with the new-order layout.
		settle("the request", () -> requested(home, 1) && requested(home, 2));
		assertEquals(View.VISIBLE, cell(home, R.id.my_todaygridview, 1).findViewById(R.id.wait_newordertv).getVisibility());

		// accept 9:00
		cell(home, R.id.my_todaygridview, 1).performClick();
		Intent per = Screens.nextStarted(home, 2000);
		assertEquals(BookingDetailsPerAty.class.getName(), per.getComponent().getClassName());
		assertEquals(id, per.getStringExtra("id"));
		Activity detail = Screens.start(per);
		// The details show the date, two spaces and the hour range.
		String time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + "  09:00-10:00";
		settle("the request's details", () -> time.equals(text(detail.findViewById(R.id.book_layouttime_two))));
		assertEquals("小王", text(detail.findViewById(R.id.book_layoutchat_name)));
		Screens.click(detail, R.id.book_accept);
		// Accepting starts the booking view and closes the details.
		Intent booked = Screens.nextStarted(detail, 3000);
		assertTrue(detail.isFinishing());
		Activity view = Screens.start(booked);
		settle("the booking", () -> "小王".equals(text(view.findViewById(R.id.book_layoutchat_name2))));
		assertEquals(time, text(view.findViewById(R.id.book_layouttime_two)));

		// refuse 10:00
		reload(home);
		// After the reload the accepted 9:00 slot reads reserved.
		settle("the reservation", () -> "reserved".equals(text(state(home, R.id.my_todaygridview, 1))));
		cell(home, R.id.my_todaygridview, 2).performClick();
		Activity refuse = Screens.start(Screens.nextStarted(home, 2000));
		settle("the details", () -> "小李".equals(text(refuse.findViewById(R.id.book_layoutchat_name))));
		Screens.click(refuse, R.id.book_refuse);
		// Refusing asks first; confirm sends it.
		confirm();
		settle("refused", refuse::isFinishing);
		reload(home);
		// A refused booking frees 10:00, which reads waiting again.
		settle("the freed slot", () -> waiting(home, R.id.my_todaygridview, 2));
		View reserved = cell(home, R.id.my_todaygridview, 1);
		// The reserved cell keeps its layout but drops the new-order text.
		assertEquals(View.VISIBLE, reserved.findViewById(R.id.wait_neworderlayout).getVisibility());
		assertEquals(View.GONE, reserved.findViewById(R.id.wait_newordertv).getVisibility());
	}

	@Test
	public void aCellBoundAgainWhileTheGridHoldsItsCellsShowsItsRequest() throws Exception {
		String phone = Backend.coach("result", "pass").phone;
		Activity home = home();
		Screens.click(home, R.id.per_layout4);
		// per_layout4 shows the fourth day; at(3, 9) below is its 9:00 cell, position 1.
		open(home, R.id.my_fourgridview, 1);
		Backend.standin("book", "phoneNum", phone, "nickname", "小王", "imAccount", "u1",
				"startTime", String.valueOf(at(3, 9)));
		// Going to the fifth day and back binds the fourth day's cells again.
		Screens.click(home, R.id.per_layout5);
		Screens.click(home, R.id.per_layout4);
		settle("the request", () -> "request".equals(text(state(home, R.id.my_fourgridview, 1))));
		GridView grid = grid(home, R.id.my_fourgridview);
		// Binding position 1 again with no recycled view must still show the request.
		View again = grid.getAdapter().getView(1, null, grid);
		assertEquals("request", text(again.findViewById(R.id.wait_dating)));
		assertEquals(View.VISIBLE, again.findViewById(R.id.wait_neworderlayout).getVisibility());
	}

	@Test
	public void bookingDetailsThatFailToLoadDropTheWaitOverlay() {
		Backend.coach("result", "pass");
		for (Class<? extends Activity> screen : Arrays.asList(BookingDetailsAty.class, BookingDetailsPerAty.class)) {
			// The details route fails for each screen in turn.
			Backend.standin("outage", "route", "privateEducation/get");
			Screens.start(new Intent(Screens.app(), screen).putExtra("id", "1"));
			// The wait overlay is the latest dialog right after start.
			Dialog wait = ShadowDialog.getLatestDialog();
			settle("the failure", () -> "亲，网路开了个小差，请重试！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(screen.getSimpleName(), wait.isShowing());
			// Clearing toasts keeps the first screen's toast from satisfying the second screen's
			// wait.
			ShadowToast.reset();
		}
	}

	@Test
	public void badgesShowTheUnreadCounts() throws Exception {
		String phone = Backend.coach("result", "pass").phone;
		// Opens today's 11:00 cell.
		open(home(), R.id.my_todaygridview, 3);
		// A booking with no startTime, then two notices.
		Backend.standin("book", "phoneNum", phone, "nickname", "小王", "imAccount", "u1");
		Backend.standin("notice", "phoneNum", phone, "content", "系统维护");
		Backend.standin("notice", "phoneNum", phone, "content", "新功能");
		Activity home = home();
		TextView person = (TextView) home.findViewById(R.id.tabbar_person_remaid);
		TextView me = (TextView) home.findViewById(R.id.tabbar_me_remaid);
		settle("the badges", () -> person.getVisibility() == View.VISIBLE && me.getVisibility() == View.VISIBLE);
		// One booking shows on the person tab, two notices on the me tab; the all badge stays
		// hidden.
		assertEquals("1", text(person));
		assertEquals("2", text(me));
		assertEquals(View.GONE, home.findViewById(R.id.tabbar_all_remaid).getVisibility());
	}

	@Test
	public void uncertifiedCoachTappingASlotGetsTheDialogAndNothingIsSent() throws Exception {
		// A plain coach, without "result", "pass".
		String phone = Backend.coach().phone;
		Activity home = home();
		// The first tap that shows a dialog gives the certification dialog.
		CustomDialog dialog = tapUntilDialog(home, R.id.my_todaygridview, 1);
		assertEquals("你的账户还未通过官方认证，无法发布课程，请耐心等待。", text(dialog.findViewById(R.id.details)));
		dialog.findViewById(R.id.iknow).performClick();
		settle("the answer", () -> !dialog.isShowing());
		// The slot stays unopened.
		assertEquals("开启", text(state(home, R.id.my_todaygridview, 1)));
		// Booking still gets 107, so nothing was opened on the server.
		assertEquals(107, Backend.standin("book", "phoneNum", phone, "nickname", "小王", "imAccount", "u1")
				.getInt("code"));
	}

	// helpers

	private static Activity home() {
		Activity home = Screens.start(HomepagerAty.class);
		// Waits until today's grid view exists in the home screen.
		settle("today's grid", () -> home.findViewById(R.id.my_todaygridview) != null);
		return home;
	}

	/** Runs the main looper, frames included, until the condition holds. */
	private static void settle(String what, Callable<Boolean> condition) {
		Screens.waitFor(what, 8000, () -> {
			// idleFor advances the looper clock by 20 ms, running callbacks posted with a delay
			// that a plain idle would leave waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	private static GridView grid(Activity home, int grid) {
		return (GridView) home.findViewById(grid);
	}

	/** The laid-out cell at position (every cell is on screen). */
	private static View cell(Activity home, int grid, int position) {
		// Null until the grid has laid out; waiting and requested check for that.
		return grid(home, grid).getChildAt(position);
	}

	private static TextView state(Activity home, int grid, int position) {
		return (TextView) cell(home, grid, position).findViewById(R.id.wait_dating);
	}

	private static boolean waiting(Activity home, int grid, int position) {
		View cell = cell(home, grid, position);
		// The wating string resource is the label an opened slot shows.
		return cell != null && home.getString(R.string.wating).equals(text(state(home, grid, position)));
	}

	private static boolean requested(Activity home, int position) {
		View cell = cell(home, R.id.my_todaygridview, position);
		return cell != null && "request".equals(text(state(home, R.id.my_todaygridview, position)))
				&& cell.findViewById(R.id.wait_neworderlayout).getVisibility() == View.VISIBLE;
	}

	/** Taps the cell until its dialog shows (taps do nothing before the first list arrives). */
	private static CustomDialog tapUntilDialog(Activity home, int grid, int position) {
		// The dialog shown before, so only a newer one counts.
		Dialog before = ShadowDialog.getLatestDialog();
		settle("a dialog", () -> {
			View cell = cell(home, grid, position);
			if (cell != null) {
				// Taps every round, since taps before the first list do nothing.
				cell.performClick();
			}
			Dialog d = ShadowDialog.getLatestDialog();
			// Must be a new CustomDialog that is showing.
			return d != before && d instanceof CustomDialog && d.isShowing();
		});
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	private static void confirm() {
		// The confirm button of the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	/** Opens the slot through its confirm dialog and waits for the waiting label. */
	private static void open(Activity home, int grid, int position) {
		tapUntilDialog(home, grid, position);
		confirm();
		settle("the opened slot", () -> waiting(home, grid, position));
	}

	/** Shows another day and today again, which reloads today's slots. */
	private static void reload(Activity home) {
		// Another day first, then today.
		Screens.click(home, R.id.per_layout2);
		Screens.click(home, R.id.per_layout1);
	}

	/** Epoch seconds of hour:00 on today + day, computed here apart from the app's helpers. */
	private static long at(int day, int hour) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls over month and year: six days after the 28th of a 30-day month is the
		// 4th of the next.
		cal.add(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Milliseconds to seconds; at(0, 9) is today at 09:00:00 local time.
		return cal.getTimeInMillis() / 1000;
	}
}
