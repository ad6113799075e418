/*
 * Binds each class record to a list row showing its title, venue, price, start date and start–end
 * time, and a colored seat-count sentence. Each row also gets a horizontal strip of booked users'
 * avatars and an overdue badge once the end time has passed. getView reuses rows through
 * ViewHolder tags, calls setTextData for the seat line, and hands the avatar strip to the nested
 * MyAdapter. The list is held by reference and swapped through setData, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pelveno.ClassMembersAty;
import com.android.pelveno.R;
import com.android.modle.AllClassContentModle;
import com.android.modle.UserPhotoModle;
import com.android.util.TimeUtils;
import com.android.view.HorizontalListView;
import com.android.view.RoundImageView;

import java.io.Serializable;
import java.util.List;

public class AllClassAdapter extends BaseAdapter {

	/**
	 * Shared by reference with the caller and must not be null, since getCount and getView use it
	 * without checks.
	 */
	private List<AllClassContentModle> data;
	private Context mContext;

	/**
	 * Only swaps the reference; rows change once the caller calls notifyDataSetChanged.
	 */
	public void setData(List<AllClassContentModle> data) {
		this.data = data;
	}

	public AllClassAdapter(List<AllClassContentModle> data, Context context) {
		this.data = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views looked up once, then kept as the tag so
		// recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.allclass_item, null);
			viewHolder.mtv_name = (TextView) convertView
					.findViewById(R.id.classitem_title);
			viewHolder.mtv_place = (TextView) convertView
					.findViewById(R.id.classitem_place);
			viewHolder.mtv_dateyear = (TextView) convertView
					.findViewById(R.id.classitem_date01);
			viewHolder.mtv_datetime = (TextView) convertView
					.findViewById(R.id.classitem_date02);
			viewHolder.mtv_peopleNum = (TextView) convertView
					.findViewById(R.id.classitem_rennum);
			viewHolder.mtv_moeny = (TextView) convertView
					.findViewById(R.id.classitem_money);
			viewHolder.mlistview = (HorizontalListView) convertView
					.findViewById(R.id.classitem_lv);
			viewHolder.ming_overdue = (ImageView) convertView
					.findViewById(R.id.classitem_overdue);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mtv_moeny.setText(data.get(position).getPrice());
		viewHolder.mtv_name.setText(data.get(position).getName());
		viewHolder.mtv_place.setText(data.get(position).getVenue().getName());
		// Start and end times arrive as numeric strings; Long.parseLong throws
		// NumberFormatException on any non-numeric value.
		viewHolder.mtv_dateyear.setText(TimeUtils.paserTime(Long
				.parseLong(data.get(position).getStartTime())));
		viewHolder.mtv_datetime.setText(TimeUtils.paserTimeLM(Long
				.parseLong(data.get(position).getStartTime()))
				+ "-"
				+ TimeUtils.paserTimeLM(Long.parseLong(data.get(position)
						.getEndTime())));
		setTextData(position, viewHolder);
		Log.e("ronaldo","预约人数" + data.get(position).getUserPhotoList().size());
		//处理头像列表
		List<UserPhotoModle> list = data.get(position).getUserPhotoList();
		if (list.size() > 0) {
			viewHolder.mlistview.setVisibility(View.VISIBLE);
			MyAdapter adapter = new MyAdapter(list);
			viewHolder.mlistview.setAdapter(adapter);
		} else {
			viewHolder.mlistview.setVisibility(View.GONE);
		}
		// 判断当前团课是否结束了
		long endtime = Long.parseLong(data.get(position).getEndTime());
		// Milliseconds are divided by 1000 because the end time is compared in seconds. The badge
		// shows only when now is strictly past the end, so at exactly the end second it stays
		// hidden.
		long currenttime = System.currentTimeMillis() / 1000;
		Log.e("timecj", "当前时间值=" + currenttime + "返回时间值=" + endtime
				+ "当前时间减去创建时间=" + (currenttime - endtime));

		if (currenttime - endtime > 0) {
			viewHolder.ming_overdue.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ming_overdue.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind and reads data at click time. Tapping any avatar
		// opens ClassMembersAty with this row's whole user list, not just the eight shown. The
		// list's runtime class must be Serializable or the cast throws.
		viewHolder.mlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int avatarPosition, long id) {
						Intent intent = new Intent(mContext,
								ClassMembersAty.class);
						// 跳转页面 传递一个参数
						Log.e("messi", "list.size="+data.get(position).getUserPhotoList().size());
						intent.putExtra("list", (Serializable) data.get(position).getUserPhotoList());
						mContext.startActivity(intent);
					}
				});
		return convertView;
	}

	private void handleImg(ViewHolder holder) {

	}

	/**
	 * Builds the seat sentence and colors its three numbers. With total "10" and booked "3" the
	 * text is 课程10个名额,3人预约,剩余7个名额. The total starts at index 2, after the two-character prefix.
	 * The booked count sits right after the first comma, and the remaining count three characters
	 * after the last one. Both counts must parse as ints.
	 */
	@SuppressWarnings("deprecation")
	private void setTextData(final int position,
			final ViewHolder viewHolder) {
		String sentence = "课程" + data.get(position).getTotalUserNum() + "个名额,"
				+ data.get(position).getYuyueUserNum() + "人预约,剩余"
				+ (Integer.parseInt(data.get(position).getTotalUserNum()) - Integer
						.parseInt(data.get(position).getYuyueUserNum()))
				+ "个名额";
		String totalText = data.get(position).getTotalUserNum();
		String bookedText = data.get(position).getYuyueUserNum();
		int total = Integer.parseInt(data.get(position).getTotalUserNum());
		int booked = Integer
				.parseInt(data.get(position).getYuyueUserNum());
		int remaining = total - booked;
		String remainingText = remaining + "";

		// Both offsets rely on the sentence holding exactly two ASCII commas, those between its
		// clauses.
		int start = sentence.indexOf(",");
		int end = sentence.lastIndexOf(",");
		SpannableString mspannString = new SpannableString(sentence);
		mspannString
				.setSpan(
						new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.tuan_redtv_color)), 2,
						2 + totalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mspannString.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.tuan_redtv_color)), start + 1, start + 1
				+ bookedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mspannString.setSpan(new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.tuan_redtv_color)), end + 3, end + 3
				+ remainingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.mtv_peopleNum.setText(mspannString);
	}

	/**
	 * Feeds the avatar strip, capped at eight entries: 12 users show 8 avatars, 5 users show 5.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<UserPhotoModle> userPhotoList;

		public MyAdapter(List<UserPhotoModle> userPhotoList) {
			this.userPhotoList = userPhotoList;
		}

		@Override
		public int getCount() {
			return userPhotoList.size() < 8 ? userPhotoList.size() : 8;
		}

		@Override
		public Object getItem(int position) {
			return userPhotoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new avatar view per call and passes the user's photo URL to
			// RoundImageView.setImageUrl.
			convertView = View.inflate(mContext, R.layout.tuan_lv, null);
			RoundImageView imageview = (RoundImageView) convertView
					.findViewById(R.id.tuanlv_item);
			imageview.setImageUrl(userPhotoList.get(position).getPhoto());
			return convertView;
		}

	}

	/**
	 * Caches one inflated row's child views, stored as that row's tag.
	 */
	static class ViewHolder {
		TextView mtv_name;
		TextView mtv_place;
		TextView mtv_dateyear;
		TextView mtv_datetime;
		TextView mtv_peopleNum;
		HorizontalListView mlistview;
		TextView mtv_moeny;
		LinearLayout mlayout_imglist;
		ImageView ming_overdue;
	}

}
