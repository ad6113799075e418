/*
 * Shows the class members passed in the intent extra "list". Each row has an avatar, a nickname
 * and a chat button, and the button opens ChatAty with that member's IM account, nickname and
 * photo. The list is set only once, from the intent. Pull-to-refresh and load-more are wired up,
 * but each one only ends its own indicator at once, so neither loads new data.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.modle.UserPhotoModle;
import com.android.view.LoadMoreListView;
import com.android.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 团课成员界面
 */
@ContentView(R.layout.classmembers)
public class ClassMembersAty extends BaseActivity {
	//topbar标题
	@ViewInject(parentId = R.id.classmumber_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.classmumber_listview)
	private LoadMoreListView mlistView;
	// UI刷新程序
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout mlayout_refresh;
	// 数据集合
	private List<UserPhotoModle> list = new ArrayList<UserPhotoModle>();
	//适配器
	private MyAdapter adapter;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("团课成员");
		//从Intent取数据
		list = (List<UserPhotoModle>) getIntent().getSerializableExtra("list");
		// 适配
		adapter = new MyAdapter(list);
		// The adapter keeps a reference to the same list object read from the intent.
		mlistView.setAdapter(adapter);
		// 下拉刷新
		prepulltoRefresh();
		// 添加监听
		mlistView.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {
			@Override
			public void loadMore() {
				// Calling this at once returns the list footer from its loading state, since there
				// is nothing more to fetch.
				mlistView.onLoadComplete();
			}
		});
	}

	/**
	 * @Description 下拉刷新
	 */
	private void prepulltoRefresh() {
		// 设置下拉刷新动画上的颜色
		mlayout_refresh.setColorScheme(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 添加下拉监听
		mlayout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner stops as soon as it starts; the rows are not reloaded.
				mlayout_refresh.setRefreshing(false);
			}
		});
	}

	// 返回
	public void back(View v) {
		finish();
	}

	//团课成员适配器
	private class MyAdapter extends BaseAdapter {
		private List<UserPhotoModle> list;
		private Intent intent;

		public List<UserPhotoModle> getList() {
			return list;
		}

		public void setList(List<UserPhotoModle> list) {
			this.list = list;
		}

		public MyAdapter(List<UserPhotoModle> list) {
			this.list = list;
		}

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
			// The row id is simply its position, so ids are not stable if the list order changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its children looked up only when there is no recycled
			// view. The holder is stored in the tag so a reused row skips the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ClassMembersAty.this,
						R.layout.classmembers_item, null);
				holder.mbtn_chat = (Button) convertView
						.findViewById(R.id.mumitem_chat);
				holder.ming = (RoundImageView) convertView
						.findViewById(R.id.mumitem_headimg);
				holder.name = (TextView) convertView
						.findViewById(R.id.mumitem_headname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//头像
			holder.ming.setImageUrl(list.get(position).getPhoto());
			//昵称
			holder.name.setText(list.get(position).getNickname());
			//点击聊天
			holder.mbtn_chat.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// position was captured when the row was bound. The listener is replaced on
					// every getView, so a recycled row's button opens the chat for the member it
					// currently shows.
					intent = new Intent(ClassMembersAty.this, ChatAty.class);
					intent.putExtra("imAccount", list.get(position).getImAccount());
					intent.putExtra("nickname",list.get(position).getNickname());
					intent.putExtra("photo", list.get(position).getPhoto());
					startActivity(intent);
				}
			
			});
			return convertView;
		}
	}

	/**
	 * Holds the looked-up child views of a single row so recycled rows can reuse them.
	 */
	static class ViewHolder {
		Button mbtn_chat;// 点击聊天
		RoundImageView ming; // 头像
		TextView name;// 成员昵称
	}
}
