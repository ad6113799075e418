/*
 * Venue picker. On start it requests one location fix, then asks the server for venues near that
 * point; each edit of the search box asks again with the typed text as the keyword. Each reply
 * replaces the adapter's list. Tapping a row or its add button returns that venue to the caller as
 * the "backdata" extra with RESULT_OK. A venue is not returned if one with the same name is
 * already in the "list" the caller passed along with "addflag".
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.modle.SpecialSkillModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.SpecialSkillPasing;
import com.android.util.LocationUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索添加场馆页面
 */
@ContentView(R.layout.searchvenues)
public class SearchVenuesAty extends BaseActivity {
	@ViewInject(R.id.search_venue_edt)
	private EditText medt_search;//我的所在场馆输入框
	@ViewInject(R.id.findplace_listview)
	private ListView mlistView;//listview
	@ViewInject(value = R.id.topbar_title, parentId = R.id.seachplace_topbar)
	private TextView mtv_title;
	private NetworkRequest request=new NetworkRequest(this);
	private Gson gson=new Gson();
	private LocationUtil locationUtil;
	/**
	 * The starting intent is reused as the result intent, so the extras it came with go back to
	 * the caller together with "backdata".
	 */
	private Intent mIntent;//接收数据的Intent;
	/**
	 * Server results; the field is reassigned on each reply and handed to the adapter, which keeps
	 * its own reference.
	 */
	private List<SpecialSkillModle> data=new ArrayList<SpecialSkillModle>();
	/**
	 * Venues the caller already has. It stays an empty list unless the "addflag" extra equals
	 * "addflag"; while it is empty, any tapped venue is returned with no duplicate check.
	 */
	private List<SpecialSkillModle>receiveData=new ArrayList<SpecialSkillModle>();
	private MyAdapter adapter;
	/**
	 * Result of the name comparison; it is set again on every pass of the loop, so its final value
	 * reflects the current tap only.
	 */
	private boolean isSame=false;//判断是否有相同数据
	/**
	 * The two parts of the location string, before and after its comma. Both are null until the
	 * first fix arrives, so searches typed before then send nulls.
	 */
	private String jingDu,weiDu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("查找场馆");
		mIntent=getIntent();
		String stringExtra=mIntent.getStringExtra("addflag");
		if(!TextUtils.isEmpty(stringExtra)&&stringExtra.equals("addflag")){
			receiveData=(List<SpecialSkillModle>) mIntent.getSerializableExtra("list");
			Log.e("ronaldo", "receiveData.size"+receiveData.size());
		}
		locationUtil=new LocationUtil(this, new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation location) {
				
			}
			@Override
			public void onReceiveLocation(BDLocation location) {
				String lngLat = locationUtil
						.getLaAndLo(location);
				// getLaAndLo returns two values joined by a comma. For "12.5,34.5", jingDu gets
				// "12.5" and weiDu gets "34.5"; the request passes weiDu first.
				jingDu=lngLat.substring(0,
						lngLat.indexOf(","));
				weiDu=lngLat.substring(
						lngLat.indexOf(",") + 1,
						lngLat.length());
				request.obtainVenuesList(APIKey.OBTAINVENUELIST, weiDu, jingDu, null, null, null);
				// One fix is enough, so location updates stop after the first request is sent.
				locationUtil.stopLocation();
			}
		});
		// The fix arrives later through the listener, so the list stays empty until that first
		// request's reply comes back.
		locationUtil.startLocation();
		adapter=new MyAdapter(data);
		mlistView.setAdapter(adapter);
		//editText 搜索监听
		medt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// This fires on every text change, so each keystroke sends a new request, and each
				// reply replaces the list as it arrives.
				request.obtainVenuesList(APIKey.OBTAINVENUELIST, weiDu, jingDu, null, null, s.toString());
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before the first fix stops the location client here.
		locationUtil.stopLocation();
	}
	public void back(View v){
		finish();
	}
	@Override
	public void apiOnFailure(int what, String strMsg) {
		super.apiOnFailure(what, strMsg);
	}
	@Override
    public void apiOnSuccess(int what, String strMsg) {
	 	super.apiOnSuccess(what, strMsg);
	 	switch (what) {
			case APIKey.OBTAINVENUELIST://收到场馆列表
				Log.e("messi", "场馆列表="+strMsg);
				try {
					SpecialSkillPasing pasing=gson.fromJson(strMsg, SpecialSkillPasing.class);
					// A non-zero code or a parse failure leaves the current list on screen.
					if(pasing.getCode()==0){
						data=pasing.getData();
						// The adapter must be given the new list, because it still holds the old
						// reference and reassigning the field alone would not change what it
						// shows.
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	static class ViewHolder{
		TextView mtv_name,mtv_address;
		ImageButton ming_add;
	}
	/**
	 * The adapter reads from its own list reference, which setData replaces; getItemId is simply
	 * the position.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<SpecialSkillModle> data;
		public MyAdapter(List<SpecialSkillModle> data){
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		public void setData(List<SpecialSkillModle> data){
			this.data=data;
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
			// Row views are recycled; a ViewHolder stored in the view's tag avoids repeating the
			// findViewById lookups.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(SearchVenuesAty.this, R.layout.placesite_item, null);
				holder.ming_add=(ImageButton) convertView.findViewById(R.id.venue_addpic);
				holder.mtv_address=(TextView) convertView.findViewById(R.id.venue_addresss);
				holder.mtv_name=(TextView) convertView.findViewById(R.id.venue_name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.ming_add.setVisibility(View.VISIBLE);
			Log.e("messi", "name="+data.get(position).getName());
			holder.mtv_address.setText(data.get(position).getAddress());
			holder.mtv_name.setText(data.get(position).getName());
			// Listeners are set again on every bind because a recycled view still carries the
			// listeners from its previous position.
			holder.ming_add.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(receiveData.size()!=0){
						for (int i = 0; i < receiveData.size(); i++) {
							Log.e("messi", "i="+i);
							Log.e("messi", "receiveData.get(i).getName()="+receiveData.get(i).getName());
							Log.e("messi", "data.get(position).getName()="+data.get(position).getName());
							// Duplicates are detected by name alone, using equals, so only an
							// exact, case-sensitive match blocks the return.
							if(data.get(position).getName().equals(receiveData.get(i).getName())){
								Log.e("messi", "相同的i="+i);
								isSame=true;
								showShortToast("你已选择了相同的场馆");
								break;
							}else{
								isSame=false;
							}
						}
						if(!isSame){
							mIntent.putExtra("backdata", (Serializable) data.get(position));
							setResult(RESULT_OK, mIntent);
							finish();
						}
					}else{
						mIntent.putExtra("backdata", (Serializable) data.get(position));
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
			});
			// Tapping anywhere on the row runs the same duplicate check and return as the add
			// button.
			convertView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(receiveData.size()!=0){
						for (int i = 0; i < receiveData.size(); i++) {
							Log.e("messi", "i="+i);
							Log.e("messi", "receiveData.get(i).getName()="+receiveData.get(i).getName());
							Log.e("messi", "data.get(position).getName()="+data.get(position).getName());
							if(data.get(position).getName().equals(receiveData.get(i).getName())){
								Log.e("messi", "相同的i="+i);
								isSame=true;
								showShortToast("你已选择了相同的场馆");
								break;
							}else{
								isSame=false;
							}
						}
						if(!isSame){
							mIntent.putExtra("backdata", (Serializable) data.get(position));
							setResult(RESULT_OK, mIntent);
							finish();
						}
					}else{
						mIntent.putExtra("backdata", (Serializable) data.get(position));
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
			});
			return convertView;
		}
		
	}
}
