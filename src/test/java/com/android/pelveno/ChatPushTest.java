/*
 * Tests the trainee chat reached from a booking's details screen, and the push binding that stores
 * device ids on the server after login. bookingOf opens a slot for a new coach, has the server
 * book it for a trainee and loads the details screen. openChat then starts the chat screen from
 * it. rows() rebuilds every chat row and marks it by its bubble drawable, so sent and received
 * text can be compared in order. The push test logs in through the launch flow and reads the ids
 * back from the server's pushInfo route.
 */
package com.android.pelveno;

import static com.android.pelveno.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.network.APIKey;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat with a booked trainee over the Easemob stand-in, and push registration through the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {

	@Test
	public void chatFromABookingShowsSentAndReceivedTextsInOrder() throws Exception {
		// Each test uses its own trainee account, so messages do not mix across tests.
		Activity booking = bookingOf("小周", "trainee10a");
		Activity chat = openChat(booking);
		assertEquals("小周", text(chat.findViewById(R.id.chat_topbar), R.id.topbar_title));
		send(chat, "你好");
		send(chat, "明天九点见");
		// A text from the trainee's account counts as received and must come after the two sent
		// texts.
		EMChatManager.getInstance().deliverTextMessage("trainee10a", "好的");
		// Runs the main looper so the received message reaches the list before rows() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(">你好", ">明天九点见", "<好的"), rows(chat));
	}

	@Test
	public void chatSkipsBlankTextAndOtherTraineesAndReopensWithItsHistory() throws Exception {
		Activity booking = bookingOf("小吴", "trainee10b");
		Activity chat = openChat(booking);
		// A text of spaces alone must add no row.
		send(chat, "   ");
		// A message from another account must not appear in this trainee's chat.
		EMChatManager.getInstance().deliverTextMessage("trainee10c", "别人的消息");
		send(chat, "在吗");
		EMChatManager.getInstance().deliverTextMessage("trainee10b", "在");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(">在吗", "<在"), rows(chat));
		// A chat reopened from the same booking shows the same history.
		assertEquals(Arrays.asList(">在吗", "<在"), rows(openChat(booking)));
	}

	@Test
	public void afterLoginThePushBindStoresTheDeviceIds() throws Exception {
		String phone = Backend.register("abc123").phone;
		// Skips the guide, so the launch leads to the main screen and then to login.
		SettingUtils.getInstance(Screens.app()).saveValue("setting_guideflag", true);
		Activity main = Screens.start(Screens.nextStarted(Screens.launch(), 6000));
		Activity login = Screens.logInFrom(main, phone, "abc123");
		assertEquals(HomepagerAty.class.getName(), Screens.nextStarted(login, 5000).getComponent().getClassName());
		// the bind of this start came before the login, without a token
		assertEquals("", pushInfo(phone).getString("pushUserId"));

		// Launching again with a stored token binds once more, and this time the ids reach the
		// server.
		Screens.launch();
		Screens.waitFor("the push ids on the server", 5000,
				() -> !pushInfo(phone).getString("pushUserId").isEmpty());
		List<Intent> sent = shadowOf((Application) Screens.app()).getBroadcastIntents();
		// The last broadcast is taken as the push receive intent carrying the ids sent to the
		// server.
		Intent bind = sent.get(sent.size() - 1);
		assertEquals(PushMessageReceiver.ACTION_RECEIVE, bind.getAction());
		JSONObject ids = pushInfo(phone);
		assertEquals(bind.getStringExtra("userId"), ids.getString("pushUserId"));
		assertEquals(bind.getStringExtra("channelId"), ids.getString("pushChannelId"));
	}

	/** A coach with a slot tomorrow 9:00-10:00 that the trainee books; its details screen, loaded. */
	private static Activity bookingOf(String nickname, String imAccount) throws Exception {
		Backend.Coach coach = Backend.register("abc123");
		// Day offset 1 with 9:00 and 10:00 gives the slot's two time values, used as start and
		// end.
		String[] time = TimeUtils.getAppointTime(1, "9:00", "10:00");
		Backend.call(nr -> nr.openEducation(APIKey.OPENPRIVATEEDUCATION, coach.token, time[0], time[1]));
		// Booking goes through the server's book route, which returns the privateEducationId the
		// details screen is opened with.
		String id = Backend.standin("book", "phoneNum", coach.phone, "nickname", nickname, "imAccount", imAccount)
				.getJSONObject("data").getString("privateEducationId");
		final Activity booking = Screens.start(
				new Intent(Screens.app(), BookingDetailsPerAty.class).putExtra("id", id));
		// The trainee's nickname appearing on the screen shows the booking details have loaded.
		Screens.waitFor("the trainee", 5000, () -> nickname.equals(text(booking, R.id.book_layoutchat_name)));
		return booking;
	}

	private static Activity openChat(Activity booking) {
		Screens.click(booking, R.id.book_layoutchat_two);
		Activity chat = Screens.start(shadowOf(booking).getNextStartedActivity());
		assertTrue(chat instanceof ChatAty);
		return chat;
	}

	private static void send(Activity chat, String text) {
		Screens.type(chat, R.id.et_sendmessage, text);
		Screens.click(chat, R.id.chat_sendmessage);
	}

	/** The chat's rows as ">text" (sent bubble) or "<text" (received bubble). */
	private static List<String> rows(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_content_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row fresh with a null convertView, so positions the list has not laid
			// out are read too.
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.tv_chatcontent);
			// The drawable's source resource tells sent from received rows; any other background
			// gives "?", so the list comparison fails and shows it.
			int bubble = shadowOf(text.getBackground()).getCreatedFromResId();
			rows.add((bubble == R.drawable.outcoming ? ">" : bubble == R.drawable.incoming ? "<" : "?")
					+ text.getText());
		}
		return rows;
	}

	private static JSONObject pushInfo(String phone) throws Exception {
		// Returns the data object holding pushUserId and pushChannelId for that phone.
		return Backend.standin("pushInfo", "phoneNum", phone).getJSONObject("data");
	}
}
