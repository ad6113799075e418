package com.android.pelveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.util.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from the launcher of its manifest (run alone to start the app: mvn test -Dtest=StartTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideAndItsLastPageOpensMain() {
		Activity splash = Screens.launch();
		assertTrue(splash instanceof LoadAty);
		Intent guide = Screens.nextStarted(splash, 6000);
		assertEquals(GuidePagerAty.class.getName(), guide.getComponent().getClassName());
		Activity pager = Screens.start(guide);
		ViewPager vp = (ViewPager) pager.findViewById(R.id.guidepager_vp);
		vp.setCurrentItem(3);
		Screens.click(pager, R.id.guide_inapp);
		assertEquals(MainActivity.class.getName(),
				shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pager.isFinishing());
	}

	@Test
	public void laterRunWithoutTokenGoesToMainWhoseButtonsOpenRegistrationAndLogin() {
		SettingUtils.getInstance(Screens.app()).saveValue("setting_guideflag", true);
		Activity splash = Screens.launch();
		Activity main = Screens.start(Screens.nextStarted(splash, 6000));
		assertTrue(main instanceof MainActivity);
		Screens.click(main, R.id.main_registrationbtn);
		assertEquals(RegistrationAty.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Screens.click(main, R.id.loginbtn);
		assertEquals(LoginAty.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondSplashWithoutTokenOpensMain() {
		Activity splash = Screens.start(new Intent(Screens.app(), LoadingAty.class));
		assertEquals(MainActivity.class.getName(),
				Screens.nextStarted(splash, 6000).getComponent().getClassName());
	}
}
