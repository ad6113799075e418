/*
 * Drives the account screens by view id through the Screens helpers. Each test checks what the
 * user would see: started intents, toasts, dialogs and saved settings. Every test creates its own
 * account or fresh phone number through Backend, so tests do not share users. Server replies
 * arrive asynchronously, so anything that depends on them is polled with Screens.waitFor up to 5
 * seconds. Checks the screens make locally are asserted at once. The helpers at the end read the
 * SMS codes Backend issued, stored settings, the IM library's contact map and the chat database.
 */
package com.android.pelveno;

import static com.android.pelveno.Backend.newPhone;
import static com.android.pelveno.Screens.logIn;
import static com.android.pelveno.Screens.start;
import static com.android.pelveno.Screens.text;
import static com.android.pelveno.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.network.APIKey;
import com.android.util.SettingUtils;
import com.android.util.Utils;
import com.android.view.CustomDialog;
import com.easemob.chat.EMChatManager;
import com.pelveno.application.PelveNoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Register, read the terms, log in, reset a forgotten password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void registerOpensTheTermsAndThenCertificationWithTokenSaved() {
		String phone = newPhone();
		RegistrationAty reg = start(RegistrationAty.class);
		// Robolectric only records started intents, so the terms screen is launched by hand from
		// the recorded intent.
		Screens.click(reg, R.id.itemtv);
		Activity term = Screens.start(shadowOf(reg).getNextStartedActivity());
		assertTrue(term instanceof TermAty);
		assertEquals("服务条款", text(term, R.id.topbar_title));

		type(reg, R.id.registration_phone, phone);
		Screens.click(reg, R.id.registration_getcode);
		// The get-code button disables itself right after the click, before any reply arrives.
		assertFalse(reg.findViewById(R.id.registration_getcode).isEnabled());
		// The code is read back from Backend instead of from a real SMS.
		Screens.waitFor("the SMS code", 5000, () -> lastCode(phone) != null);
		type(reg, R.id.registration_code, lastCode(phone));
		Screens.click(reg, R.id.code_verification);
		Intent next = Screens.nextStarted(reg, 5000);
		// Verification hands the phone to step two as the "phone" extra.
		assertEquals(phone, next.getStringExtra("phone"));

		RegistrationTwoAty two = (RegistrationTwoAty) Screens.start(next);
		type(two, R.id.registrationtwo_psd, "secret1");
		type(two, R.id.registration_surepsd, "secret1");
		Screens.click(two, R.id.createuser);
		assertEquals(CoachInfoExamAty.class.getName(), Screens.nextStarted(two, 5000).getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		String token = setting("access_token");
		// Only the length is checked, since the token's value differs on every run.
		assertEquals(32, token.length());
		assertEquals("coach" + phone, setting("imaccount"));
		// The IM account is "coach" plus the phone. The IM login completes after the screen moves
		// on, so it is polled.
		Screens.waitFor("the IM login", 5000, () -> ("coach" + phone).equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void logInOpensHomeClosesMainAndStoresTheImUser() throws Exception {
		Backend.Coach coach = Backend.register("secret1");
		String phone = coach.phone, im = coach.im;
		// Contacts are seeded straight into the IM library's static map before login, so login's
		// contact sync has something to store.
		contacts().put(im, new ArrayList<String>(Arrays.asList("trainee1", "trainee2")));
		// MainActivity is started first so the test can check that login finishes it too.
		Activity main = start(MainActivity.class);
		LoginAty login = start(LoginAty.class);
		logIn(login, phone, "secret1");
		Intent home = Screens.nextStarted(login, 5000);
		assertEquals(HomepagerAty.class.getName(), home.getComponent().getClassName());
		// Compared under a mask because the intent may carry other flags as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(32, setting("access_token").length());
		// Neither the password as sent nor the token reaches the system log.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(Utils.encryption("secret1")) || item.msg.contains(setting("access_token")));
		}

		// Contacts reach the database asynchronously, after the home intent has been started.
		Screens.waitFor("the saved contacts", 5000, () -> savedContacts().containsAll(Arrays.asList("trainee1", "trainee2")));
		assertEquals(im, PelveNoApplication.getInstance().getUserName());
		Screens.waitFor("imaccount", 5000, () -> im.equals(setting("imaccount")));
	}

	@Test
	public void resetForgottenPasswordThenLogInWithTheNewOne() {
		String phone = Backend.register("oldpass").phone;
		start(MainActivity.class);
		LoginAty login = start(LoginAty.class);
		Screens.click(login, R.id.login_forgetv);
		ForgetPasswordAty one = (ForgetPasswordAty) Screens.start(shadowOf(login).getNextStartedActivity());
		assertEquals("找回密码(1/2)", text(one, R.id.topbar_title));
		type(one, R.id.forgetone_phone, phone);
		Screens.click(one, R.id.forgetone_getcode);
		Screens.waitFor("the reset code", 5000, () -> lastCode(phone) != null);
		type(one, R.id.forgetone_code, lastCode(phone));
		Screens.click(one, R.id.forgetone_verificationcode);
		Intent next = Screens.nextStarted(one, 5000);
		// The first reset screen finishes itself once the code is accepted.
		assertTrue(one.isFinishing());

		ForgetPasswordTwoAty two = (ForgetPasswordTwoAty) Screens.start(next);
		// Step two shows the verified phone in its header text.
		assertEquals("手机 " + phone + "验证成功，请重置密码", text(two, R.id.forgettwo_phone));
		type(two, R.id.forgettwo_mima, "newpass");
		type(two, R.id.forgettwo_suremima, "newpass");
		Screens.click(two, R.id.forgettwo_submit);
		Screens.waitFor("the done dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("密码重置成功,请重新登录", text(dialog.findViewById(R.id.details)));
		dialog.findViewById(R.id.iknow).performClick();
		Intent back = shadowOf(two).getNextStartedActivity();
		assertEquals(LoginAty.class.getName(), back.getComponent().getClassName());
		// Unlike after login, the flags must be exactly CLEAR_TOP here.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

		LoginAty again = (LoginAty) Screens.start(back);
		// The old password has to be refused before the new one is tried.
		logIn(again, phone, "oldpass");
		Screens.waitFor("the refusal", 5000, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(again, phone, "newpass");
		assertEquals(HomepagerAty.class.getName(), Screens.nextStarted(again, 5000).getComponent().getClassName());
	}

	@Test
	public void registrationRefusesEmptyMalformedOrTakenPhonesWrongCodesAndBadPasswords() {
		String taken = Backend.register("secret1").phone;
		RegistrationAty reg = start(RegistrationAty.class);
		Screens.click(reg, R.id.registration_getcode);
		// An empty phone is refused locally, and the button stays enabled.
		assertEquals("手机号不能不填", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.findViewById(R.id.registration_getcode).isEnabled());
		getCodeAndExpect(reg, "1380013", "手机号格式不正确");
		getCodeAndExpect(reg, taken, "手机号已经被注册,用户名已经存在.");
		// A taken phone must not cause a code to be issued.
		assertNull(lastCode(taken));

		String phone = newPhone();
		getCodeAndExpect(reg, phone, null);
		Screens.waitFor("the SMS code", 5000, () -> lastCode(phone) != null);
		Screens.click(reg, R.id.code_verification);
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registration_code, "000000");
		Screens.click(reg, R.id.code_verification);
		Screens.waitFor("the server's check of the code", 5000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code must not advance to step two.
		assertNull(shadowOf(reg).getNextStartedActivity());

		// Step two: the screen's own checks, then the server's refusal of a stale code (shown from extra).
		RegistrationTwoAty two = start(new Intent(Screens.app(), RegistrationTwoAty.class)
				.putExtra("phone", phone).putExtra("code", "000000"));
		// Each case resets toasts first, then checks the local validation message at once.
		createAndExpect(two, "12345", "12345", "密码最少填写6位");
		createAndExpect(two, "secret1", "secret2", "两次填写的密码不一致");
		createAndExpect(two, "secret1", "", "请填写密码");
		// These passwords pass the local checks, so any refusal must come from the server.
		createAndExpect(two, "secret1", "secret1", null);
		Screens.waitFor("the server's refusal", 5000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(two).getNextStartedActivity());
	}

	@Test
	public void loginIgnoresEmptyFieldsAndShowsMalformedPhoneAndTheServersMessage() {
		String phone = Backend.register("secret1").phone;
		start(MainActivity.class);
		LoginAty login = start(LoginAty.class);
		// Empty fields do nothing at all: no toast and no progress dialog.
		logIn(login, phone, "");
		logIn(login, "", "secret1");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		logIn(login, "1380013", "secret1");
		Screens.waitFor("the malformed phone", 5000, () -> "手机号格式不正确!".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, phone, "wrongpw");
		Screens.waitFor("the server's message", 5000, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be dismissed after the server's error reply.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A reply that is no JSON at all (a proxy's error page) unlocks the screen too.
		login.lockScreen(true);
		login.apiOnSuccess(APIKey.USER_LOGIN, "<html>502 Bad Gateway</html>");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		// The unparseable reply must not open the home screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void passwordResetRefusesEmptyFieldsUnknownPhonesWrongCodesAndDifferentPasswords() {
		String phone = Backend.register("secret1").phone;
		ForgetPasswordAty one = start(ForgetPasswordAty.class);
		Screens.click(one, R.id.forgetone_getcode);
		assertEquals("手机号不能没有", ShadowToast.getTextOfLatestToast());
		type(one, R.id.forgetone_phone, newPhone());
		Screens.click(one, R.id.forgetone_getcode);
		// Unknown phones are refused by the server, so the refusal is polled.
		Screens.waitFor("the unknown phone", 5000, () -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));

		type(one, R.id.forgetone_phone, phone);
		Screens.click(one, R.id.forgetone_verificationcode);
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		type(one, R.id.forgetone_code, "000000");
		Screens.click(one, R.id.forgetone_verificationcode);
		Screens.waitFor("the wrong code", 5000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the user on the first reset screen.
		assertFalse(one.isFinishing());

		ForgetPasswordTwoAty two = start(new Intent(Screens.app(), ForgetPasswordTwoAty.class)
				.putExtra("phone", phone).putExtra("code", "000000"));
		type(two, R.id.forgettwo_mima, "newpass");
		Screens.click(two, R.id.forgettwo_submit);
		// An empty second password is refused locally, before any request is sent.
		assertEquals("密码不能没有!", ShadowToast.getTextOfLatestToast());
		type(two, R.id.forgettwo_suremima, "newpas2");
		Screens.click(two, R.id.forgettwo_submit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userProfileIsAnsweredByTheStandIn() throws Exception {
		Backend.Coach coach = Backend.register("secret1");
		JSONObject json = Backend.call(nr -> nr.getUserProfileInfo(1, coach.im));
		// A code of 0 marks success. For a freshly registered coach, the nickname equals the
		// phone.
		assertEquals(0, json.getInt("code"));
		assertEquals(coach.im, json.getJSONObject("data").getString("imAccount"));
		assertEquals(coach.phone, json.getJSONObject("data").getString("nickname"));
	}

	// helpers

	/** The last SMS code the stand-in sent to the phone, or null. */
	private static String lastCode(String phone) {
		JSONObject reply = Backend.standin("lastCode", "phoneNum", phone);
		// Gives null unless the reply's code is 0.
		return reply.optInt("code") == 0 ? reply.optString("data") : null;
	}

	private static String setting(String key) {
		// A missing key reads as the empty default rather than null.
		return SettingUtils.getInstance(Screens.app()).getValue(key, "");
	}

	private static void getCodeAndExpect(RegistrationAty reg, String phone, String toast) {
		// Resetting first stops a toast from an earlier step from satisfying this wait. When toast
		// is null, only the click is made.
		ShadowToast.reset();
		type(reg, R.id.registration_phone, phone);
		Screens.click(reg, R.id.registration_getcode);
		if (toast != null) {
			Screens.waitFor(toast, 5000, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	private static void createAndExpect(RegistrationTwoAty two, String psd, String sure, String toast) {
		// Toasts here come from local checks, so they are asserted immediately without waiting.
		ShadowToast.reset();
		type(two, R.id.registrationtwo_psd, psd);
		type(two, R.id.registration_surepsd, sure);
		Screens.click(two, R.id.createuser);
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	/** The IM stand-in's contact lists by owner (it offers no public way to add a contact). */
	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> contacts() throws Exception {
		// Reads a private static field by reflection, so it breaks if that field is renamed or
		// stops being static.
		Field f = EMChatManager.class.getDeclaredField("contacts");
		f.setAccessible(true);
		return (Map<String, List<String>>) f.get(null);
	}

	/** The user names UserDao saved. */
	private static List<String> savedContacts() {
		List<String> names = new ArrayList<String>();
		String path = Screens.app().getDatabasePath("pelveno_chat.db").getPath();
		// try-with-resources closes the cursor and the database even when the query fails.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select username from users", null)) {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} catch (RuntimeException e) {
			// A missing database or table returns the names gathered so far, so waitFor keeps
			// polling instead of failing.
			return names;
		}
		return names;
	}
}
