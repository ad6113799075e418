/*
 * Shows today's private-session time slots as a fixed 12-cell grid and lets a verified user open
 * or close slots or view bookings. When the activity is created, on each resume and each time the
 * fragment is shown again, it requests the booking list for the range Utils.getAppointTime(0)
 * returns. The reply replaces the adapter's list and sets its verification flag. getView matches
 * each entry's start hour to a cell's hour label to mark the cell waiting, request or reserved. A
 * click reads that label text to choose an action: open and close go through a confirm dialog and
 * OnClickBtn to a request whose reply restyles the same TextView, while request and reserved open
 * a details screen with the entry's id.
 */
package com.android.personfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.pelveno.BookingDetailsAty;
import com.android.pelveno.BookingDetailsPerAty;
import com.android.pelveno.R;
import com.android.fragment.BaseFragment;
import com.android.modle.PrivateEducationDetailModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.PrivateEducationPasing;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.util.Utils;
import com.android.view.CustomDialog;
import com.android.view.MyGridView;
import com.android.view.RoundImageView;
import com.pelveno.application.PelveNoApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详解:今天的界面
 */
public class TodayFragment extends BaseFragment{
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null before that runs.
	 */
	@ViewInject(R.id.my_todaygridview)
	private MyGridView mGridView;
	/**
	 * Shared request for list loads; its replies come back to this fragment's apiOnSuccess.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	/**
	 * Read once in onCreateView from saved settings; null if no "access_token" is stored, and
	 * passed unchanged to every request.
	 */
	private String token;
	private PelveNoApplication myApp;
	private Intent intent;
	/**
	 * Cell label that the next open or close reply restyles; the per-request callback sets it just
	 * before delegating to apiOnSuccess.
	 */
	private TextView mtv_state;
	private Gson gson = new Gson();
	private MyAdapter adapter;
	/**
	 * Replaced wholesale by each successful list reply; the adapter holds its own reference, so
	 * setData must follow each replacement.
	 */
	private List<PrivateEducationDetailModle> data = new ArrayList<PrivateEducationDetailModle>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.todayfrag_view, container, false);
		ViewUtils.inject(this, view);
		token = SettingUtils.getInstance(getActivity()).getValue(
				"access_token", null);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; together with onActivityCreated, two list requests go out when the
		// fragment first appears.
		requestNet(0);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list reply reads myApp and adapter, and both are assigned after this call.
		requestNet(0);
		myApp = (PelveNoApplication) getActivity().getApplicationContext();
	    adapter = new MyAdapter(data);
		mGridView.setAdapter(adapter);
		// Runs only after the user confirms a dialog, with the cell's state label, "open" or
		// "close", and its time label.
		adapter.setOnclick(new OnClickBtn() {
			
			@Override
			public void click(int position, TextView mtv_state, String state,String time) {
				// Each open or close request gets its own callback, so its reply (1019/1020)
				// restyles the cell it was sent for, whatever order the replies come in.
				NetworkRequest request = new NetworkRequest(new CellCallBack() {
					public void apiOnSuccess(int key, String strMsg) {
						TodayFragment.this.mtv_state = mtv_state;
						TodayFragment.this.apiOnSuccess(key, strMsg);
					}
				});
				// The time label is split at its first '-': the text before it is the begin and
				// the text after it is the end. TimeUtils.getAppointTime(0, …) turns them into the
				// request's two bounds. A label with no '-' makes indexOf -1, and substring then
				// throws.
				int indexOf = time.indexOf("-");
				String begin = time.substring(0,indexOf);
				String end = time.substring(indexOf+1,time.length());
				// These log lines use offset 5, while the requests below use offset 0.
				Log.e("open","开启订单的开始时间="+TimeUtils.getAppointTime(5,begin,end)[0]);
				Log.e("open","开启订单的结束时间="+TimeUtils.getAppointTime(5,begin,end)[1]);
				// Any state other than "open" or "close" sends nothing.
				if(state.equals("open")){
					Log.e("bell","appointTime0="+TimeUtils.getAppointTime(0,begin,end)[0]);
					Log.e("bell","appointTime1="+TimeUtils.getAppointTime(0,begin,end)[1]);
					request.openEducation(APIKey.OPENPRIVATEEDUCATION, token, TimeUtils.getAppointTime(0,begin,end)[0], TimeUtils.getAppointTime(0,begin,end)[1]);
				}else if(state.equals("close")){
					request.closeEducation (APIKey.CLOSEPRIVATEEDUCATION, token, TimeUtils.getAppointTime(0,begin,end)[0], TimeUtils.getAppointTime(0,begin,end)[1]);
				}
			}
		});
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible reloads; hiding sends nothing.
		if(!hidden) {
			//跳转回来的情况下
			requestNet(0);
		}
	}
	/**
	 * offset picks the range Utils.getAppointTime returns, and every caller here passes 0. The
	 * reply arrives at apiOnSuccess under GETEDUCATIONLIST.
	 */
	private void requestNet(int offset) {
		String[] appointTime = Utils.getAppointTime(offset);
		request.obtainEducationList(APIKey.GETEDUCATIONLIST, token, appointTime[0], appointTime[1]);
		}
	
	/**
	 * Failures get only the base class handling; no cell is restyled.
	 */
	@Override
		public void apiOnFailure(int key, String strMsg) {
			super.apiOnFailure(key, strMsg);
		}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		JSONObject jsonObject = null;
		switch (key) {
		case APIKey.GETEDUCATIONLIST://今天私教预约列表
			Log.e("bell","今天私教列表="+strMsg);
			try {
				// Called before parsing, so it runs even when the reply is malformed or has a
				// non-zero code.
				releaseScreen();
				PrivateEducationPasing json = gson.fromJson(strMsg, PrivateEducationPasing.class);
				// On a non-zero code the grid keeps its previous list and flag.
				if (json.getCode() == 0) {
					// The flag is stored as the string "true" or "false"; until the first good
					// reply it stays null, and the click handler then ignores clicks.
					if(myApp.getVertifyStatus().equals("已通过")){
						adapter.setVertifyStatus("true");
					}else{
						adapter.setVertifyStatus("false");
					}
					data = json.getData().getList();
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.OPENPRIVATEEDUCATION://今天开启订单
			Log.e("bell","今天开启预约="+strMsg);
			try {
				jsonObject = new JSONObject(strMsg);
				// code is read with getString, so a numeric 0 also compares as "0". On success the
				// cell takes the waiting text, which the click handler later treats as the close
				// trigger.
				if(jsonObject.getString("code").equals("0")){
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
					mtv_state.setText(getResources().getText(R.string.wating));
					mtv_state.setTextColor(getResources().getColor(R.color.date_color));
				}else{
					// The server's "extra" text is shown and the cell keeps its look.
					showLongToast(jsonObject.getString("extra"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.CLOSEPRIVATEEDUCATION://今天关闭预约
			Log.e("bell","今天关闭预约="+strMsg);
			try {
				jsonObject = new JSONObject(strMsg);
				if(jsonObject.getString("code").equals("0")){
					// On success the label returns to "开启", the text the click handler treats as
					// the open trigger.
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_1);
					mtv_state.setText("开启");
					mtv_state.setTextColor(getResources().getColor(R.color.redtv_color));
				}else{
					showLongToast(jsonObject.getString("extra"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Backs the grid with a fixed set of cells, one per time slot; the booking list only decides
	 * how matching cells look and what a click on them does.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<PrivateEducationDetailModle> data;
		private OnClickBtn onclick;
		/**
		 * Null until the first successful list reply sets it.
		 */
		private String vertifyStatus;
		public String getVertifyStatus() {
			return vertifyStatus;
		}
		public void setVertifyStatus(String vertifyStatus) {
			this.vertifyStatus = vertifyStatus;
		}
		public List<PrivateEducationDetailModle> getData() {
			return data;
		}
		public void setData(List<PrivateEducationDetailModle> data) {
			this.data = data;
		}
		
		public OnClickBtn getOnclick() {
			return onclick;
		}
		public void setOnclick(OnClickBtn onclick) {
			this.onclick = onclick;
		}
		public MyAdapter(List<PrivateEducationDetailModle> data) {
			this.data = data;
		}
		public int getCount() {
			//现在这个界面都是12个额
			return 12;
		}
		public Object getItem(int position) {
			return data.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Binds one slot: it labels the time, resets the overlay, then lets every matching booking
		 * entry restyle the cell and attaches a click handler that acts on the resulting label.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.person_item, null);
				holder.mtv_time = (TextView) convertView.findViewById(R.id.wait_datingtime);
				holder.mtv_state = (TextView) convertView.findViewById(R.id.wait_dating);
				holder.mtv_neworder = (TextView) convertView.findViewById(R.id.wait_newordertv);
				holder.mlayout = (FrameLayout) convertView.findViewById(R.id.wait_neworderlayout);
				holder.ming_headpic = (RoundImageView) convertView.findViewById(R.id.wait_neworderpic);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Utils.timePading fills the cell's time label from its position; the text before the
			// first ':' in that label is the hour that entries are matched against.
			Utils.timePading(holder.mtv_time, position, holder.mtv_state);
			// A recycled cell drops the overlay and badge of the slot it showed before.
			holder.mlayout.setVisibility(View.GONE);
			holder.mtv_neworder.setVisibility(View.VISIBLE);
			
			String time_string = holder.mtv_time.getText().toString();
			int indexOf = time_string.indexOf(":");
			Log.e("ronaldo","data.size"+data.size());
			Log.e("ronaldo","正常情况下应该执行的代码"+position);
			if(data.size()>0){
				// Each entry whose start hour matches this cell restyles it, so with several
				// matches the last entry in the list wins. startTime must be a numeric string,
				// because Long.parseLong throws otherwise and the exception leaves getView.
				for(PrivateEducationDetailModle modle:data){
					//注：先把HH的时间拿出来和这个位置的小时进行比较
					String startTime = modle.getStartTime();
					String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
					// Leading-zero case: for a label starting "9:" and a start hour of "09",
					// "0"+"9" gives "09" and matches. For "14:" and "14", the else branch compares
					// the hour text unchanged.
					if(hhtime.substring(0, 1).equals("0") && !time_string.substring(0, 1).equals("1")){
							Log.e("ronaldo","hhtime"+hhtime);
							Log.e("ronaldo","time_string0"+time_string.substring(0, indexOf));
							if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("open")){
								holder.mtv_state.setVisibility(View.VISIBLE);
								holder.mlayout.setVisibility(View.GONE);
								holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
								holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
								holder.mtv_state.setText(R.string.wating); 
							}else if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("request")){
								holder.mlayout.setVisibility(View.VISIBLE);
								holder.mtv_state.setVisibility(View.GONE);
								holder.ming_headpic.setImageUrl(modle.getPhoto());
								// The hidden label keeps "request" as a marker, which the click
								// handler reads to open the request details.
								holder.mtv_state.setText("request");
							}else if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("reserved")){
								holder.mlayout.setVisibility(View.VISIBLE);
								holder.mtv_state.setVisibility(View.GONE);
								holder.ming_headpic.setImageUrl(modle.getPhoto());
								holder.mtv_state.setText("reserved");
								// A reserved slot also hides the new-order badge that a request
								// slot keeps.
								holder.mtv_neworder.setVisibility(View.GONE);
							}
					}else{
						// Matching without padding, for start hours that do not begin with 0 or
						// labels that begin with 1.
						if((time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("open")){
							holder.mtv_state.setVisibility(View.VISIBLE);
							holder.mlayout.setVisibility(View.GONE);
							holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
							holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
							holder.mtv_state.setText(R.string.wating); 
						}else if((time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("request")){
							holder.mlayout.setVisibility(View.VISIBLE);
							holder.mtv_state.setVisibility(View.GONE);
							holder.ming_headpic.setImageUrl(modle.getPhoto());
							holder.mtv_state.setText("request");
						}else if((time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("reserved")){
							holder.mlayout.setVisibility(View.VISIBLE);
							holder.mtv_state.setVisibility(View.GONE);
							holder.ming_headpic.setImageUrl(modle.getPhoto());
							holder.mtv_state.setText("reserved");
							holder.mtv_neworder.setVisibility(View.GONE);
						}
					}
				}
			}
			
			// A final copy for the listener, which reads the label at click time rather than at
			// bind time.
			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty or null flag means no list has loaded yet, and the click does
					// nothing.
					if(!TextUtils.isEmpty(getVertifyStatus())){
						if(getVertifyStatus().equals("true")){
							String state_string = holder1.mtv_state.getText().toString();
							Log.e("messi","holder.mtv_state.getText().toString()="+state_string);
							CustomDialog dialog;
							// The current label text selects the action, so any restyle from a
							// reply changes what the next click does.
							if(state_string.equals("开启")){
								dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customdialog,"接单开启提醒","确定要打开该时间接订单吗？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Without a registered OnClickBtn, confirming sends no
										// request.
										if(onclick!=null){
											onclick.click(position,holder1.mtv_state,"open",holder1.mtv_time.getText().toString());
										}
									}
								});
								if (dialog != null && !dialog.isShowing()) {
									dialog.show();
								}
							}else if(state_string.equals(getResources().getString(R.string.wating))){
								dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customdialog,"接单关闭提醒","确定要关闭该时间的接订单？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(onclick!=null){
											onclick.click(position,holder1.mtv_state,"close",holder1.mtv_time.getText().toString());
										}
									}
								});
								if (dialog != null && !dialog.isShowing()) {
									dialog.show();
								}
							}else if(state_string.equals("request")){
								// Scans the entries again with both hour matchings and starts
								// BookingDetailsPerAty with the id of each "request" entry for
								// this hour.
								String time_string = holder1.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								for(PrivateEducationDetailModle modle:data){
									//注：先把HH的时间拿出来和这个位置的小时进行比较
									String startTime = modle.getStartTime();
									String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
											if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("request")){
												//显示时间的一样情况下点击了该
												intent = new Intent(getActivity(),BookingDetailsPerAty.class);
												intent.putExtra("id",modle.getPrivateEducationId());
												startActivity(intent);
											}else if((time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("request")){
												//显示时间的一样情况下点击了该
												intent = new Intent(getActivity(),BookingDetailsPerAty.class);
												intent.putExtra("id",modle.getPrivateEducationId());
												startActivity(intent);
											}
								}
							}else if(state_string.equals("reserved")){
								// Same scan for "reserved" entries, but it opens
								// BookingDetailsAty.
								String time_string = holder1.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								for(PrivateEducationDetailModle modle:data){
									//注：先把HH的时间拿出来和这个位置的小时进行比较
									String startTime = modle.getStartTime();
									String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("reserved")){
										//显示时间的一样情况下点击了该
										intent = new Intent(getActivity(),BookingDetailsAty.class);
										intent.putExtra("id",modle.getPrivateEducationId());
										startActivity(intent);
									}else if((time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("reserved")){
										//显示时间的一样情况下点击了该
										intent = new Intent(getActivity(),BookingDetailsAty.class);
										intent.putExtra("id",modle.getPrivateEducationId());
										startActivity(intent);
									}
								}
							}
						}else{
							// Unverified account: only an information dialog appears, and it does
							// not close on a touch outside it.
							CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customikowndialog,"接单开启提醒","你的账户还未通过官方认证，无法发布课程，请耐心等待。");
							dialog.setCanceledOnTouchOutside(false);
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Carries a confirmed open or close from the adapter to the fragment, with the cell's state
	 * label to restyle and its time label to split into bounds.
	 */
	private interface OnClickBtn{
		void click(int position,TextView mtv_state,String state,String time);
	}

	/**
	 * Views of one grid cell, kept as the cell's tag so a recycled view skips the findViewById
	 * lookups.
	 */
	static class ViewHolder{
		TextView mtv_time;
		TextView mtv_neworder;
		TextView mtv_state;
		FrameLayout mlayout;
		RoundImageView ming_headpic;
	}
	
}
