/*
 * Lists the venues found in the coach's info, lets the user delete one by swiping its row, and
 * returns a tapped venue to the calling screen. On open it locks the screen and requests that
 * info, whose venue list feeds the adapter. Once a delete is answered, the info is requested again
 * and the list is redrawn from the server's reply. A tap puts the chosen venue on the launching
 * intent as the result and finishes.
 */
package com.android.pelveno;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.modle.SpecialSkillModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.ExamineInfoPasing;
import com.android.util.SettingUtils;
import com.android.view.SwipeMenu;
import com.android.view.SwipeMenuCreator;
import com.android.view.SwipeMenuItem;
import com.android.view.SwipeMenuListView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * @描述:我的场馆
 ***/
@ContentView(R.layout.place)
public class PlaceAty extends BaseActivity {
	
	@ViewInject(R.id.place_lv)
	private SwipeMenuListView mlistview;
	@ViewInject(value = R.id.topbar_title, parentId = R.id.place_topbar)
	private TextView mtv_title;
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();
	private String token;
	private MyAdapter adapter;
	private List<SpecialSkillModle> list = new ArrayList<SpecialSkillModle>();
  	/**
  	 * The intent this screen was started with, reused to carry the picked venue back.
  	 */
  	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("服务场馆");
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		lockScreen(true);
		request.getExamineInfo(APIKey.GETCOACHEXAMINFO, token);
		intent = getIntent();
		
		adapter = new MyAdapter(list);
		mlistview.setAdapter(adapter);
		doSlideDelete();
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The caller gets the venue under "modle" with RESULT_OK; the cast requires the
				// model to be Serializable.
				intent.putExtra("modle", (Serializable)list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void doSlideDelete(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						PlaceAty.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// The width is given in dp and converted, so the button keeps its size across
				// screen densities.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(getResources().getColor(
						android.R.color.white));
				menu.addMenuItem(deleteItem);
			}
		};
		mlistview.setMenuCreator(creator);
		mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Position indexes the activity's list, which 1013 keeps identical to the
				// adapter's data. The 1027 response asks for the venues again, so the list shows
				// what the server kept.
				request.deleteVenues(APIKey.DELETEVENUESBYID, token, list.get(position).getId());
				return false;
			}
		});
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}
	
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETCOACHEXAMINFO:
			releaseScreen();
			ExamineInfoPasing json = gson.fromJson(strMsg, ExamineInfoPasing.class);
			// A code other than 0 leaves the shown venues as they were.
			if(json.getCode() == 0){
				list = json.getData().getVenuesList();
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}
			break;
		case APIKey.DELETEVENUESBYID:
			// The reply is only logged and not checked for success.
			Log.e("dev_a", "删除已经认证的场馆返回="+strMsg);
			request.getExamineInfo(APIKey.GETCOACHEXAMINFO, token);
			break;
		default:
			break;
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private List<SpecialSkillModle> data;
		public List<SpecialSkillModle> getData() {
			return data;
		}

		public void setData(List<SpecialSkillModle> data) {
			this.data = data;
		}

		public MyAdapter(List<SpecialSkillModle> list) {
			this.data = list;
		}
		@Override
		public int getCount() {
			// The row count comes from the adapter's own data, which must be non-null.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(PlaceAty.this, R.layout.placesite_item, null);
				viewHolder.mtv_name = (TextView) convertView.findViewById(R.id.venue_name);
				viewHolder.mtv_address = (TextView) convertView.findViewById(R.id.venue_addresss);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row text is read from the activity's list, not from data. The two refer to the same
			// list after construction and after each setData call in this class.
			viewHolder.mtv_name.setText(list.get(position).getName());
			viewHolder.mtv_address.setText(list.get(position).getAddress());
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		/**
		 * Holds the two text views of a row; MyAdapter stores it in the row's tag so recycled rows
		 * skip findViewById.
		 */
		TextView mtv_name;
		TextView mtv_address;
	}
	
	private int dp2px(int dp) {
		// applyDimension scales by the display density and the cast truncates. For example, a
		// density of 1.5 turns 90 dp into 135 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
