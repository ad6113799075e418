/*
 * Shows a grid of twelve time slots for the day at offset 4 and lets an approved user open or
 * close each slot for bookings, or view a slot's booking. requestNet fetches the slot list through
 * the shared request field, and apiOnSuccess parses the reply, copies the account's approval state
 * into the adapter and redraws the grid. getView labels each cell from its position, then matches
 * list entries to it by hour to pick the open, request or reserved look. A confirmed cell click
 * goes through OnClickBtn, which sends an open or close request whose reply restyles the mtv_state
 * field for that cell.
 */
package com.android.personfragment;

import android.annotation.SuppressLint;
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
import android.widget.GridView;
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

public class FiveFragment extends BaseFragment {
	@ViewInject(R.id.my_fivegridview)
	private GridView mGridView;
	private String token;
	private MyAdapter adapter;
	private Gson gson;
	private List<PrivateEducationDetailModle> data;
	private Intent intent;
	private PelveNoApplication myApp;
	/**
	 * Reports to this fragment's apiOnSuccess and apiOnFailure, and is used only for the slot-list
	 * fetch; open and close requests build their own NetworkRequest.
	 */
	private NetworkRequest request=new NetworkRequest(this);
	/**
	 * The state view of the cell whose open or close reply is being handled; it is set just before
	 * each such reply is passed to apiOnSuccess, which styles it.
	 */
	private TextView mtv_state;

	public FiveFragment() {
		gson = new Gson();
		data = new ArrayList<PrivateEducationDetailModle>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fivefrag_view, container, false);
		ViewUtils.inject(this, view);
		// The token defaults to null when nothing is stored under "access_token", and every
		// request in this class sends it as read here.
		token = SettingUtils.getInstance(getActivity()).getValue("access_token",null);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on each resume, so changes made in the booking detail screens appear on
		// return.
		this.requestNet(4);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Tab switching hides the fragment rather than pausing it, so onResume does not run
			// then; this refetches when it is shown again.
			this.requestNet(4);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.requestNet(4);
		// Read by the list reply handler, which reads the approval status from it.
		myApp = (PelveNoApplication) getActivity().getApplicationContext();

		// 设置个人中心的适配器
		adapter = new MyAdapter(data);
		mGridView.setAdapter(adapter);
		adapter.setOnclick(
				new OnClickBtn() {
					@Override
					public void click(int position, TextView mtv_state,
							String state, String time) {
						// Each open or close request gets its own callback, so its reply (1019/1020)
						// restyles the cell it was sent for, whatever order the replies come in.
						NetworkRequest request = new NetworkRequest(new CellCallBack() {
							public void apiOnSuccess(int key, String strMsg) {
								// Sets the shared field before delegating, because the open and
								// close branches of apiOnSuccess style mtv_state rather than a
								// parameter.
								FiveFragment.this.mtv_state = mtv_state;
								FiveFragment.this.apiOnSuccess(key, strMsg);
							}
						});
						// 拆分起止时间
						int indexOf = time.indexOf("-");
						String begin = time.substring(0, indexOf);
						String end = time.substring(indexOf+1,
								time.length());
						if (state.equals("open")) {
							// TimeUtils.getAppointTime turns offset 4 plus the two clock strings
							// into a pair; element 0 is sent as the start and element 1 as the
							// end.
							request.openEducation(APIKey.OPENPRIVATEEDUCATION, token,
									TimeUtils.getAppointTime(4, begin, end)[0],
									TimeUtils.getAppointTime(4, begin, end)[1]);
						}
						else if (state.equals("close")) {
							request.closeEducation(APIKey.CLOSEPRIVATEEDUCATION, token,TimeUtils.getAppointTime(4, begin, end)[0],
									TimeUtils.getAppointTime(4, begin, end)[1]);
						}
					}
				});
	}
	 private void requestNet(int offset) {
		// Element 0 and element 1 of the returned array bound the list request for the day at this
		// offset.
		String []appointTime=Utils.getAppointTime(offset);
			   request.obtainEducationList(APIKey.GETEDUCATIONLIST, token, appointTime[0], appointTime[1]);
	 }

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}
	@Override
	@SuppressLint("ResourceAsColor")
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETEDUCATIONLIST:
			Log.e("bell", "第五天私教列表=" + strMsg);
			try {
				// Called before parsing, so it still runs when the reply fails to parse.
				releaseScreen();
				PrivateEducationPasing json = gson.fromJson(strMsg, PrivateEducationPasing.class);
				// Only code 0 replaces the list; any other code leaves the grid as it was.
				if (json.getCode() == 0) {
					data = json.getData().getList();
					// The adapter keeps approval as the string "true" or "false", and its click
					// handler compares against "true".
					if(myApp.getVertifyStatus().equals("已通过")){
						adapter.setVertifyStatus("true");
					}else{
						adapter.setVertifyStatus("false");
					}
					adapter.setData(data);
					adapter.notifyDataSetChanged();		
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case APIKey.OPENPRIVATEEDUCATION:// 第五天开启预约
			Log.e("bell", "第五天开启预约=" + strMsg);
			try {
				JSONObject jsonObject = new JSONObject(strMsg);
				// getString throws JSONException when "code" is missing, and the catch below
				// swallows it, so the cell keeps its old look.
				if (jsonObject.getString("code").equals("0")) {
					// Success gives the cell the waiting text and background, which the click
					// handler reads as an open slot that can be closed.
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
					mtv_state.setText(getResources().getText(R.string.wating));
					mtv_state.setTextColor(getResources().getColor(R.color.date_color));//设置字体的颜色
				} else {
					showLongToast(jsonObject.getString("extra"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case APIKey.CLOSEPRIVATEEDUCATION:// 第五天关闭预约
			Log.e("bell", "第五天关闭预约=" + strMsg);
			try {
				JSONObject jsonObject = new JSONObject(strMsg);
				// Sets the text back to "开启", the label the click handler checks before offering
				// to open the slot again.
				if (jsonObject.getString("code").equals("0")) {
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_1);
					mtv_state.setText("开启");
					mtv_state.setTextColor(getResources().getColor(R.color.redtv_color));
				} else {
					showLongToast(jsonObject.getString("extra"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Holds the slot list, the approval string and the click callback. The fragment sets these
	 * through the setters before calling notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<PrivateEducationDetailModle> data;
		private OnClickBtn onclick;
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

		@Override
		public int getCount() {
			// The grid always has twelve cells, however many entries the list has; getView does
			// not index the list by position.
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled cells keep their views in a ViewHolder stored as the tag, so findViewById
			// runs once per inflated cell.
			final ViewHolder holder;
			if (convertView == null) {
				
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.person_item,
						null);
				holder.mtv_time = (TextView) convertView
						.findViewById(R.id.wait_datingtime);
				holder.mtv_state = (TextView) convertView
						.findViewById(R.id.wait_dating);
				holder.mlayout = (FrameLayout) convertView
						.findViewById(R.id.wait_neworderlayout);
				holder.ming_headpic = (RoundImageView) convertView
						.findViewById(R.id.wait_neworderpic);
				holder.mtv_neworder = (TextView) convertView
						.findViewById(R.id.wait_newordertv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 每天的时间匹配
			Utils.timePading(holder.mtv_time, position, holder.mtv_state);
			// A recycled cell drops the overlay and badge of the slot it showed before.
			holder.mlayout.setVisibility(View.GONE);
			holder.mtv_neworder.setVisibility(View.VISIBLE);
			// The hour is the label text before the first ":", for example "9" from "9:00" or "14"
			// from "14:00".
			String time_string = holder.mtv_time.getText().toString();
			int indexOf = time_string.indexOf(":");
			// Every entry is checked, so when several match the same hour, the last one in the
			// list sets the cell's look.
			for (PrivateEducationDetailModle modle : data) {
				String startTime = modle.getStartTime();
				String hhtime = TimeUtils
						.paserSpecialTime(Long.parseLong(startTime));
				// An entry hour with a leading zero is compared to the label hour with "0" added,
				// unless the label starts with "1". For example label "9:00" becomes "09" and
				// matches "09"; label "14:00" is compared as "14".
				if (hhtime.substring(0, 1).equals("0")&& !time_string.substring(0, 1).equals("1")) {
					if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("open")){
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state
							.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state
							.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state
					      .setText(R.string.wating);
					}else if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("request")){
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						// The state view is hidden here, but its text is set to "request" so the
						// click handler can tell the cell's status.
						holder.mtv_state
						.setText("request");
					}else if(("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("reserved")){
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						holder.mtv_state
						.setText("reserved");
						// A reserved cell also hides the new-order badge that a request cell keeps
						// showing.
						holder.mtv_neworder.setVisibility(View.GONE);
					}
				} else 
				{
					if(time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("open")){
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state
							.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state
							.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state
					      .setText(R.string.wating);
					}else if(time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("request")){
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						holder.mtv_state
						.setText("request");
					}else if(time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("reserved")){
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						holder.mtv_state
						.setText("reserved");
						holder.mtv_neworder.setVisibility(View.GONE);
					}
				}
			}
			// 每个Item的点击事件
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the approval string is empty or was never set, a click does nothing.
					if(!TextUtils.isEmpty(getVertifyStatus())){
							if(getVertifyStatus().equals("true")){
								String state_string = holder.mtv_state.getText().toString();
								// The state text picks the action: "开启" offers to open, the
								// waiting text offers to close, and "request" or "reserved" opens
								// the matching booking.
								if (state_string.equals("开启")) {
									final CustomDialog dialog = new CustomDialog(
											getActivity(), R.style.mystyle,
											R.layout.customdialog, "接单开启提醒", "确定要打开该时间接订单吗？");
									dialog.setOnButtonSureClickListener(new View.OnClickListener() {
												@Override
														public void onClick(View v) {
													if (onclick != null) {
														// The full time label is passed so the callback can
														// split it into start and end at "-".
														onclick.click(position,holder.mtv_state,"open",holder.mtv_time.getText().toString());
													}
												}
									        });
									dialog.show();
								} else if (state_string.equals(getResources().getString(R.string.wating))) {
									final CustomDialog dialog = new CustomDialog(
											getActivity(), R.style.mystyle,
											R.layout.customdialog, "接单关闭提醒", "确定要关闭该时间的接订单？");
									dialog.setOnButtonSureClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (onclick != null) {
													onclick.click(position,
															holder.mtv_state,"close",holder.mtv_time.getText().toString());
												}
											}
										});
									dialog.show();
								} else if (state_string.equals("request")) {
									String time_string = holder.mtv_time.getText().toString();
									int indexOf = time_string.indexOf(":");
									// Each entry that matches this hour with status request starts
									// a detail screen with its id. The zero-prefixed form is tried
									// first, then the plain hour.
									for (PrivateEducationDetailModle modle : data) {
										String startTime = modle.getStartTime();
										String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
										if (("0"+time_string.substring(0, indexOf)).equals(hhtime) && modle.getStatus().equals("request")) {
											intent = new Intent(getActivity(),BookingDetailsPerAty.class);
											intent.putExtra("id",modle.getPrivateEducationId());
											startActivity(intent);
										} else if (time_string.substring(0, indexOf).equals(hhtime)&& modle.getStatus().equals("request")) {
											intent = new Intent(getActivity(),BookingDetailsPerAty.class);
											intent.putExtra("id", modle.getPrivateEducationId());
											startActivity(intent);
										}
									}
								} else if (state_string.equals("reserved")) {
									String time_string = holder.mtv_time.getText()
											.toString();
									int indexOf = time_string.indexOf(":");
									// Same matching as the request branch, but for reserved
									// entries, which open BookingDetailsAty instead.
									for (PrivateEducationDetailModle modle : data) {
										String startTime = modle.getStartTime();
										String hhtime = TimeUtils
												.paserSpecialTime(Long
														.parseLong(startTime));
										if (("0"+time_string
												.substring(0, indexOf))
												.equals(hhtime)
												&& modle.getStatus().equals("reserved")) {
											intent = new Intent(
													getActivity(),
													BookingDetailsAty.class);
											intent.putExtra("id",
													modle.getPrivateEducationId());
											startActivity(intent);
										} else if (time_string
												.substring(0, indexOf).equals(
														hhtime)
												&& modle.getStatus().equals(
														"reserved")) {
											intent = new Intent(
													getActivity(),
													BookingDetailsAty.class);
											intent.putExtra("id",
													modle.getPrivateEducationId());
											startActivity(intent);
										}
									}
								}

								
						  }else{//未通过官方认证
							  	 // Shown when the approval string is not "true"; tapping outside
							  	 // does not close it.
							  	 final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle,
							  			R.layout.customikowndialog, "接单开启提醒", "你的账户还未通过官方认证，无法发布课程，请耐心等待。");
							  	 dialog.setCanceledOnTouchOutside(false);
							  	 if (dialog != null && !dialog.isShowing()){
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
	 * Receives the cell position, its state view, "open" or "close" as the action, and the cell's
	 * full time label.
	 */
	private  interface OnClickBtn{
		 void click(int position, TextView mtv_state, String state, String time);
	}
	/**
	 * mlayout is the overlay with the booker's photo, shown for request and reserved slots;
	 * mtv_neworder is the badge over it that reserved slots hide.
	 */
	static class ViewHolder {
		TextView mtv_time;
		TextView mtv_state;
		TextView mtv_neworder;
		FrameLayout mlayout;
		RoundImageView ming_headpic;
	}
}
