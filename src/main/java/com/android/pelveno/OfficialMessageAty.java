/*
 * Shows the official messages in a pull-to-refresh list that loads further pages when scrolled to
 * its end. The first load and each refresh ask for page one and replace the shown list. A
 * load-more asks for the next page and appends it. All of them use the same request key, so the
 * flag field tells the shared success handler whether to replace or append. The pager field counts
 * the pages already requested.
 */
package com.android.pelveno;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.modle.OfficialMessageModle;
import com.android.network.NetworkRequest;
import com.android.pasing.OfficialMessagePasing;
import com.android.util.SettingUtils;
import com.android.view.LoadMoreListView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/***
 * @描述:官方消息列表
 ***/
@ContentView(R.layout.officialmessage)
public class OfficialMessageAty extends BaseActivity {
	
	@ViewInject(R.id.officialmeg_lv)
	private LoadMoreListView mlistview;
	
	@ViewInject(value = R.id.swipeRefreshLayout)
	private SwipeRefreshLayout mlayout_refresh;
	
	@ViewInject(value = R.id.topbar_title, parentId = R.id.offical_topbar)
	private TextView mtv_title;
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();
	private String token;
	private List<OfficialMessageModle> data = new ArrayList<OfficialMessageModle>();
	/**
	 * 1 means the next reply replaces the list and 2 means it is appended; after a load-more it
	 * stays 2 until a refresh sets it back to 1.
	 */
	private int flag = 1;
	/**
	 * Resetting this to 1 on refresh makes the next load-more count from page one again.
	 */
	private int pager = 1;
	private OfficialMessageAdp adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("系统消息");
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		// The screen stays locked until the first reply or a failure releases it.
		lockScreen(true);
		request.getNoticeList(1268, token,null,null);
		// The adapter starts on the same empty list object that later replies replace or extend.
		adapter = new OfficialMessageAdp(this, data);
		mlistview.setAdapter(adapter);
		prepulltoRefresh();
		
		mlistview.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {
			@Override
			public void loadMore() {
				Log.e("dev_a", "data.size()="+data.size()+"pager="+pager);
				// a full page of 20 means there may be more to load
				if(data.size() >= pager*20){
					flag = 2;
					pager++;
					request.getNoticeList(1268, token,pager+"",null);
				}else{
					showShortToast("没有更多的数据了");
					mlistview.onLoadComplete();
				} 
			}
		});
		
		
	}
	
	private void prepulltoRefresh(){
		mlayout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				flag = 1;
				pager = 1;
				request.getNoticeList(1268, token,null,null);
			}
		});
	}
	
	
	public void back(View v){
		finish();
	}
	
	
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		releaseScreen();
		mlayout_refresh.setRefreshing(false);
	}
	
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case 1268:
			Log.e("dev_a", "系统消息收到="+strMsg);
			// Of the replies, only this path releases the screen lock and stops the refresh
			// spinner; a failed request does both in apiOnFailure.
			if(flag == 1){
				releaseScreen();
				mlayout_refresh.setRefreshing(false);
				OfficialMessagePasing json = gson.fromJson(strMsg, OfficialMessagePasing.class);
				if(json.getCode()==0){
					// The activity's list and the adapter now share this reply's list, so a later
					// append through data also reaches the adapter.
					data = json.getData();
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
			}else{
				mlistview.onLoadComplete();
				OfficialMessagePasing json = gson.fromJson(strMsg, OfficialMessagePasing.class);
				if(json.getCode()==0){
					data.addAll(json.getData());
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
	

}
