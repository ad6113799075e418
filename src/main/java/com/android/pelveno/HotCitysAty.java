/*
 * Shows a city picker that hands a "cityName" extra back to the caller, taken either from a tapped
 * row or from the city the location client finds. onCreate starts location and a hot-city request.
 * apiOnSuccess stores the parsed list and calls requestData. requestData sorts the list on a
 * worker thread, puts seven fixed entries in front, counts the rows in each section, then posts
 * QUERY_CITY_FINISH. The handler builds the section indexer and adapter from sections and counts
 * and installs the merged list. The letter bar and the pinned header both map between rows and
 * sections through that shared indexer.
 */
package com.android.pelveno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.modle.CityListModel;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.CityListParsing;
import com.android.util.LocationUtil;
import com.android.util.MySectionIndexer;
import com.android.view.BladeView;
import com.android.view.PinnedHeaderListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(R.layout.hotcitys)
public class HotCitysAty extends BaseActivity {
	@ViewInject(parentId = R.id.hotcity_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.location_tv)
	private TextView mtv_locationCity;
	@ViewInject(R.id.location_btn)
	private Button mbtn_location;
	private PinnedHeaderListView listView;
	private NetworkRequest request = new NetworkRequest(this);
	protected static final int QUERY_CITY_FINISH = 12;
	private int[] counts;
	private List<CityListModel> list;
	private MySectionIndexer mIndexer;
	private CityListAdapter adapter;
	/**
	 * Section titles in list order. Index 0 holds the fixed entries, and each letter sits at the
	 * same index it has in ALL_CHARACTER, so one indexOf serves both arrays.
	 */
	private String[] sections = { "热门城市", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	/**
	 * A character's position in this string is its section index: "#" is 0, "A" is 1, "C" is 3.
	 * Keys are looked up here both to count rows and to turn a letter-bar tap into a section.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";// 按字母排序，“#”表示其他
	private List<CityListModel> newslist;
	private String locationCity;
	private LocationUtil locationUtil;
	private String token;
	private BladeView mBladeView;

	private void initview() {
		mtv_title.setText("城市");
		listView = (PinnedHeaderListView) findViewById(R.id.listView);
		mBladeView = (BladeView) findViewById(R.id.mLetterListView);
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		list = new ArrayList<CityListModel>();

		initview();
		locationUtil = new LocationUtil(HotCitysAty.this,
				new BDLocationListener() {
					@Override
					public void onReceivePoi(BDLocation location) {
					}

					@Override
					public void onReceiveLocation(BDLocation location) {
						// Only the first fix is used: the client stops right away, and the stored
						// city is what locationClick returns.
						String city = locationUtil.getCityInfo(location);
						locationCity = city;
						mtv_locationCity.setText("当前城市:" + city);
						locationUtil.stopLocation();
					}
				});
		locationUtil.startLocation();
		request.getHotCitys(APIKey.OBTAINHOTCITYS);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller's own intent goes back with the chosen city. Once the handler has
				// run, position indexes list, which is then the merged list.
				Intent intent = getIntent();
				intent.putExtra("cityName", list.get(position).getCity());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mBladeView.setOnItemClickListener(new BladeView.OnItemClickListener() {

			@Override
			public void onItemClick(String s) {
				if (s != null) {
					try {
						// A tapped letter becomes a section by its place in ALL_CHARACTER, e.g.
						// "C" gives 3. getPositionForSection turns that into the section's first
						// row, and -1 leaves the scroll where it is.
						int section = ALL_CHARACTER.indexOf(s);
						int position = mIndexer.getPositionForSection(section);
						if (position != -1) {
							listView.setSelection(position);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before the first fix stops the location client here.
		locationUtil.stopLocation();
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.OBTAINHOTCITYS:
			Gson gson = new Gson();
			Log.e("cjmain", "热门城市列表返回=" + strMsg);
			CityListParsing parsing = gson.fromJson(strMsg,
					CityListParsing.class);
			// Only code 0 replaces the list and rebuilds the sections; any other code leaves the
			// screen as it was.
			if (parsing.getCode() == 0) {
				list = parsing.getData();
				requestData();
			}
			break;
		}
	}

	/**
	 * Builds the list on a new thread and reports back by message, so only the handler touches the
	 * views.
	 */
	private void requestData() {
		Runnable task = new Runnable() {
			public void run() {
				Log.e("anshuai", "list====" + list);
				newslist = new ArrayList<CityListModel>();
				List<CityListModel> all = list;
				List<CityListModel> hot = new ArrayList<CityListModel>();
				// All seven fixed entries share the first section title as their key, so getView
				// groups them under one header and counts[0] becomes 7.
				CityListModel model = new CityListModel();
				model.setCity("北京");
				model.setKey("热门城市");
				hot.add(model);
				CityListModel model1 = new CityListModel();
				model1.setCity("上海");
				model1.setKey("热门城市");
				hot.add(model1);
				CityListModel model2 = new CityListModel();
				model2.setCity("天津");
				model2.setKey("热门城市");
				hot.add(model2);
				CityListModel model3 = new CityListModel();
				model3.setCity("成都");
				model3.setKey("热门城市");
				hot.add(model3);
				CityListModel model4 = new CityListModel();
				model4.setCity("深圳");
				model4.setKey("热门城市");
				hot.add(model4);
				CityListModel model5 = new CityListModel();
				model5.setCity("重庆");
				model5.setKey("热门城市");
				hot.add(model5);
				CityListModel model6 = new CityListModel();
				model6.setCity("武汉");
				model6.setKey("热门城市");
				hot.add(model6);
				if (all != null) {
					// Sorting by key puts rows of one letter together, in the same order as
					// sections. Because all is list, newslist below receives this sorted order.
					Collections.sort(all, new MyComparator());
					// 加上热门城市

					newslist.addAll(hot);
					newslist.addAll(list);

					// One counter per section. counts[0] takes the fixed entries, and a city keyed
					// "B" adds one to counts[2], since "B" is at index 2 of ALL_CHARACTER. A city
					// keyed "#" also lands in counts[0].
					counts = new int[sections.length];
					counts[0] = hot.size();
					for (CityListModel city : all) {
						String firstCharacter = city.getKey();
						int index = ALL_CHARACTER.indexOf(firstCharacter);
						counts[index]++;
					}

					Message msg = handler.obtainMessage();
					msg.what = QUERY_CITY_FINISH;
					handler.sendMessage(msg);
				}
			}
		};
		new Thread(task).start();
	}

	public class MyComparator implements Comparator<CityListModel> {
		@Override
		public int compare(CityListModel c1, CityListModel c2) {
			// Keys are compared as plain strings, so the order follows character codes, with "#"
			// before the letters.
			return c1.getKey().compareTo(c2.getKey());
		}
	}

	public class CityListAdapter extends BaseAdapter implements
			PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

		private Context context;
		private List<CityListModel> list;
		private MySectionIndexer mIndexer;
		private ViewHolder holder;
		/**
		 * Position remembered for getPinnedHeaderState; each call that passes its first check
		 * resets it to -1.
		 */
		private int mLocationPosition = -1;

		public CityListAdapter(Context context, List<CityListModel> list,
				MySectionIndexer indexer) {
			this.context = context;
			this.list = list;
			mIndexer = indexer;
		}

		public List<CityListModel> getList() {
			return list;
		}

		public void setList(List<CityListModel> list) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_city_list_item, null);

				holder.indexTv = (TextView) convertView
						.findViewById(R.id.group_title);
				holder.itemTv = (TextView) convertView.findViewById(R.id.itemTv);
				// 设置绑定
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.itemTv.setText(list.get(position).getCity());
			String currentStr = list.get(position).getKey();

			Log.e("anshuai", "currentStr=====" + currentStr);
			String previousStr;
			// Row 0 is compared with a single space, so it shows its header unless its own key is
			// a space. Later rows show a header only where the key changes, e.g. the first "A"
			// city after the fixed entries.
			if ((position - 1) >= 0) {
				previousStr = list.get(position - 1).getKey();
			} else {
				previousStr = " ";
			}
			// 与上一项分组不同时显示分组标题
			if (!previousStr.equals(currentStr)) {
				holder.indexTv.setVisibility(View.VISIBLE);
				holder.indexTv.setText(currentStr);

			} else {
				holder.indexTv.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView indexTv;
			private TextView itemTv;
		}

		@Override
		public int getPinnedHeaderState(int position) {
			// Returns 0 for negative positions. For other positions it returns 2 when the row is
			// the last of its section, i.e. one before the next section's first row, and 1
			// otherwise. Example: if the next section starts at row 7, row 6 returns 2.
			if (position < 0 || mLocationPosition == position
					&& mLocationPosition != -1) {
				return 0;
			}
			mLocationPosition = -1;
			int realPosition = position;
			int section = mIndexer.getSectionForPosition(realPosition);
			int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				return 2;
			}
			return 1;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// The header shows the section name for the row, e.g. "A" for any row in the A
			// section.
			int section = mIndexer.getSectionForPosition(position);
			String title = (String) mIndexer.getSections()[section];
			((TextView) header.findViewById(R.id.group_title)).setText(title);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Each scroll passes the first visible row to the list so it can refresh the pinned
			// header.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view)
						.configureHeaderView(firstVisibleItem);
			}
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_CITY_FINISH:
				// Only the first finished load creates the indexer and adapter; later messages
				// just refresh the adapter, which keeps its existing list and indexer.
				if (adapter == null) {
					mIndexer = new MySectionIndexer(sections, counts);
					adapter = new CityListAdapter(getApplicationContext(),
							list, mIndexer);
					listView.setAdapter(adapter);

					// The adapter is built on list and then switched to newslist. Clearing list
					// empties only the raw reply, since addAll copied its references into
					// newslist. From here on, list, the adapter and the item click handler all
					// share newslist.
					list.clear();
					list = newslist;
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					listView.setOnScrollListener(adapter);
					listView.setPinnedHeaderView(LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.list_group_item_city, listView, false));
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				break;
			}
		}
	};

	@OnClick(R.id.location_btn)
	private void locationClick(View v) {
		// locationCity stays null until the first fix, so a tap before then shows a toast and
		// keeps the screen open.
		if (!TextUtils.isEmpty(locationCity)) {
			Intent intent = getIntent();
			intent.putExtra("cityName", locationCity);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showShortToast("定位失败");
		}

	}
}
