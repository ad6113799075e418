/*
 * Text chat screen with one trainee, whose chat account, nickname and photo arrive as intent
 * extras. onCreate copies the existing conversation into a local list, shows it scrolled to the
 * end, and registers this screen as a message listener until onDestroy. Texts the coach sends and
 * texts arriving from that account both go through addMessage, which appends the message,
 * refreshes the adapter and scrolls to the last row. The adapter picks a sent or received row
 * layout for each message.
 */
package com.android.pelveno;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.view.RoundImageView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: text chat with one trainee (extras imAccount, nickname, photo)
 */
@ContentView(R.layout.chat)
public class ChatAty extends BaseActivity implements EMMessageListener {
	@ViewInject(parentId = R.id.chat_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.chat_content_listview)
	private ListView mlistView;
	@ViewInject(R.id.et_sendmessage)
	private EditText met_message;

	private String imAccount;
	private String photo;
	private List<EMMessage> list;
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		imAccount = getIntent().getStringExtra("imAccount");
		photo = getIntent().getStringExtra("photo");
		mtv_title.setText(getIntent().getStringExtra("nickname"));
		// new ArrayList copies the messages, so local appends leave the source collection
		// untouched.
		list = new ArrayList<EMMessage>(EMChatManager.getInstance().getConversation(imAccount));
		adapter = new ChatAdapter();
		mlistView.setAdapter(adapter);
		mlistView.setSelection(list.size() - 1);
		// Registered last, so no incoming message reaches addMessage before the list and adapter
		// exist.
		EMChatManager.getInstance().addMessageListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops later messages from updating a screen that is being
		// destroyed.
		EMChatManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}

	public void back(View v) {
		finish();
	}

	// 发送
	@OnClick(R.id.chat_sendmessage)
	private void sendClick(View v) {
		// Text that is only whitespace trims to empty and is not sent. The trimmed text is what
		// goes out.
		String text = met_message.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The message returned by the send call is appended at once, without waiting for any
		// callback.
		addMessage(EMChatManager.getInstance().sendTextMessage(imAccount, text));
		met_message.setText("");
	}

	/** A text delivered by a peer; may come on any thread. */
	@Override
	public void onMessage(final EMMessage message) {
		// Only the open peer's messages are shown; messages from other accounts are ignored by
		// this screen.
		if (!message.getFrom().equals(imAccount)) {
			return;
		}
		// The list and adapter are only changed on the UI thread, so the append is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addMessage(message);
			}
		});
	}

	private void addMessage(EMMessage message) {
		list.add(message);
		adapter.notifyDataSetChanged();
		mlistView.setSelection(list.size() - 1);
	}

	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row types mean a recycled view is only handed back for a message in the same
			// direction. getView inflates using the same isSent test.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return list.get(position).isSent() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Message time is divided by 1000 below to turn milliseconds into seconds. Sent rows
			// read the head photo HomepagerAty saved under setting_coachheadpic, which is null if
			// it was never saved.
			EMMessage message = list.get(position);
			if (convertView == null) {
				// A recycled row is reused as it is; this works because getItemViewType matches
				// the layout choice made here.
				convertView = getLayoutInflater().inflate(message.isSent()
						? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.timestamp)).setText(
					TimeUtils.paserTimeInfo(message.getMsgTime() / 1000));
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
			// the coach's own photo on sent rows, the trainee's on received rows
			((RoundImageView) convertView.findViewById(R.id.iv_userhead)).setImageUrl(message.isSent()
					? SettingUtils.getInstance(ChatAty.this).getValue("setting_coachheadpic", null) : photo);
			return convertView;
		}
	}
}
