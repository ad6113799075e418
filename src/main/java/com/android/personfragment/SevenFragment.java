/*
 * Shows a grid of twelve time slots for the day at offset 6 and lets the user do three things:
 * open a slot, close it, or jump to its booking details. The fragment fetches that day's slot list
 * on creation, on resume and whenever it is shown again. Each successful reply replaces the
 * adapter's list and sets a verification flag from the application object. MyAdapter matches each
 * slot label's hour against each entry's start time to style the cell, and passes confirmed taps
 * back through OnClickBtn. The fragment then sends open or close requests, and their replies
 * restyle the tapped cell through the shared mtv_state field.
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

public class SevenFragment extends BaseFragment {
	/**
	 * Bound by ViewUtils.inject in onCreateView, so it is null before the view is created.
	 */
	@ViewInject(R.id.my_sevengridview)
	private GridView mGridView;// 时间表
	private MyAdapter adapter;
	private String token;
	/**
	 * Cell that an open or close reply restyles; the per-cell callback sets it just before
	 * delegating to apiOnSuccess, and it keeps pointing at the last such cell.
	 */
	private TextView mtv_state;
	private PelveNoApplication myApp;
	/**
	 * Built with this fragment as callback, so list replies reach apiOnSuccess below; open and
	 * close requests use their own per-cell instances instead.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private Intent intent;
	private Gson gson = new Gson();
	/**
	 * Starts empty and is replaced, not filled, by each successful list reply; the adapter
	 * receives the new list through setData.
	 */
	private List<PrivateEducationDetailModle> data = new ArrayList<PrivateEducationDetailModle>();

	/**
	 * Lets the adapter hand a confirmed tap back to the fragment, which holds the token and makes
	 * the network calls; state is open or close, time is the slot label.
	 */
	private interface OnClickBtn {
		void click(int position, TextView mtv_state, String state, String time);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sevenfrag_view, container, false);
		ViewUtils.inject(this, view);
		// Read once per view creation, with null if nothing is stored; every request below sends
		// whatever this holds.
		token = SettingUtils.getInstance(getActivity()).getValue("access_token", null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on resume keeps slot states current after returning from a booking details
		// screen.
		requestNet(6);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible refetches; hiding does nothing.
		if(hidden == false){
			requestNet(6);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestNet(6);
		// Needed by the list reply, which reads the account's verification status from it.
		myApp = (PelveNoApplication) getActivity().getApplicationContext();
		adapter = new MyAdapter(data);
		mGridView.setAdapter(adapter);
		adapter.setOnclick(new OnClickBtn() {
			@Override
			public void click(int position, TextView mtv_state,String state ,String time) {
				// Each open or close request gets its own callback, so its reply (1019/1020)
				// restyles the cell it was sent for, whatever order the replies come in.
				NetworkRequest request = new NetworkRequest(new CellCallBack() {
					public void apiOnSuccess(int key, String strMsg) {
						SevenFragment.this.mtv_state = mtv_state;
						SevenFragment.this.apiOnSuccess(key, strMsg);
					}
				});
				// The slot label carries begin and end around its first dash; for a label
				// 9:00-10:00, begin is 9:00 and end is 10:00.
				int indexOf = time.indexOf("-");
			    String begin = time.substring(0, indexOf);
		        String end = time.substring(indexOf+1, time.length());
				if (state.equals("open")) {
					// TimeUtils.getAppointTime turns the day offset and the two clock times into a
					// start value at index 0 and an end value at index 1, sent as the slot's
					// range.
					request.openEducation(APIKey.OPENPRIVATEEDUCATION, token, TimeUtils.getAppointTime(6, begin, end)[0], TimeUtils.getAppointTime(6, begin, end)[1]);
				}else if (state.equals("close")) {
					request.closeEducation(APIKey.CLOSEPRIVATEEDUCATION, token, TimeUtils.getAppointTime(6, begin, end)[0], TimeUtils.getAppointTime(6, begin, end)[1]);
				}
			}
		
		});
	}

	/**
	 * Utils.getAppointTime gives the day's range for the offset as start and end strings.
	 */
	private void requestNet(int offset) {
		String[] appointTime = Utils.getAppointTime(offset);
		request.obtainEducationList(APIKey.GETEDUCATIONLIST, token, appointTime[0], appointTime[1]);
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	/**
	 * List replies arrive through the fragment's own request; open and close replies arrive
	 * through the per-cell callbacks.
	 */
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETEDUCATIONLIST:
			Log.e("bell", "第七天私教列表=" + strMsg);
			try {
				// Called before parsing, so it runs even when the reply cannot be parsed.
				releaseScreen();
				PrivateEducationPasing json = gson.fromJson(strMsg,
						PrivateEducationPasing.class);
				// A nonzero code leaves the old list and the cells as they were.
				if (json.getCode() == 0) {
					data = json.getData().getList();
					// Only the exact status 已通过 enables slot actions; any other value makes taps
					// show the not-verified dialog instead.
					if (myApp.getVertifyStatus().equals("已通过")) {
						adapter.setVertifyStatus("true");
					}else {
						adapter.setVertifyStatus("false");
					}
					adapter.setData(data);
					// Makes the grid call getView again for visible cells, so they are matched
					// against the new list.
					adapter.notifyDataSetChanged();
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case APIKey.OPENPRIVATEEDUCATION:
			Log.e("bell", "第七日开启预约="+ strMsg);
			try {
				JSONObject jsonObject = new JSONObject(strMsg);
				// getString turns a numeric code into text, so a code of 0 matches whether it was
				// sent as a number or a string.
				if (jsonObject.getString("code").equals("0")) {
					// The cell is switched to the waiting style directly, without a refetch; its
					// text now equals the wating string, so the next tap offers to close.
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
					mtv_state.setText(getResources().getText(R.string.wating));
					mtv_state.setTextColor(getResources().getColor(R.color.date_color));
				}else {
					// On failure the server's extra message is shown and the cell keeps its
					// current look.
					showLongToast(jsonObject.getString("extra"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case APIKey.CLOSEPRIVATEEDUCATION:
			Log.e("bell", "第七天关闭预约=" + strMsg);
			try {
				JSONObject jsonObject = new JSONObject(strMsg);
				if (jsonObject.getString("code").equals("0")) {
					// Restoring the 开启 text matters because the click handler reads that text as a
					// slot that can be opened.
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_1);
					mtv_state.setText("开启");
					mtv_state.setTextColor(getResources().getColor(R.color.redtv_color));
				}else {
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

	/*************************************** MyAdapter适配器开始 **********************************************/

	private class MyAdapter extends BaseAdapter {
		/**
		 * The list the cells are matched against; the fragment swaps it through setData after each
		 * list reply.
		 */
		private List<PrivateEducationDetailModle> data;
		private OnClickBtn onclick;
		/**
		 * Holds true or false after the first list reply and null before it.
		 */
		private String vertifyStatus;// 认证状态

		public String getVertifyStatus() {
			return vertifyStatus;
		}

		public void setVertifyStatus(String vertifyStatus) {
			this.vertifyStatus = vertifyStatus;
		}

		public OnClickBtn getOnclick() {
			return onclick;
		}

		public void setOnclick(OnClickBtn onclick) {
			this.onclick = onclick;
		}

		public List<PrivateEducationDetailModle> getData() {
			return data;
		}

		public void setData(List<PrivateEducationDetailModle> data) {
			this.data = data;
		}

		public MyAdapter(List<PrivateEducationDetailModle> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// The grid always has twelve cells whatever the list size; the list only decides each
			// cell's state.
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

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.person_item, null);
				holder.mtv_time = (TextView) convertView.findViewById(R.id.wait_datingtime);
				holder.mtv_state = (TextView) convertView.findViewById(R.id.wait_dating);
				holder.mlayout = (FrameLayout) convertView.findViewById(R.id.wait_neworderlayout);
				holder.ming_headpic = (RoundImageView) convertView.findViewById(R.id.wait_neworderpic);
				holder.mtv_neworder = (TextView) convertView.findViewById(R.id.wait_newordertv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Utils.timePading fills this position's time label using the state view too; both the
			// matching below and the click handler read that label back.
			Utils.timePading(holder.mtv_time, position, holder.mtv_state);
			// A recycled cell drops the overlay and badge of the slot it showed before.
			holder.mlayout.setVisibility(View.GONE);
			holder.mtv_neworder.setVisibility(View.VISIBLE);
			final String time_string = holder.mtv_time.getText().toString();
			// substring(0, indexOf) is then the label's hour, such as 9 for a label 9:00-10:00.
			int indexOf = time_string.indexOf(":");
		
			// Every entry is checked, so if several entries match this slot, the last matching one
			// in list order decides the cell.
			for (PrivateEducationDetailModle bean : data) {
				String startTime = bean.getStartTime();
				// paserSpecialTime turns the millisecond start time into the text compared with
				// the label's hour; a non-numeric startTime makes parseLong throw.
				String timeStr = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
				// A zero-led timeStr with a label not starting with 1 gets the hour padded: label
				// 9:00-10:00 gives 9, padded to 09, matching timeStr 09. Label 14:00-15:00 takes
				// the else branch and compares 14 with 14 directly.
				if (timeStr.substring(0, 1).equals("0") && !time_string.substring(0, 1).equals("1")) {
					if (("0" + time_string.substring(0, indexOf)).equals(timeStr) &&bean.getStatus().equals("open")) {
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state.setText(R.string.wating);
					} else if (("0" + time_string.substring(0, indexOf)).equals(timeStr) && bean.getStatus().equals("request")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(bean.getPhoto());
						// The state view is hidden but still gets request as its text, because the
						// click handler picks its action from that text.
						holder.mtv_state.setText("request");
					} else if (("0" + time_string.substring(0, indexOf)).equals(timeStr) && bean.getStatus().equals("reserved")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(bean.getPhoto());
						holder.mtv_state.setText("reserved");
						// Reserved slots also hide the new-order badge, which request slots keep.
						holder.mtv_neworder.setVisibility(View.GONE);
					}
				}else {
					if (time_string.substring(0,indexOf).equals(timeStr) && bean.getStatus().equals("open")) {
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state.setText(R.string.wating);
					} else if (time_string.substring(0,indexOf).equals(timeStr) && bean.getStatus().equals("request")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(bean.getPhoto());
						holder.mtv_state.setText("request");
					} else if (time_string.substring(0,indexOf).equals(timeStr) && bean.getStatus().equals("reserved")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(bean.getPhoto());
						holder.mtv_state.setText("reserved");
						holder.mtv_neworder.setVisibility(View.GONE);
					}
				}
				
			}
		
			// Final copy so the listener below can reach this cell's views.
			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// While the flag is still empty, before any list reply, taps do nothing.
					if (!TextUtils.isEmpty(getVertifyStatus())) {
						if (getVertifyStatus().equals("true")) {
							// The action follows the text that getView or an open/close reply last
							// set on this view.
							String state_string = holder1.mtv_state.getText().toString();
							//开启状态
							if (state_string.equals("开启")) {
								final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customdialog, "接单开启提醒", "确定要打开该时间接订单吗？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (onclick != null) {
											// Passes the slot label so the fragment can split it
											// into begin and end times.
											onclick.click(position, holder1.mtv_state,"open", holder1.mtv_time.getText().toString());
										}
									}
								});
								dialog.show();
							}//关闭状态
							else if (state_string.equals(getResources().getString(R.string.wating))) {
								final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customdialog, "接单关闭提醒", "确定要关闭该时间的接订单？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (onclick != null) {
											onclick.click(position, holder1.mtv_state,"close", holder1.mtv_time.getText().toString());
										}
									}
								});
								dialog.show();
							}// 请求状态进入订单详情页
							else if (state_string.equals("request")) {
								String time_string = holder1.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								for (PrivateEducationDetailModle bean : data) {
									String startTime = bean.getStartTime();
									String timeStr = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									// Here the hour is tried both zero-padded and as is, and each
									// matching request entry starts its own details screen.
									if (("0" + time_string.substring(0, indexOf)).equals(timeStr) && bean.getStatus().equals("request")) {
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										intent.putExtra("id", bean.getPrivateEducationId());
										startActivity(intent);
									}else if (time_string.substring(0, indexOf).equals(timeStr) && bean.getStatus().equals("request")) {
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										intent.putExtra("id", bean.getPrivateEducationId());
										startActivity(intent);
									}
								}
							}// 预约状态
							else if (state_string.equals("reserved")) {
								String time_string = holder1.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								for (PrivateEducationDetailModle bean : data) {
									String startTime = bean.getStartTime();
									String timeStr = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									if (("0" + time_string.substring(0, indexOf)).equals(timeStr) && bean.getStatus().equals("reserved")) {
										// Reserved slots open BookingDetailsAty and request slots
										// open BookingDetailsPerAty, each given the entry's id.
										intent = new Intent(getActivity(),BookingDetailsAty.class);
										intent.putExtra("id", bean.getPrivateEducationId());
										startActivity(intent);
									} else if (time_string.substring(0, indexOf).equals(timeStr) && bean.getStatus().equals("reserved")) {
										intent = new Intent(getActivity(),BookingDetailsAty.class);
										intent.putExtra("id", bean.getPrivateEducationId());
										startActivity(intent);
									}
								}
							}
						} else {
							// Reached when the flag is false, that is when the account status was
							// not the approved value.
							final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customikowndialog, "接单开启提醒", "你的账户还未通过官方认证，无法发布课程，请耐心等待。");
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


	/*************************************** ViewHolder开始 **********************************************/
	static class ViewHolder {
		/**
		 * Slot label in begin-end form, read by matching and by taps.
		 */
		TextView mtv_time;
		/**
		 * Tap-action view; its text also records request or reserved while it is hidden.
		 */
		TextView mtv_state;
		/**
		 * Overlay holding the booker's photo, shown for request and reserved slots.
		 */
		FrameLayout mlayout;
		RoundImageView ming_headpic;
		TextView mtv_neworder;
	}
}
