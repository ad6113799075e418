/*
 * Shows and edits the list of venues a caller passed in under "venues", and returns the edited
 * list as "backlist" with RESULT_OK when the user leaves by the back key or back(View). onCreate
 * connects the adapter to the shared list field before receiveData fills it, and only then
 * installs the swipe-to-delete menu. New venues come from SearchVenuesAty under request code 5201
 * and are appended to the list. Swipe deletions remove entries by row position. Two layouts switch
 * between an empty-state view and the list view as the list fills or empties.
 */
package com.android.pelveno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.modle.SpecialSkillModle;
import com.android.view.SwipeMenu;
import com.android.view.SwipeMenuCreator;
import com.android.view.SwipeMenuItem;
import com.android.view.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务场馆页面
 * 
 */
@ContentView(R.layout.placesite)
public class PlaceSiteAty extends BaseActivity {
	@ViewInject(parentId = R.id.place_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.place_listview)
	private SwipeMenuListView mlistView;
	@ViewInject(R.id.place_addlayout)
	private RelativeLayout mlayout_addPlace;
	@ViewInject(R.id.place_nolistlayout)
	private RelativeLayout mlayout_nocontent;
	@ViewInject(R.id.place_listlayout)
	private LinearLayout mlayout_havecontent;

	private Intent intent;
	private List<SpecialSkillModle> list = new ArrayList<SpecialSkillModle>();
	private MyAdapter adapter;
	private Intent resultIntent;

	/**
	 * Copies the incoming venues into list, but points the adapter at the incoming list object
	 * itself; the add and delete handlers later call setList(list), which points it back at list.
	 * A missing or empty extra leaves the empty-state layout showing.
	 */
	private void receiveData() {
		List<SpecialSkillModle> venues = (List<SpecialSkillModle>) getIntent().getSerializableExtra("venues");
		if (venues != null && venues.size() > 0) {
			mlayout_nocontent.setVisibility(View.GONE);
			list.addAll(venues);
			adapter.setList(venues);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("服务场馆");
		// The adapter must exist before receiveData runs, since receiveData calls into it.
		adapter = new MyAdapter(list);
		mlistView.setAdapter(adapter);
		receiveData();
		doSlideDelete();
	}

	/**
	 * Reuses the starting intent as the result, so the caller gets back its own extras plus
	 * "backlist"; list is an ArrayList, so the Serializable cast holds.
	 */
	public void back(View view) {
		resultIntent = getIntent();
		resultIntent.putExtra("backlist", (Serializable) list);
		setResult(Activity.RESULT_OK, resultIntent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		resultIntent = getIntent();
		resultIntent.putExtra("backlist", (Serializable) list);
		setResult(Activity.RESULT_OK, resultIntent);
		this.finish();
	}

	@OnClick(R.id.place_addlayout)
	private void addPlace(View view) {
		// Sends the current list along with the "addflag" marker; the chosen venue comes back as
		// "backdata" under request code 5201.
		intent = new Intent(PlaceSiteAty.this, SearchVenuesAty.class);
		intent.putExtra("addflag", "addflag");
		intent.putExtra("list", (Serializable) list);
		startActivityForResult(intent, 5201);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code is ignored. The returned venue is appended without a
		// duplicate check, so adding the same venue twice gives two rows.
		if (requestCode == 5201 && resultCode == Activity.RESULT_OK) {
			SpecialSkillModle venue = (SpecialSkillModle) data.getSerializableExtra("backdata");
			mlayout_nocontent.setVisibility(View.GONE);
			mlayout_havecontent.setVisibility(View.VISIBLE);
			list.add(venue);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each swipeable row gets one delete item whose width comes from a dimension resource; tapping
	 * it removes that row's entry.
	 */
	private void doSlideDelete() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = null;
				// create "delete" item
				deleteItem = new SwipeMenuItem(PlaceSiteAty.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth((int) getResources().getDimension(R.dimen.site_deleteitemwigth));
				// set "delete" title
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mlistView.setMenuCreator(creator);
		mlistView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				Log.e("messi", "删除的position=" + position);
				// After setList(list), position indexes the same list the adapter shows, so
				// removal and display stay in step; once the last entry is gone, the empty-state
				// layout replaces the list layout.
				list.remove(position);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				if (list.size() == 0) {
					mlayout_havecontent.setVisibility(View.GONE);
					mlayout_nocontent.setVisibility(View.VISIBLE);
				}
				return false;
			}

		});
	}

	/**
	 * Stored in each row view's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView ming;
		TextView mtv_name;
		TextView mtv_address;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds the list reference it is given, not a copy, so changes to that list show after
		 * notifyDataSetChanged.
		 */
		private List<SpecialSkillModle> list;

		public MyAdapter(List<SpecialSkillModle> list) {
			this.list = list;
		}

		public List<SpecialSkillModle> getList() {
			return list;
		}

		public void setList(List<SpecialSkillModle> list) {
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
			// Row ids are just positions, so they shift when an earlier row is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PlaceSiteAty.this, R.layout.placesite_item, null);
				holder.ming = (ImageView) convertView.findViewById(R.id.venue_fixedpic);
				holder.mtv_name = (TextView) convertView.findViewById(R.id.venue_name);
				holder.mtv_address = (TextView) convertView.findViewById(R.id.venue_addresss);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ming.setVisibility(View.VISIBLE);
			holder.mtv_name.setText(list.get(position).getName());
			holder.mtv_address.setText(list.get(position).getAddress());
			return convertView;
		}
	}

	private int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
