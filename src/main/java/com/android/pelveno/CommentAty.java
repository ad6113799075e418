/*
 * Lists comments with their star ratings and up to four photos each. onCreate requests the list
 * with the "id" extra when present, otherwise with the access token, and attaches an adapter over
 * an initially empty list. apiOnSuccess parses the response and either hands the list to the
 * adapter or shows the no-data layout. MyAdapter recycles rows through ViewHolder and fills the
 * text fields; setStarData then sets the star and photo visibility, and setPicClick opens
 * BrowsePicturesFromComentAty at the index of the tapped photo.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.modle.CommentModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.CommentPasing;
import com.android.util.BitmapHelp;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.comment)
public class CommentAty extends BaseActivity {
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();
	private String token;
	/**
	 * Starts empty and is replaced by the parsed list in apiOnSuccess.
	 */
	private List<CommentModle> data = new ArrayList<CommentModle>();
	private MyAdapter adapter;

	@ViewInject(R.id.comment_listview)
	private ListView mlistView;
	@ViewInject(parentId = R.id.comment_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.comment_nodatalayout)
	private RelativeLayout mlayout_nodata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("评论&晒单");
		token = SettingUtils.getInstance(this)
				.getValue("access_token", null);
		String id = getIntent().getStringExtra("id");
		// The same API key is used either way; only the second argument differs. Both branches
		// lock the screen, and apiOnSuccess or apiOnFailure releases it.
		if (!TextUtils.isEmpty(id)) {
			lockScreen(true);
			request.obtainCommentList(APIKey.GETEVALUATELIST, id,
					null, null);
		} else {
			lockScreen(true);
			request.obtainCommentList(APIKey.GETEVALUATELIST, token,
					null, null);
		}

		// The adapter starts over the empty list, so getCount returns 0 until setData supplies
		// rows.
		adapter = new MyAdapter(data);
		mlistView.setAdapter(adapter);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		// Released here as well, so a failed request does not leave the screen locked.
		releaseScreen();
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETEVALUATELIST:
			releaseScreen();
			try {
				CommentPasing json = gson.fromJson(strMsg,
						CommentPasing.class);
				Log.e("bell", "评论详情=" + strMsg);
				// With code 0 the list replaces data; a non-zero code changes nothing on screen,
				// and a null list throws and is caught below.
				if (json.getCode() == 0) {
					data = json.getData();
					if (data.size() > 0) {
						// setData only swaps the adapter's reference, so notifyDataSetChanged is
						// needed to rebuild the visible rows.
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					} else
					{
						// An empty result hides the list and shows the no-data layout in its
						// place.
						mlayout_nodata.setVisibility(View.VISIBLE);
						mlistView.setVisibility(View.GONE);
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Keeps its own reference to the comment list and uses the row position as the item id.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<CommentModle> data;
		/**
		 * Photo URLs of the row most recently bound by setStarData; the click listeners read
		 * photos from data instead.
		 */
		private List<String> list;

		public List<CommentModle> getData() {
			return data;
		}

		public void setData(List<CommentModle> data) {
			this.data = data;
		}

		public MyAdapter(List<CommentModle> data) {
			this.data = data;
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

		/**
		 * Lookups happen once per inflated row and are cached in the ViewHolder through setTag; a
		 * recycled row reuses them, and its text fields are rewritten on every call.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup container) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentAty.this,
						R.layout.comment_item, null);
				holder.ming_head = (RoundImageView) convertView
						.findViewById(R.id.comment_headimg);
				holder.mtv_name = (TextView) convertView
						.findViewById(R.id.comment_headname);
				holder.mtv_content = (TextView) convertView
						.findViewById(R.id.comment_headcomt);
				holder.mtv_date = (TextView) convertView
						.findViewById(R.id.comment_headdate);
				holder.mlayout_piclist = (LinearLayout) convertView
						.findViewById(R.id.comment_hor_lv);
				initStarImg(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ming_head.setImageUrl(data.get(position).getPhoto());
			holder.mtv_name.setText(data.get(position).getName());
			holder.mtv_content.setText("\"" + data.get(position).getContent() + "\"");
			// getTime is a numeric string parsed to long before formatting; a non-numeric value
			// throws out of getView.
			holder.mtv_date.setText(TimeUtils.paserTimeTwtee(Long
					.parseLong(data.get(position).getTime())));
			setStarData(position, holder);
			setPicClick(position, holder);
			
			return convertView;
		}

		/**
		 * Each of the four slots gets a listener that passes the whole photo list, cast to
		 * Serializable, plus its own start index 0 to 3, so tapping the third photo opens the
		 * viewer at index 2.
		 */
		private void setPicClick(final int position, ViewHolder holder) {
			holder.ming_pic1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentAty.this,
							BrowsePicturesFromComentAty.class);
					intent.putExtra("piclist",
							(Serializable) data.get(position).getPhotoList());
					intent.putExtra("pagerPosition", 0);
					startActivity(intent);
				}
			});
			holder.ming_pic2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentAty.this,
							BrowsePicturesFromComentAty.class);
					intent.putExtra("piclist",
							(Serializable) data.get(position).getPhotoList());
					intent.putExtra("pagerPosition", 1);
					startActivity(intent);
				}
			});
			holder.ming_pic3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentAty.this,
							BrowsePicturesFromComentAty.class);
					intent.putExtra("piclist",
							(Serializable) data.get(position).getPhotoList());
					intent.putExtra("pagerPosition", 2);
					startActivity(intent);
				}
			});
			holder.ming_pic4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentAty.this,
							BrowsePicturesFromComentAty.class);
					intent.putExtra("piclist",
							(Serializable) data.get(position).getPhotoList());
					intent.putExtra("pagerPosition", 3);
					startActivity(intent);
				}
			});
		}

		/**
		 * The rating is parsed from the evaluation string. Because star05 is bound to the ratel1
		 * id, star05 and star04 and so on fill first: rating 3 shows star05, star04 and star03 and
		 * hides star02 and star01. A null evaluation skips the stars, and values outside 0 to 5
		 * leave a recycled row's stars as they were.
		 */
		private void setStarData(int position, ViewHolder holder) {
			if (data.get(position).getEvaluation() != null) {
				int rating = Integer.parseInt(data.get(position).getEvaluation());
				// 星级的显示
				switch (rating) {
				case 0:
					holder.ming_star05.setVisibility(View.INVISIBLE);
					holder.ming_star04.setVisibility(View.INVISIBLE);
					holder.ming_star03.setVisibility(View.INVISIBLE);
					holder.ming_star02.setVisibility(View.INVISIBLE);
					holder.ming_star01.setVisibility(View.INVISIBLE);
					break;

				case 1:

					holder.ming_star05.setVisibility(View.VISIBLE);
					holder.ming_star04.setVisibility(View.INVISIBLE);
					holder.ming_star03.setVisibility(View.INVISIBLE);
					holder.ming_star02.setVisibility(View.INVISIBLE);
					holder.ming_star01.setVisibility(View.INVISIBLE);
					break;

				case 2:

					holder.ming_star04.setVisibility(View.VISIBLE);
					holder.ming_star05.setVisibility(View.VISIBLE);
					holder.ming_star01.setVisibility(View.INVISIBLE);
					holder.ming_star02.setVisibility(View.INVISIBLE);
					holder.ming_star03.setVisibility(View.INVISIBLE);
					break;

				case 3:

					holder.ming_star04.setVisibility(View.VISIBLE);
					holder.ming_star05.setVisibility(View.VISIBLE);
					holder.ming_star03.setVisibility(View.VISIBLE);
					holder.ming_star01.setVisibility(View.INVISIBLE);
					holder.ming_star02.setVisibility(View.INVISIBLE);
					break;

				case 4:

					holder.ming_star04.setVisibility(View.VISIBLE);
					holder.ming_star05.setVisibility(View.VISIBLE);
					holder.ming_star02.setVisibility(View.VISIBLE);
					holder.ming_star03.setVisibility(View.VISIBLE);
					holder.ming_star01.setVisibility(View.INVISIBLE);
					break;

				case 5:

					holder.ming_star04.setVisibility(View.VISIBLE);
					holder.ming_star05.setVisibility(View.VISIBLE);
					holder.ming_star01.setVisibility(View.VISIBLE);
					holder.ming_star02.setVisibility(View.VISIBLE);
					holder.ming_star03.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}

			}
			// The photo strip is shown again first because a recycled row may have hidden it for a
			// comment with no photos; a null list throws.
			list = data.get(position).getPhotoList();
			// 展示评论图片
			holder.mlayout_piclist.setVisibility(View.VISIBLE);
			// For 2 photos, pic1 and pic2 load through BitmapHelp, while pic3 and pic4 become
			// INVISIBLE and keep their space; more than four photos hit the default case and
			// change nothing.
			switch (list.size()) {
			case 0:
				holder.mlayout_piclist.setVisibility(View.GONE);
				break;
			case 1:
				holder.ming_pic1.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic1, list.get(0));
				holder.ming_pic2.setVisibility(View.INVISIBLE);
				holder.ming_pic3.setVisibility(View.INVISIBLE);
				holder.ming_pic4.setVisibility(View.INVISIBLE);
				break;
			case 2:

				holder.ming_pic1.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic1, list.get(0));
				holder.ming_pic2.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic2, list.get(1));
				holder.ming_pic3.setVisibility(View.INVISIBLE);
				holder.ming_pic4.setVisibility(View.INVISIBLE);
				break;
			case 3:
				holder.ming_pic1.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic1, list.get(0));
				holder.ming_pic2.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic2, list.get(1));
				holder.ming_pic3.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic3, list.get(2));
				holder.ming_pic4.setVisibility(View.INVISIBLE);
				break;
			case 4:
				holder.ming_pic1.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic1, list.get(0));
				holder.ming_pic2.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic2, list.get(1));
				holder.ming_pic3.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic3, list.get(2));
				holder.ming_pic4.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(holder.ming_pic4, list.get(3));
				break;

			default:
				break;
			}

		}

		/**
		 * Called once per inflated row. The star mapping is reversed: star01 comes from ratel5 and
		 * star05 from ratel1.
		 */
		private void initStarImg(ViewHolder holder, View convertView) {
			holder.ming_star01 = (ImageView) convertView
					.findViewById(R.id.comment_layoutratel5);
			holder.ming_star02 = (ImageView) convertView
					.findViewById(R.id.comment_layoutratel4);
			holder.ming_star03 = (ImageView) convertView
					.findViewById(R.id.comment_layoutratel3);
			holder.ming_star04 = (ImageView) convertView
					.findViewById(R.id.comment_layoutratel2);
			holder.ming_star05 = (ImageView) convertView
					.findViewById(R.id.comment_layoutratel1);
			holder.ming_pic1 = (ImageView) convertView
					.findViewById(R.id.comment_pic1);
			holder.ming_pic2 = (ImageView) convertView
					.findViewById(R.id.comment_pic2);
			holder.ming_pic3 = (ImageView) convertView
					.findViewById(R.id.comment_pic3);
			holder.ming_pic4 = (ImageView) convertView
					.findViewById(R.id.comment_pic4);

		}
	}

	// 在布局中封装控件
	class ViewHolder {
		// 头像，姓名，内容，日期，星级list
		RoundImageView ming_head;
		TextView mtv_name;
		TextView mtv_content;
		TextView mtv_date;
		LinearLayout mlayout_piclist;
		/**
		 * star05 down to star01 hold the ratel1 through ratel5 views, in the order setStarData
		 * reveals them.
		 */
		ImageView ming_star05;
		ImageView ming_star04;
		ImageView ming_star03;
		ImageView ming_star02;
		ImageView ming_star01;
		/**
		 * The four photo slots, filled in list order by setStarData and wired to indices 0 to 3 by
		 * setPicClick.
		 */
		ImageView ming_pic1;
		ImageView ming_pic2;
		ImageView ming_pic3;
		ImageView ming_pic4;

	}

}
