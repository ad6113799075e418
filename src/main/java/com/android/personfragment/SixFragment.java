/*
 * Shows a grid of twelve fixed time slots for day offset 5, where a verified user can open or
 * close a slot for bookings or view the booking behind it. The day's list is fetched when the
 * fragment's activity is created, on each resume and whenever the fragment is unhidden. A list
 * reply replaces the adapter's entries and its verification flag, and getView matches each cell's
 * hour against those entries to style it. Tapping a cell branches on the text its state view
 * currently holds. Confirm dialogs call back through OnClickBtn to send an open or close request,
 * and that reply restyles the cell through the shared mtv_state field; request and reserved cells
 * start a detail screen with the entry's id.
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
 * 
 * 类描述：FragmentSix主要用于提示user可以开启的订单
 */
public class SixFragment extends BaseFragment {

	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null until that has run.
	 */
	@ViewInject(R.id.my_sixgridview)
	private GridView mGridView;
	/**
	 * Created with the fragment as its callback, so list replies reach this class's apiOnSuccess;
	 * open and close requests use their own per-click instances instead.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();
	/**
	 * Replaced wholesale by each successful list reply, after which the adapter is pointed at the
	 * new list.
	 */
	private List<PrivateEducationDetailModle> data = new ArrayList<PrivateEducationDetailModle>();
	private MyAdapter adapter;
	/**
	 * Reused for every detail-screen launch; only the id extra is put on it.
	 */
	private Intent intent;
	private PelveNoApplication myApp;
	//记录用户的登录字符串
	private String token;
	/**
	 * Cell that the current open or close reply should restyle; the per-click callback assigns it
	 * just before handing the reply on.
	 */
	private TextView mtv_state;


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sixfrag_view, container, false);
		// Must follow the inflate so the injected grid view is found in this layout.
		ViewUtils.inject(this,view);
		// Null when no access_token is stored; the value is passed unchanged to every request.
		token = SettingUtils.getInstance(getActivity()).getValue("access_token", null);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		requestNet(5);
		}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Refreshes when the fragment is shown again after being hidden, which onResume alone
			// would not catch.
			requestNet(5);
		}
	}
	
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestNet(5);
		// myApp and adapter are both read by the list reply handler in apiOnSuccess.
		myApp = (PelveNoApplication) getActivity().getApplicationContext();
		adapter = new MyAdapter(data);
		mGridView.setAdapter(adapter);
		adapter.setOnclick(new OnClickBtn() {
			
			@Override
			public void click(int position, TextView mtv_state,String state, String time) {
				// Each open or close request gets its own callback, so its reply (1019/1020)
				// restyles the cell it was sent for, whatever order the replies come in.
				NetworkRequest request = new NetworkRequest(new CellCallBack() {
					public void apiOnSuccess(int key, String strMsg) {
						// Publishing the cell first lets the shared open and close branches below
						// restyle the cell this reply belongs to.
						SixFragment.this.mtv_state = mtv_state;
						SixFragment.this.apiOnSuccess(key, strMsg);
					}
				});
				// The time text must contain a '-'; for "9:00-10:00" begin is "9:00" and end is
				// "10:00". Without one, indexOf gives -1 and substring throws.
				int indexOf = time.indexOf("-");
				String begin = time.substring(0, indexOf);
				String end = time.substring(indexOf+1, time.length());
				Log.e("open", "开启订单的开始时间="+TimeUtils.getAppointTime(5, begin, end)[0]);
				Log.e("open", "开启订单的结束时间="+TimeUtils.getAppointTime(5, begin, end)[1]);
				// state is only ever "open" or "close", chosen by which confirm dialog the user
				// accepted.
				if (state.equals("open")) {
					//开启预约
					request.openEducation(APIKey.OPENPRIVATEEDUCATION, token, TimeUtils.getAppointTime(5, begin, end)[0], TimeUtils.getAppointTime(5, begin, end)[1]);
					
				}
				else if (state.equals("close")) {
					//关闭预约
					request.closeEducation(APIKey.CLOSEPRIVATEEDUCATION, token, TimeUtils.getAppointTime(5, begin, end)[0], TimeUtils.getAppointTime(5, begin, end)[1]);
				}
			}
			
		});
		
	}
	
	/**
	 * 
	 * 请求当天的网络数据
	 * @param offset
	 *            0,表示当天，1，表示第二天。。。。。。
	 */
	private void requestNet(int offset) {
		// Element 0 is the range start and element 1 the range end, sent as the bounds of the list
		// request.
		String[] appointTime = Utils.getAppointTime(offset);
		 request.obtainEducationList(APIKey.GETEDUCATIONLIST, token,
	 appointTime[0], appointTime[1]);
	}
	
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}
	
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		// GETEDUCATIONLIST replies come from the fragment's own request. Open and close replies
		// come through the per-click callbacks, which set mtv_state first.
		switch (key) {
		case APIKey.GETEDUCATIONLIST:
			Log.e("bell", "第六天私教列表="+strMsg);
			try {
				releaseScreen();
				PrivateEducationPasing json = gson.fromJson(strMsg, PrivateEducationPasing.class);
				// Only code 0 updates the grid; any other code leaves the previous list and flag
				// in place.
				if (json.getCode() == 0) {
					data = json.getData().getList();
					//判断当前user的认证状态
					if (myApp.getVertifyStatus().equals("已通过")) {
						adapter.setVertifyStatus("true");
					}
					else {
						adapter.setVertifyStatus("false");
					}
					
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
				
			} catch (JsonSyntaxException e) {
				// Parse errors are logged and swallowed, so the grid keeps showing what it had.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			case APIKey.OPENPRIVATEEDUCATION:
				Log.e("bell", "第六天开启预约="+strMsg);
				try {
					JSONObject obj = new JSONObject(strMsg);
					// The code is compared as the text "0"; on failure the server's extra message
					// is shown as a toast.
					if (obj.getString("code").equals("0")) {
						mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
						// Uses the same string resource the click handler compares to offer
						// closing, so a tapped cell now leads to the close dialog.
						mtv_state.setText(getResources().getText(R.string.wating));
						mtv_state.setTextColor(getResources().getColor(R.color.date_color));
						
					}
					else {
						showLongToast(obj.getString("extra"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case APIKey.CLOSEPRIVATEEDUCATION:
				Log.e("bell", "第六天关闭预约="+strMsg);
				try {
					JSONObject obj = new JSONObject(strMsg);
					if (obj.getString("code").equals("0")) {
						
						mtv_state.setBackgroundResource(R.drawable.training_date_btn_1);
						// This literal is what the click handler matches to offer opening, so
						// successful open and close replies make a cell alternate between the two.
						mtv_state.setText("开启");
						mtv_state.setTextColor(getResources().getColor(R.color.redtv_color));
					}
					else {
						showLongToast(obj.getString("extra"));
						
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
	 * 
	 * 类描述：私人定制教育的适配器
	 */
	private class MyAdapter extends BaseAdapter {

	

		/**
		 * The fragment's list at construction, then whatever setData last received.
		 */
		private List<PrivateEducationDetailModle> data;
		
		/**
		 * Called only from the confirm buttons of the open and close dialogs, and skipped when
		 * null.
		 */
		private OnClickBtn onclick;
		//判断当前user的认证状态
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
			super();
			this.data = data;
		}

		@Override
		public int getCount() {
			// The grid always has twelve cells whatever the list size; each cell's time comes from
			// its position through Utils.timePading, not from the list.
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id because the cell set is fixed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			// A recycled view already carries its ViewHolder in its tag, so the child lookups only
			// run on first inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.person_item, null);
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
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//这里传递time,记住只是传递time
			Utils.timePading(holder.mtv_time, position, holder.mtv_state);
			// A recycled cell drops the overlay and badge of the slot it showed before.
			holder.mlayout.setVisibility(View.GONE);
			holder.mtv_neworder.setVisibility(View.VISIBLE);
			//这里需要做些判断
			final String time_string = holder.mtv_time.getText().toString();
			
			// The hour part is the text before the first ':'. For "9:00-10:00" that is "9".
			int indexOf = time_string.indexOf(":");
			// Every entry is checked, so when several entries match the same hour, the last one
			// sets the cell's look.
			for (PrivateEducationDetailModle modle : data) {
				String startTime = modle.getStartTime();
				String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
				// Adds a leading 0 to the cell's hour when hhtime starts with 0 and the cell's
				// time does not start with 1. If hhtime is "09", cell "9:00" becomes "09" and
				// matches; "14:00" takes the else branch and compares "14" directly.
				if (hhtime.substring(0, 1).equals("0")&&!time_string.substring(0, 1).equals("1")) {
					if (("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("open")) {
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state.setText(R.string.wating);
					}
					else if (("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("request")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						// The state view is hidden here, but its text is set to "request" as the
						// marker the click handler reads to start the pending-booking screen.
						holder.mtv_state.setText("request");
						
					}
					else if (("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("reserved")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						holder.mtv_state.setText("reserved");
						// A reserved slot also hides the new-order badge that a request slot keeps
						// showing.
						holder.mtv_neworder.setVisibility(View.GONE);
					}
					
				}
				else {
					if (time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("open")) {
						holder.mtv_state.setVisibility(View.VISIBLE);
						holder.mlayout.setVisibility(View.GONE);
						holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
						holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
						holder.mtv_state.setText(R.string.wating);
					}
					else if (time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("request")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						holder.mtv_state.setText("request");
						
					}
					else if (time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("reserved")) {
						holder.mlayout.setVisibility(View.VISIBLE);
						holder.mtv_state.setVisibility(View.GONE);
						holder.ming_headpic.setImageUrl(modle.getPhoto());
						holder.mtv_state.setText("reserved");
						holder.mtv_neworder.setVisibility(View.GONE);
					}
					
				}
				
				
			}
			// Set again on every bind, so the listener always captures this cell's current
			// position and holder.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//第一步判断其验证状态
					if (!TextUtils.isEmpty(getVertifyStatus())) {
						if (getVertifyStatus().equals("true")) {
							// The action depends on the state view's current text, which getView
							// or the open/close reply handlers wrote.
							String state_string = holder.mtv_state.getText().toString();
							if (state_string.equals("开启")) {
								final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customdialog, "接单开启提醒", "确定要打开该时间接订单吗？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (onclick!=null) {
											onclick.click(position,holder.mtv_state,"open",holder.mtv_time.getText().toString());
										}
									}
								});
								dialog.show();
						
								//里面包括了两层判断，记住不要弄错
							}else if (state_string.equals(getResources().getString(R.string.wating))) {
								final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customdialog, "接单关闭提醒", "确定要关闭该时间的接订单？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (onclick!=null) {
											onclick.click(position,holder.mtv_state,"close",holder.mtv_time.getText().toString());
										}
									}
								});
								dialog.show();
						
							}
							else if (state_string.equals("request")) {
								String time_string = holder.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								// Each request entry whose start hour matches the cell, with or
								// without a leading 0, starts its own detail screen carrying that
								// entry's id.
								for (PrivateEducationDetailModle modle : data) {
									String startTime = modle.getStartTime();
									String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									if (("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("request")) {
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										//传递带过去的数据只传递id，固定写死
										intent.putExtra("id", modle.getPrivateEducationId());
										startActivity(intent);
									}
									else if (time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("request")) {
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										//传递带过去的数据只传递id，固定写死
										intent.putExtra("id", modle.getPrivateEducationId());
										startActivity(intent);
									}
								}
								
							}
							else if (state_string.equals("reserved")) {
								String time_string = holder.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								// Same matching as for request slots, but it selects reserved
								// entries and opens the reserved-booking screen.
								for (PrivateEducationDetailModle modle : data) {
									String startTime = modle.getStartTime();
									String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									if (("0"+time_string.substring(0, indexOf)).equals(hhtime)&&modle.getStatus().equals("reserved")) {
										intent = new Intent(getActivity(), BookingDetailsAty.class);
										//传递带过去的数据只传递id，固定写死
										intent.putExtra("id", modle.getPrivateEducationId());
										startActivity(intent);
									}
									else if (time_string.substring(0, indexOf).equals(hhtime)&&modle.getStatus().equals("reserved")) {
										intent = new Intent(getActivity(), BookingDetailsAty.class);
										//传递带过去的数据只传递id，固定写死
										intent.putExtra("id", modle.getPrivateEducationId());
										startActivity(intent);
									}
								}
							}
						}
						else {
							//提醒用户进行认证
							final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customikowndialog, "接单开启提醒", "你的账户还未通过官方认证，无法发布课程，请耐心等待。");
							// The not-verified notice cannot be dismissed by tapping outside it.
							dialog.setCanceledOnTouchOutside(false);
							if (dialog!=null&&!dialog.isShowing()) {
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
	 * Holds one cell's five child views so that recycled cells skip findViewById.
	 */
	static class ViewHolder {
		// 用来显示时间
		TextView mtv_time;
		// 用来显示预约、、等状态
		TextView mtv_state;
		// 存放有有预约时间段的view
		FrameLayout mlayout;
		// 显示对应的预约的用户的头像
		RoundImageView ming_headpic;
		// 用来进行点击显示新预订
		TextView mtv_neworder;

	}

	/**
	 * state is "open" or "close", and time is the cell's time text in the "start-end" form.
	 */
	private interface OnClickBtn {
		/**
		 * The fragment's implementation splits the time into begin and end and sends the open or
		 * close request with the stored token.
		 */
		void click(int position, TextView mtv_state, String state, String time);
	}


}
