/*
 * Shows the speciality list fetched from the server and returns the chosen id-to-name map to the
 * calling screen. onCreate builds the adapter over an empty list, starts the fetch, and reads the
 * "flag" and "infolist" extras. It fills checkMap with the skills picked earlier, so their boxes
 * start checked. apiOnSuccess swaps in the server list, and each row's checkbox adds or removes
 * its entry in checkMap, capped at three. With flag "101" the bottom bar is hidden, and checking a
 * box or tapping a row returns that one name with result code 1324 and closes at once.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.modle.SpecialSkillModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.SpecialSkillPasing;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.specialskill)
public class SpecialSkillAty extends BaseActivity {

	/**
	 * Holds the selection as id to name; the seeding in onCreate, every checkbox listener and
	 * submitClick all read and write this one map.
	 */
	private Map<String, String> checkMap = new HashMap<String, String>();// 技能选择的记录
	@ViewInject(R.id.sskill)
	private Button mbtn_submit;
	private Intent intent;
	@ViewInject(R.id.sskill_listview)
	private ListView mlistView;
	private MyAdapter adapter;
	private List<SpecialSkillModle> data = new ArrayList<SpecialSkillModle>();
	private Gson gson = new Gson();
	private NetworkRequest request = new NetworkRequest(this);
	private String flag;
	@ViewInject(R.id.bottom)
	private LinearLayout mlayout_bottom;
	private List<SpecialSkillModle> skillList;
	@ViewInject(parentId = R.id.place_topbar, value = R.id.topbar_title)
	private TextView mtv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("专 长");
		adapter = new MyAdapter(data);
		mlistView.setAdapter(adapter);
		// The reply comes back later through apiOnSuccess, so the flag and the earlier picks below
		// are set up before the rows are filled.
		request.obtainSpecialityList(APIKey.OBTAINSPECIALITYLIST);
		intent = getIntent();
		flag = intent.getStringExtra("flag");
		skillList = (List<SpecialSkillModle>) intent.getSerializableExtra("infolist");
		// Flag "101" means single-pick mode: the submit bar is hidden and a pick returns straight
		// away from the row handlers in getView.
		if (!TextUtils.isEmpty(flag) && flag.equals("101")) {
			mlayout_bottom.setVisibility(View.GONE);
		}

		// Seeding the map makes getView draw these skills as checked. Because the keys are ids, a
		// skill listed twice in infolist counts once.
		if (skillList != null && skillList.size() > 0) {
			for (SpecialSkillModle modle : skillList) {
				Log.e("skill", "专长页面modle.getId()=" + modle.getId());
				Log.e("skill", "专长页面modle.getName()=" + modle.getName());
				checkMap.put(modle.getId(), modle.getName());
			}
			adapter.setVerlist(skillList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选择成功按钮
	 *
	 * @param v
	 */
	@OnClick(R.id.sskill)
	private void submitClick(View v) {
		// The listener stops picks at three, but a seeded map can hold more; with four or more
		// entries this click does nothing.
		if (checkMap.size() <= 3) {
			intent.putExtra("specialityList", (Serializable) checkMap);
			setResult(RESULT_OK, intent);
			finish();
			// finish() only schedules the close, so these steps still run after it.
			if (skillList != null) {
				for (Map.Entry<String, String> entry : checkMap.entrySet()) {
					SpecialSkillModle modle = new SpecialSkillModle();
					modle.setId(entry.getKey());
					skillList.add(modle);
				}
			}

		}
	}

	/**
	 * 返回按钮
	 *
	 * @param v
	 */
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
		case APIKey.OBTAINSPECIALITYLIST:
			Log.e("bell", "专长列表=" + strMsg);
			try {
				SpecialSkillPasing json = gson.fromJson(strMsg, SpecialSkillPasing.class);
				// Only code 0 replaces the list; any other code leaves the rows as they were.
				if (json.getCode() == 0) {
					data = json.getData();
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Draws rows from data and takes each row's checked state from the activity's checkMap, not
	 * from the row model.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<SpecialSkillModle> data;
		private List<SpecialSkillModle> verlist;

		public List<SpecialSkillModle> getVerlist() {
			return verlist;
		}

		public void setVerlist(List<SpecialSkillModle> verlist) {
			this.verlist = verlist;
		}

		public MyAdapter(List<SpecialSkillModle> data) {
			this.data = data;
		}

		public List<SpecialSkillModle> getData() {
			return data;
		}

		public void setData(List<SpecialSkillModle> data) {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SpecialSkillAty.this, R.layout.specialskill_item, null);
				holder.mtv = (TextView) convertView.findViewById(R.id.ssitem_tv);
				holder.mBox = (CheckBox) convertView.findViewById(R.id.ssitem_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mtv.setText(data.get(position).getName());
			// A recycled box still holds the listener of the row it showed before: drop it, then
			// show this row's pick (checkMap starts with the skills chosen earlier).
			holder.mBox.setOnCheckedChangeListener(null);
			holder.mBox.setChecked(checkMap.containsKey(data.get(position).getId()));
			holder.mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Unchecking the box here fires this listener again with false, and
						// removing an id that is not in the map changes nothing. Example: with ids
						// 1, 2 and 3 picked, checking id 4 shows the toast and leaves the map at
						// three.
						if (checkMap.size() >= 3) {
							showShortToast("最多选3张专长");
							buttonView.setChecked(false);
						} else {
							checkMap.put(data.get(position).getId(), data.get(position).getName());
							// In single-pick mode the first box checked returns that name with
							// code 1324.
							if (!TextUtils.isEmpty(flag) && flag.equals("101")) {// 101时点击其中一行就把专长传回去
								intent.putExtra("tv", data.get(position).getName());
								setResult(1324, intent);
								finish();
							}
						}
					} else {
						try {
							checkMap.remove(data.get(position).getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// In single-pick mode a tap anywhere on the row returns its name the same way, without
			// touching checkMap.
			if (!TextUtils.isEmpty(flag) && flag.equals("101")) {
				Log.e("messi", "data.get(position).getName()");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("messi", "data.get(position).getName()=" + data.get(position).getName());
						intent.putExtra("tv", data.get(position).getName());
						setResult(1324, intent);
						finish();
					}
				});
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView mtv;
		CheckBox mBox;
	}
}
