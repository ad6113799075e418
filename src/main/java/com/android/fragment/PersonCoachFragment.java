/*
 * Shows a strip of seven day tabs starting today, with one child fragment per day below it.
 * onCreateView labels the tabs with dates and weekday names. onActivityCreated recovers any day
 * fragments the child fragment manager restored and shows the last visible one, and taps go
 * through showDay. Day fragments are created the first time their tab is chosen and are only
 * hidden and shown after that, so each keeps its state while the user switches days. They are
 * found again by the tags day0 to day6.
 */
package com.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pelveno.R;
import com.android.personfragment.FiveFragment;
import com.android.personfragment.FourFragment;
import com.android.personfragment.SevenFragment;
import com.android.personfragment.SixFragment;
import com.android.personfragment.ThreeFragment;
import com.android.personfragment.TodayFragment;
import com.android.personfragment.TomorrowFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 私教: seven day tabs (today + 6), each day's slots in its own child fragment
 */
public class PersonCoachFragment extends BaseFragment {
	/**
	 * These four arrays are parallel: index i is the tab for today plus i days. Each must keep
	 * seven entries to match the loops.
	 */
	private static final int[] LAYOUTS = { R.id.per_layout1, R.id.per_layout2,
			R.id.per_layout3, R.id.per_layout4, R.id.per_layout5,
			R.id.per_layout6, R.id.per_layout7 };
	private static final int[] IMGS = { R.id.personalimg01, R.id.personalimg02,
			R.id.personalimg03, R.id.personalimg04, R.id.personalimg05,
			R.id.personalimg06, R.id.personalimg07 };
	private static final int[] DATES = { R.id.personal_datetv01,
			R.id.personal_datetv02, R.id.personal_datetv03,
			R.id.personal_datetv04, R.id.personal_datetv05,
			R.id.personal_datetv06, R.id.personal_datetv07 };
	private static final int[] WEEKS = { R.id.personal_weektv01,
			R.id.personal_weektv02, R.id.personal_weektv03,
			R.id.personal_weektv04, R.id.personal_weektv05,
			R.id.personal_weektv06, R.id.personal_weektv07 };
	// indexed by Calendar.DAY_OF_WEEK - 1
	private static final String[] WEEK_NAMES = { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };

	private View view;
	/**
	 * Slot i holds the fragment for today plus i days, or null until that tab is first shown.
	 */
	private Fragment[] days = new Fragment[7];

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personalcoach, container, false);
		ViewUtils.inject(this, view);
		// The calendar moves forward one day per tab, and Calendar.add handles the month
		// roll-over. For example, started on a Friday, tab 1 reads 周六 (DAY_OF_WEEK 7 minus 1 is
		// index 6) and tab 2 reads 周日 (1 minus 1 is index 0).
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
		for (int i = 0; i < 7; i++) {
			((TextView) view.findViewById(DATES[i])).setText(format.format(cal.getTime()));
			((TextView) view.findViewById(WEEKS[i])).setText(i == 0 ? "今天"
					: WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1]);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// day fragments the system restored after a re-creation
		int shown = 0;
		for (int i = 0; i < 7; i++) {
			// The array must be refilled from the child manager after re-creation. Otherwise
			// showDay would add a second fragment under a tag that is already in use.
			days[i] = getChildFragmentManager().findFragmentByTag("day" + i);
			if (days[i] != null && !days[i].isHidden()) {
				shown = i;
			}
		}
		showDay(shown);
	}

	@OnClick({ R.id.per_layout1, R.id.per_layout2, R.id.per_layout3,
			R.id.per_layout4, R.id.per_layout5, R.id.per_layout6,
			R.id.per_layout7 })
	private void dayClick(View v) {
		for (int i = 0; i < 7; i++) {
			// A view id that is not in LAYOUTS matches nothing and changes no tab.
			if (LAYOUTS[i] == v.getId()) {
				showDay(i);
			}
		}
	}

	/** Marks the tab and shows the day's fragment, adding it the first time. */
	private void showDay(int index) {
		for (int i = 0; i < 7; i++) {
			// The selected tab gets white text and its background image. The others get gray text
			// and an INVISIBLE image, which keeps their layout space.
			int color = getResources().getColor(i == index ? R.color.white : R.color.graytv_color);
			view.findViewById(IMGS[i]).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
			((TextView) view.findViewById(DATES[i])).setTextColor(color);
			((TextView) view.findViewById(WEEKS[i])).setTextColor(color);
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < 7; i++) {
			// Only the chosen day is ever added, so a day that was never tapped never builds its
			// fragment.
			if (i == index && days[i] == null) {
				days[i] = newDay(i);
				ft.add(R.id.homepager_fragment_container, days[i], "day" + i);
			} else if (i == index) {
				ft.show(days[i]);
			} else if (days[i] != null) {
				ft.hide(days[i]);
			}
		}
		// commit runs asynchronously: the tab colors change at once, but the fragment swap happens
		// on a later main-thread pass.
		ft.commit();
	}

	/**
	 * Offset 6, and any offset outside 0 to 5, gives SevenFragment.
	 */
	private Fragment newDay(int offset) {
		switch (offset) {
		case 0:
			return new TodayFragment();
		case 1:
			return new TomorrowFragment();
		case 2:
			return new ThreeFragment();
		case 3:
			return new FourFragment();
		case 4:
			return new FiveFragment();
		case 5:
			return new SixFragment();
		default:
			return new SevenFragment();
		}
	}
}
