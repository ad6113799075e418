/*
 * Shows the account balance and a paged income list. The first request is sent from onCreate.
 * Pull-to-refresh and scrolling to the bottom send the same request again. Replies come back
 * through apiOnSuccess, and replyMode tells it whether to replace the list or append a page, while
 * pager counts pages. The withdraw button hands the displayed balance to the withdraw screen.
 * MyAdapter renders the list that the reply handler gives it.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.modle.InComingAccountModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.InComingAccountPasing;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.view.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.accountnumin)
public class AccountNumInAty extends BaseActivity {

	@ViewInject(value = R.id.topbar_title, parentId = R.id.account_topbar)
	private TextView mtv_title;

	private Intent intent;

	@ViewInject(R.id.account_titvmoenynum)
	private TextView mtv_Balance;// 显示账户余额

	@ViewInject(R.id.account_tibtn)
	private RelativeLayout mlayout_submit;

	@ViewInject(R.id.account_listview)
	private LoadMoreListView mlistview; // 显示收入列表

	@ViewInject(R.id.account_nodata)
	private LinearLayout mlayout_nodata;

	@ViewInject(R.id.swipeRefreshLayout)
	private android.support.v4.widget.SwipeRefreshLayout mlayout_refresh;

	/**
	 * Built with this activity, whose apiOnSuccess/apiOnFailure receive replies by APIKey.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();

	private List<InComingAccountModle> data = new ArrayList<>();

	private MyAdapter adapter;

	private String token;

	/**
	 * 1 means the next reply replaces the list and balance (first load or refresh); 2 means it
	 * appends one more page.
	 */
	private int replyMode = 1;

	/**
	 * Last page requested; loadMore assumes 20 rows per page.
	 */
	private int pager = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("账户收入");

		// Null if no token is stored; it is passed as-is to every request.
		token = SettingUtils.getInstance(this).getValue("access_token", null);

		// The dialog stays up until the first 1029 reply in replace mode, or a failure, releases it.
		lockScreen(true);
		// A null page argument asks for the first page, matching replyMode 1 and pager 1.
		request.obtainAccountNum(APIKey.OBTAINACCOUNTNUM, token, null, null);
		adapter = new MyAdapter(data);
		mlistview.setAdapter(adapter);

		prepulltoRefresh();

		mlistview.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {

			@Override
			public void loadMore() {

				Log.e("messi", "data.size()=" + data.size() + "pager="
						+ pager);
				// Only a full set of pages means more may exist: with pager 1 and 20 rows it asks
				// for page 2; with 15 rows it stops.
				if (data.size() >= pager * 20) {
					replyMode = 2;
					pager += 1;
					request.obtainAccountNum(APIKey.OBTAINACCOUNTNUM, token, pager + "", null);
				} else {
					showShortToast("没有更多的数据了");
					mlistview.onLoadComplete();
				}
			}
		});

	}

	// 实现下拉刷新功能
	private void prepulltoRefresh() {
		mlayout_refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh goes back to replace mode at page 1, so the next reply rebuilds
						// the list.
						replyMode = 1;
						pager = 1;
						request.obtainAccountNum(APIKey.OBTAINACCOUNTNUM, token, null, null);
					}
				});
	}

	// 实现提现功能
	@OnClick(R.id.account_tibtn)
	private void tibtnClick(View v) {
		intent = new Intent(this, WithdrawCashAty.class);
		// The balance is sent as the text currently shown, not a number.
		intent.putExtra("balance", mtv_Balance.getText().toString());
		startActivity(intent);
	}

	public void back(View v) {
		finish();

	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		// Both the wait dialog and the refresh spinner are stopped, whichever request failed.
		releaseScreen();
		mlayout_refresh.setRefreshing(false);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.OBTAINACCOUNTNUM:
			Log.e("messi", "账户收入列表返回=" + strMsg);
			// Replace mode: the blocking dialog and the refresh spinner are both ended here.
			if (replyMode == 1) {
				try {
					releaseScreen();
					mlayout_refresh.setRefreshing(false);
					InComingAccountPasing pasing = gson.fromJson(strMsg,
							InComingAccountPasing.class);
					// A non-zero code leaves the balance and the list as they were.
					if (pasing.getCode() == 0) {
						String balance = pasing.getData().getBalance();
						mtv_Balance.setText(balance);
						// data now refers to the parsed list; passing it to the adapter makes
						// later appends go into the same list the adapter shows.
						data = pasing.getData().getIncomeList();

						if (data.size() > 0) {
							mlistview.setVisibility(View.VISIBLE);
							mlayout_nodata.setVisibility(View.GONE);
							adapter.setData(data);
							adapter.notifyDataSetChanged();
						}else{
							mlayout_nodata.setVisibility(View.VISIBLE);
							mlistview.setVisibility(View.GONE);
							
						}

					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Append mode: the load-more footer is reset before parsing, so it clears even if
				// parsing throws.
				mlistview.onLoadComplete();
				try {
					InComingAccountPasing pasing = gson.fromJson(strMsg,
							InComingAccountPasing.class);
					data.addAll(pasing.getData().getIncomeList());
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Keeps a reference to the list, not a copy; setData swaps which list getCount and getView
	 * read.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<InComingAccountModle> data;

		public MyAdapter(List<InComingAccountModle> data) {
			this.data = data;
		}

		public List<InComingAccountModle> getData() {
			return data;
		}

		public void setData(
				List<InComingAccountModle> data) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when none is recycled, and keeps its TextViews in a ViewHolder
			// tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AccountNumInAty.this,
						R.layout.accountnumin_item, null);
				holder.mtv_date = (TextView) convertView
						.findViewById(R.id.accitem_num);
				holder.mtv_havaNum = (TextView) convertView
						.findViewById(R.id.accitem_havenum);
				holder.mtv_name = (TextView) convertView
						.findViewById(R.id.accitem_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mtv_name.setText(data.get(position).getShowMessage());
			// getTime must hold a numeric string; it is parsed to a long and formatted by
			// TimeUtils, and a non-number throws here.
			holder.mtv_date.setText(TimeUtils.paserTimeTwtee(Long
					.parseLong(data.get(position).getTime())));
			holder.mtv_havaNum.setText(data.get(position).getMoney());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView mtv_date;
		TextView mtv_havaNum;
		TextView mtv_name;
	}
}
