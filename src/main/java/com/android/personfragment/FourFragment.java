/*
 * Shows a fixed grid of twelve time slots for one day and lets a verified user open or close each
 * slot for orders, or open the booking behind it. The slot list is fetched again when the
 * fragment's activity is created, when it resumes and when it is shown again. apiOnSuccess parses
 * the reply into the adapter, together with a verified flag taken from the application. MyAdapter
 * paints each cell by matching the hour at the start of its label against each entry's start time
 * and status, and sends taps to a confirm dialog or a booking screen. Confirmed taps come back
 * through OnClickBtn, which sends the request; on a successful reply the tapped cell is restyled
 * through the shared mtv_state field.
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

/**
 * 选择第四天私教
 * 
 */
public class FourFragment extends BaseFragment {

	/**
	 * Bound by ViewUtils.inject in onCreateView, so it is null until the view has been created.
	 */
	@ViewInject(R.id.my_fourgridview)
	private GridView mGridView;
	/**
	 * Replies to this shared request all arrive at this fragment's apiOnSuccess; only the slot
	 * list uses it, while open and close requests each build their own NetworkRequest.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private Intent intent;
	private MyAdapter adapter;

	private PelveNoApplication myApp;
	/**
	 * Starts empty and is replaced by the parsed list on each successful list reply; the adapter
	 * keeps its own reference, which setData swaps.
	 */
	private List<PrivateEducationDetailModle> data = new ArrayList<PrivateEducationDetailModle>();
	private Gson gson = new Gson();
	private String token;
	/**
	 * The state view of the cell whose open or close reply is being handled; each per-request
	 * callback sets it just before passing the reply on, and the open and close cases restyle it.
	 */
	private TextView mtv_state;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fourfrag_view, container, false);
		ViewUtils.inject(this, view);
		// Read on each view creation; when nothing is stored it stays null and is still sent with
		// every request.
		token = SettingUtils.getInstance(getActivity()).getValue("access_token", null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume makes changes made on the booking screens show on return.
		requestNet(3);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding and showing a fragment does not call onResume, so the refetch for that case
		// happens here.
		if(!hidden){
			//加载数据
			requestNet(3);
		}
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//请求网络数据
		requestNet(3);
		// Kept so each list reply can read the account's verify status.
		myApp = (PelveNoApplication) getActivity().getApplicationContext();
		// The adapter starts with the still empty list and a null verify status, so taps on cells
		// do nothing until the first list reply is parsed.
		adapter = new MyAdapter(data);
		mGridView.setAdapter(adapter);

		//实现回调
		adapter.setOnclick(new OnClickBtn() {
			@Override
			public void click(int position, TextView mtv_state, String state,  String time) {
				// Each open or close request gets its own callback, so its reply (1019/1020)
				// restyles the cell it was sent for, whatever order the replies come in.
				NetworkRequest request = new NetworkRequest(new CellCallBack() {
					public void apiOnSuccess(int key, String strMsg) {
						FourFragment.this.mtv_state = mtv_state;
						FourFragment.this.apiOnSuccess(key, strMsg);
					}
				});
				// The label must contain "-": for a label such as "9:00-10:00", indexOf gives 4,
				// so begin is "9:00" and end is "10:00".
				int indexOf = time.indexOf("-");
				//分割时间
				String begin = time.substring(0,indexOf);
				String end = time.substring(indexOf+1,time.length());
				//点击事件的回调方法
				if (state.equals("open")) {
					//开启预约
					request.openEducation(APIKey.OPENPRIVATEEDUCATION, token,  TimeUtils.getAppointTime(3,begin,end)[0],
							TimeUtils.getAppointTime(3,begin,end)[1]);
				}else if (state.equals("close")) {
					//关闭预约的网络请求
					request.closeEducation(APIKey.CLOSEPRIVATEEDUCATION, token,  TimeUtils.getAppointTime(3,begin,end)[0],
							TimeUtils.getAppointTime(3,begin,end)[1]);
				}
			}
		});
	}
	//网络请求的方法
	private void requestNet(int offset) {
		//起始时间
		String[] appointTime = Utils.getAppointTime(offset);
		//分别作开始时间和结束时间做传参
		request.obtainEducationList(APIKey.GETEDUCATIONLIST, token, appointTime[0], appointTime[1]);
	}

	/**
	 * Only the base handling runs, so a failed request leaves the grid and the tapped cell as they
	 * were.
	 */
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETEDUCATIONLIST:
			Log.e("bell", "第四天私教列表=" + strMsg);
			try {
				// Runs before parsing, so it happens even when the reply can't be parsed or
				// carries a nonzero code.
				releaseScreen();
				//成功之后的解析
				PrivateEducationPasing educationPasing = gson.fromJson(strMsg, PrivateEducationPasing.class);
				// Any other code leaves the previous list on screen with no message.
				if (educationPasing.getCode()==0) {
					data = educationPasing.getData().getList();
					//认证了才开启
					if (myApp.getVertifyStatus().equals("已通过")) {
						adapter.setVertifyStatus("true");
					}else {
						adapter.setVertifyStatus("false");
					}
					adapter.setData(data);
					// Needed because setData only swaps the list reference and does not redraw the
					// grid.
					adapter.notifyDataSetChanged();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.OPENPRIVATEEDUCATION:
			//开启预约的成功之后的回调
			Log.e("bell", "第四天开启预约=" + strMsg);
			try {
				JSONObject object = new JSONObject(strMsg);
				// The code is read with getString, so a numeric 0 in the JSON matches too. The
				// waiting text set here is what the click handler later compares to offer closing.
				if (object.getString("code").equals("0")) {
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
					mtv_state.setText(getResources().getText(R.string.wating));
					mtv_state.setTextColor(getResources().getColor(R.color.date_color));
				}else {
					//否则提示失败
					showLongToast(object.getString("extra"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.CLOSEPRIVATEEDUCATION:
			//关闭预约的回调方法
			Log.e("bell", "第四天关闭预约=" + strMsg);
			try {
				JSONObject object = new JSONObject(strMsg);
				// The text set here must stay identical to the one the click handler compares for
				// opening, or the slot can't be opened again until the list reloads.
				if (object.getString("code").equals("0")) {
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_1);
					mtv_state.setText("开启");
					mtv_state.setTextColor(getResources().getColor(R.color.redtv_color));
					
				}else {
					// The server's "extra" text is shown as the reason for the failure.
					showLongToast(object.getString("extra"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Paints cells by scanning the whole list for each position rather than by getItem, so list
	 * order and size don't decide which cell an entry lands in.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<PrivateEducationDetailModle> data;
		private OnClickBtn onclick;
		/**
		 * Holds "true", "false" or null as set by apiOnSuccess; null or empty makes taps do
		 * nothing.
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

		/**
		 * Fixed at twelve, so the grid shows every slot even while the list is empty.
		 */
		@Override
		public int getCount() {
			//条目的数量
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A fresh cell caches its views in a ViewHolder tag; a recycled cell reuses the tag
			// and skips the lookups.
			if (convertView == null) {
				//优化代码
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.person_item, null);
				holder.mtv_time = (TextView) convertView.findViewById(R.id.wait_datingtime);
				holder.mtv_state = (TextView) convertView.findViewById(R.id.wait_dating);
				holder.mtv_neworder = (TextView) convertView.findViewById(R.id.wait_newordertv);
				holder.mlayout = (FrameLayout) convertView.findViewById(R.id.wait_neworderlayout);
				holder.ming_headpic = (RoundImageView) convertView.findViewById(R.id.wait_neworderpic);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();	
			}
			//填充时间段
			Utils.timePading(holder.mtv_time, position, holder.mtv_state);
			// A recycled cell drops the overlay and badge of the slot it showed before.
			holder.mlayout.setVisibility(View.GONE);
			holder.mtv_neworder.setVisibility(View.VISIBLE);
			// The label's hour is its text before the first ":", so the label must contain ":" or
			// substring(0, -1) throws.
			final String time_string = holder.mtv_time.getText().toString();
			final int indexOf = time_string.indexOf(":");
			
			// The loop never breaks, so when several entries match a cell's hour the last one in
			// the list decides its look.
			for (PrivateEducationDetailModle educationDetailModle: data ) {
				String startTime = educationDetailModle.getStartTime();
				// 转成 标准时间
				String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
				// The "0" prefix is added only when the server hour starts with "0" and the label
				// does not start with "1": label "9:00-10:00" gives "9", compared as "09". Label
				// "10:00-11:00" takes the else branch and compares "10" directly.
				if (hhtime.substring(0, 1).equals("0")&&!time_string.substring(0,1).equals("1")) {
					// 个位  
					if (("0"+time_string.substring(0, indexOf)).equals(hhtime) && educationDetailModle.getStatus().equals("open")) {
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state.setText(R.string.wating);
					}else if ((("0"+time_string.substring(0, indexOf))).equals(hhtime)&&educationDetailModle.getStatus().equals("request")) {
						// The photo overlay replaces the state button. The hidden state view still
						// gets the status word, because the click handler reads that text to
						// choose the booking screen.
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(educationDetailModle.getPhoto());
						holder.mtv_state.setText("request");
					}else if ((("0"+time_string.substring(0, indexOf))).equals(hhtime)&& educationDetailModle.getStatus().equals("reserved")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(educationDetailModle.getPhoto());
						holder.mtv_state.setText("reserved");
						// Unlike "request", "reserved" also hides the new-order badge.
						holder.mtv_neworder.setVisibility(View.GONE);
					}
				} else {
					// Here the label's hour is compared without a prefix.
					if ((time_string.substring(0,indexOf)).equals(hhtime)&&educationDetailModle.getStatus().equals("open")) {
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state.setText(R.string.wating);
					}else if (((time_string.substring(0,indexOf))).equals(hhtime) &&educationDetailModle.getStatus().equals("request")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(educationDetailModle.getPhoto());
						holder.mtv_state.setText("request");
					}else if (((time_string.substring(0,indexOf))).equals(hhtime)&&educationDetailModle.getStatus().equals("reserved")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(educationDetailModle.getPhoto());
						holder.mtv_state.setText("reserved");
						holder.mtv_neworder.setVisibility(View.GONE);
					}
				}
			}
			// The listener reads the cell's text at tap time through this holder, so it acts on
			// what the cell shows now, including changes made by open or close replies.
			final ViewHolder holder1 = holder;
			// Each bind sets a new listener, replacing the old one, so the captured position
			// always belongs to the current slot.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(getVertifyStatus())) {
						if (getVertifyStatus().equals("true")) {
							// 开启预约
							String state_string = holder1.mtv_state.getText().toString();
							// The dialog's confirm button reports "open" with the cell's current
							// label; the branch is picked from the shown text, not from the list.
							if (state_string.equals("开启")) {
								CustomDialog dialog = new CustomDialog(getActivity(),
										R.style.mystyle, R.layout.customdialog,
										"接单开启提醒", "确定要打开该时间接订单吗？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										//动态设置开启的按钮
										if (onclick != null) {
											// With no callback set, confirming the dialog does
											// nothing.
											onclick.click(position,holder1.mtv_state,"open",holder1.mtv_time.getText().toString());
										}
									}
								});
								dialog.show();
							} else if (state_string.equals(getResources().getString(R.string.wating))) {
								// 点击之后关闭预约
								CustomDialog dialog = new CustomDialog(getActivity(),
										R.style.mystyle, R.layout.customdialog,
										"接单关闭提醒", "确定要关闭该时间的接订单？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (onclick != null) {
											// Reports "close" with the current label; the close
											// reply restores the open style.
											onclick.click(position,holder1.mtv_state,"close",holder1.mtv_time.getText().toString());
										}
									}
								});
								dialog.show();
							}
							else if (state_string.equals("request")) {
								//把时间 拼接 
								String time_string = holder1.mtv_time.getText().toString();
								// Every list entry whose hour equals the label's hour, with or
								// without a leading "0", and whose status is "request" starts
								// BookingDetailsPerAty with its id.
								int indexOf = time_string.indexOf(":");
								for (PrivateEducationDetailModle educationDetailModle: data ) {
									String startTime = educationDetailModle.getStartTime();
									// 转成 标准时间
									String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									if (("0"+time_string.substring(0, indexOf)).equals(hhtime) && educationDetailModle.getStatus().equals("request")) {
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										//传文本数据
										intent.putExtra("id", educationDetailModle.getPrivateEducationId());
										startActivity(intent);
									}else if ((time_string.substring(0, indexOf)).equals(hhtime) && educationDetailModle.getStatus().equals("request")) {
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										//传文本数据
										intent.putExtra("id", educationDetailModle.getPrivateEducationId());
										startActivity(intent);
										}
									}
							}else if (state_string.equals("reserved")) {
								//把时间 拼接 
								String time_string = holder1.mtv_time.getText().toString();
								// Same matching as for "request", but entries with status
								// "reserved" open BookingDetailsAty.
								int indexOf = time_string.indexOf(":");
								for (PrivateEducationDetailModle educationDetailModle: data ) {
									String startTime = educationDetailModle.getStartTime();
									// 转成 标准时间
									String   hhtime= TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									if (("0"+time_string.substring(0, indexOf)).equals(hhtime) && educationDetailModle.getStatus().equals("reserved")) {
										intent = new Intent(getActivity(), BookingDetailsAty.class);
										//传文本数据
										intent.putExtra("id", educationDetailModle.getPrivateEducationId());
										startActivity(intent);
									}else if ((time_string.substring(0, indexOf)).equals(hhtime) && educationDetailModle.getStatus().equals("reserved")) {
										intent = new Intent(getActivity(), BookingDetailsAty.class);
										//传文本数据
										intent.putExtra("id", educationDetailModle.getPrivateEducationId());
										startActivity(intent);
										}
									}
							}
						}else {
							// 未认证提示
							CustomDialog registDialog = new CustomDialog(getActivity(), R.style.mystyle,
									R.layout.customikowndialog,"接单开启提醒","你的账户还未通过官方认证，无法发布课程，请耐心等待。");
							// A touch outside the dialog does not dismiss it.
							registDialog.setCanceledOnTouchOutside(false);
							if (registDialog != null) {
								if (!registDialog.isShowing()) {
									registDialog.show();
									
								}
							}
						}
					}
				}
			});
			
			return convertView;
		}

	}

	/**
	 * Holds the five views of one person_item cell, kept as the cell's tag.
	 */
	static  class ViewHolder {
		TextView mtv_time;
		TextView mtv_state;
		TextView mtv_neworder;
		RoundImageView ming_headpic;
		FrameLayout mlayout;
	}
	/**
	 * state is "open" or "close". time is the slot label, split at "-" by the receiver.
	 */
	private interface OnClickBtn {
		/**
		 * The handler receives the cell's state view and hands it to the reply callback, which
		 * restyles it on success.
		 */
		void click(int position, TextView mtv_state, String state, String time);
	}
}
