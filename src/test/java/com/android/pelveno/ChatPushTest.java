package com.android.pelveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.network.APICallBack;
import com.android.network.NetworkRequest;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat with a booked trainee over the Easemob stand-in, and push registration through the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {

	@After
	public void forgetLogin() {
		// SettingUtils keeps one instance for the whole JVM: leave it as a first run finds it
		SettingUtils.getInstance(Screens.app()).saveValue("access_token", null);
		SettingUtils.getInstance(Screens.app()).saveValue("setting_guideflag", false);
	}

	@Test
	public void chatFromABookingShowsSentAndReceivedTextsInOrder() throws Exception {
		Activity booking = bookingOf("13910000101", "小周", "trainee10a");
		Activity chat = openChat(booking);
		assertEquals("小周", ((TextView) chat.findViewById(R.id.chat_topbar).findViewById(R.id.topbar_title))
				.getText().toString());
		send(chat, "你好");
		send(chat, "明天九点见");
		EMChatManager.getInstance().deliverTextMessage("trainee10a", "好的");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(">你好", ">明天九点见", "<好的"), rows(chat));
	}

	@Test
	public void chatSkipsBlankTextAndOtherTraineesAndReopensWithItsHistory() throws Exception {
		Activity booking = bookingOf("13910000102", "小吴", "trainee10b");
		Activity chat = openChat(booking);
		send(chat, "   ");
		EMChatManager.getInstance().deliverTextMessage("trainee10c", "别人的消息");
		send(chat, "在吗");
		EMChatManager.getInstance().deliverTextMessage("trainee10b", "在");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(">在吗", "<在"), rows(chat));
		assertEquals(Arrays.asList(">在吗", "<在"), rows(openChat(booking)));
	}

	@Test
	public void afterLoginThePushBindStoresTheDeviceIds() throws Exception {
		String phone = "13910000103";
		Backend.standin("register", "phoneNum", phone, "password", "abc123");
		SettingUtils.getInstance(Screens.app()).saveValue("setting_guideflag", true);
		Activity main = Screens.start(Screens.nextStarted(Screens.launch(), 6000));
		Screens.click(main, R.id.loginbtn);
		Activity login = Screens.start(shadowOf(main).getNextStartedActivity());
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_mima)).setText("abc123");
		Screens.click(login, R.id.sure_login);
		assertEquals(HomepagerAty.class.getName(), Screens.nextStarted(login, 5000).getComponent().getClassName());
		// the bind of this start came before the login, without a token
		assertEquals("", pushInfo(phone).getString("pushUserId"));

		Screens.launch();
		Screens.waitFor("the push ids on the server", 5000,
				() -> !pushInfo(phone).getString("pushUserId").isEmpty());
		List<Intent> sent = shadowOf((Application) Screens.app()).getBroadcastIntents();
		Intent bind = sent.get(sent.size() - 1);
		assertEquals(PushMessageReceiver.ACTION_RECEIVE, bind.getAction());
		JSONObject ids = pushInfo(phone);
		assertEquals(bind.getStringExtra("userId"), ids.getString("pushUserId"));
		assertEquals(bind.getStringExtra("channelId"), ids.getString("pushChannelId"));
	}

	/** A coach with a slot tomorrow 9:00-10:00 that the trainee books; its details screen, loaded. */
	private static Activity bookingOf(String phone, String nickname, String imAccount) throws Exception {
		String token = Backend.standin("register", "phoneNum", phone, "password", "abc123").getJSONObject("data")
				.getString("accessToken");
		final String[] reply = new String[1];
		String[] time = TimeUtils.getAppointTime(1, "9:00", "10:00");
		new NetworkRequest(new APICallBack() {
			@Override
			public void apiOnSuccess(int apiKey, String json) {
				reply[0] = json;
			}

			@Override
			public void apiOnLoading(int apiKey, long total, long current, boolean isUploading) {
			}

			@Override
			public void apiOnFailure(int apiKey, String message) {
				reply[0] = message;
			}
		}).openEducation(1019, token, time[0], time[1]);
		Screens.waitFor("the slot", 5000, () -> reply[0] != null);
		String id = Backend.standin("book", "phoneNum", phone, "nickname", nickname, "imAccount", imAccount)
				.getJSONObject("data").getString("privateEducationId");
		final Activity booking = Screens.start(
				new Intent(Screens.app(), BookingDetailsPerAty.class).putExtra("id", id));
		Screens.waitFor("the trainee", 5000, () -> nickname
				.equals(((TextView) booking.findViewById(R.id.book_layoutchat_name)).getText().toString()));
		return booking;
	}

	private static Activity openChat(Activity booking) {
		Screens.click(booking, R.id.book_layoutchat_two);
		Activity chat = Screens.start(shadowOf(booking).getNextStartedActivity());
		assertTrue(chat instanceof ChatAty);
		return chat;
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		Screens.click(chat, R.id.chat_sendmessage);
	}

	/** The chat's rows as ">text" (sent bubble) or "<text" (received bubble). */
	private static List<String> rows(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_content_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.tv_chatcontent);
			int bubble = shadowOf(text.getBackground()).getCreatedFromResId();
			rows.add((bubble == R.drawable.outcoming ? ">" : bubble == R.drawable.incoming ? "<" : "?")
					+ text.getText());
		}
		return rows;
	}

	private static JSONObject pushInfo(String phone) throws Exception {
		return Backend.standin("pushInfo", "phoneNum", phone).getJSONObject("data");
	}
}
