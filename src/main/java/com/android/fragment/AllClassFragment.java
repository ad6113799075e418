/*
 * Shows the class list in a pull-to-refresh, load-more list and applies the server's replies to
 * it. Every load goes through NetworkRequest.obtainAllClassList, and the reply arrives in
 * apiOnSuccess or apiOnFailure. flag tells those handlers what to do: 1 replaces the list (first
 * load, pull-to-refresh, return from publishing) and 2 appends a further page. pager counts pages
 * requested and is rolled back when a page request fails or is refused. The publish button opens
 * PushClassAty only for an approved account, and a successful publish reloads the list and plays a
 * sliding banner.
 */
package com.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelveno.AllClassDetailsAty;
import com.android.pelveno.CoachInfoExamAty;
import com.android.pelveno.PushClassAty;
import com.android.pelveno.R;
import com.android.modle.AllClassContentModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.ClassListPasing;
import com.android.util.SettingUtils;
import com.android.view.CustomDialog;
import com.android.view.LoadMoreListView;
import com.pelveno.application.PelveNoApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class AllClassFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.allclass_listview)
	private LoadMoreListView mlistView;
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout mlayout_refresh;
	@ViewInject(R.id.allclass_nocontenttv)
	private TextView mtv_nocontent;
	@ViewInject(R.id.allclass_pushsuccess)
	private RelativeLayout mlayout_pushok;
	@ViewInject(R.id.push_class)
	private TextView mtv_push;
	/**
	 * Replaced on a flag-1 success and appended to on a flag-2 success; both success paths
	 * re-point the adapter at it, so the two share one list.
	 */
	private List<AllClassContentModle> data = new ArrayList<AllClassContentModle>();
	private AllClassAdapter adapter;
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();
	private PelveNoApplication myApp;
	private String token;
	/**
	 * 1 replaces the list, 2 appends a page; set before each request so its reply is handled
	 * accordingly.
	 */
	private int flag = 1;// 标记刷新
	/**
	 * Number of the last page requested; loadMore assumes full pages hold 20 rows.
	 */
	private int pager = 1;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.e("bell", "onCreateView");
		View view = inflater.inflate(R.layout.allclass, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("bell", "onActivityCreated");
		token = SettingUtils.getInstance(getActivity()).getValue("access_token",
				null);
		myApp = (PelveNoApplication) getActivity().getApplicationContext();
		// The first load sends no page number, matching the initial pager = 1 and flag = 1.
		request.obtainAllClassList(APIKey.OBTAINALLCLASSLIST, null, null, token);
		adapter = new AllClassAdapter(data, getActivity());
		mlistView.setAdapter(adapter);
		mlistView.setOnItemClickListener(this);
		// Shows the empty hint while no rows are held; a successful load with rows hides it again.
		if (adapter.isEmpty()) {
			mtv_nocontent.setVisibility(View.VISIBLE);
		}
		prepulltoRefresh();
		/**
		 * 加载更多数据
		 */
		mlistView.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {
			@Override
			public void loadMore() {
				Log.e("messi","data.size()="+data.size()+"pager="+pager);
				// Another page is requested only while every loaded page was full. With pager 1,
				// 20 rows request page 2, while 15 rows end with the no-more toast. pager is
				// raised before the request and lowered again on failure or a non-zero code.
				if(data.size()>=pager*20){
					flag = 2;
					pager++;
					request.obtainAllClassList(APIKey.OBTAINALLCLASSLIST, pager+"", null, token);
				}else{
					showShortToast("没有更多的数据了");
					mlistView.onLoadComplete();
				}
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	private void prepulltoRefresh() {
		mlayout_refresh.setColorScheme(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 刷新操作
		mlayout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting both before the request makes the reply replace the list starting from
				// page 1.
				flag=1;
				pager = 1;
				request.obtainAllClassList(APIKey.OBTAINALLCLASSLIST, null, null, token);
			}
		});

	}
	@OnClick(value = { R.id.push_class })
	private void pushClass(View view) {
		// 判断当前账户是否审核通过
		if (myApp.getVertifyStatus().equals("已通过")) {
			Intent intent = new Intent(getActivity(), PushClassAty.class);
			// Request code 1024 is matched in onActivityResult to reload after publishing.
			startActivityForResult(intent, 1024);
		} else {
			CustomDialog dialog = new CustomDialog(getActivity(),
					R.style.mystyle, R.layout.customikowndialog, "团课开启提醒",
					"你的账户还未通过官方认证，无法发布课程，请耐心等待。");
			dialog.setCanceledOnTouchOutside(false);
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a publish that returned RESULT_OK reloads from page 1 and plays the banner.
		if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
			Log.e("bell", "onActivityResult成功");
			flag = 1;
			pager = 1;
			request.obtainAllClassList(APIKey.OBTAINALLCLASSLIST, null, null, token);
			setAnimationCj();
		}
	}
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		showShortToast("亲，网路开了个小差，请重试！");
		// The spinner stops; a failed load-more ends its footer and gives its page back.
		mlayout_refresh.setRefreshing(false);
		if (flag == 2) {
			pager--;
			mlistView.onLoadComplete();
		}
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.OBTAINALLCLASSLIST:
			Log.e("bell", "获取团课列表=" + strMsg);
			// A replace reply stops the refresh spinner before parsing; parse errors are printed
			// and the old rows stay.
			if(flag == 1){
				try {
					mlayout_refresh.setRefreshing(false);
					ClassListPasing parse = gson.fromJson(strMsg,
							ClassListPasing.class);
					if (parse.getCode() == 0) {
						mlistView.setVisibility(View.VISIBLE);
						// The field is reassigned rather than copied into, so later appends go to
						// this new list.
						data = parse.getData();
						if(data.size()>0){
							mtv_nocontent.setVisibility(View.GONE);	
						}else{
							mtv_nocontent.setVisibility(View.VISIBLE);
						}	
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					} else if (parse.getCode() == 115) {
						// 跳转到资质审核页面
						showShortToast("请完善教练审核资质");
						// Code 115 sends the user to CoachInfoExamAty and finishes the hosting
						// activity.
						Intent intent = new Intent(getActivity(),CoachInfoExamAty.class);
						startActivity(intent);
						getActivity().finish();
					} else {
						// Any other code leaves the rows unchanged and shows the empty hint.
						mtv_nocontent.setVisibility(View.VISIBLE);
					}
	
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// A page reply: code 0 appends its rows, and any other code gives the page number
				// back so the next scroll asks for it again.
				ClassListPasing parse = gson.fromJson(strMsg,
						ClassListPasing.class);
				if (parse.getCode() == 0) {
					mlistView.onLoadComplete();
					data.addAll(parse.getData());
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}else{
					pager--;
					mlistView.onLoadComplete();
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), AllClassDetailsAty.class);
		// Position indexes data directly, so it must match the row order the adapter shows.
		intent.putExtra("id", data.get(position).getId());
		startActivity(intent);
	}

	/**
	 * 发布成功提示动画
	 */
	private void setAnimationCj() {
		// The banner runs 4 s in all. It slides down from one height above over 1 s, rests until 3
		// s, then slides up over 1 s, and onAnimationEnd hides it.
		mlayout_pushok.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		translateAnimation.setDuration(1000);

		TranslateAnimation translateAnimation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		translateAnimation2.setDuration(1000);
		translateAnimation2.setStartOffset(3000);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(translateAnimation2);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mlayout_pushok.setVisibility(View.GONE);
			}
		});
		mlayout_pushok.startAnimation(animationSet);
	}

}
