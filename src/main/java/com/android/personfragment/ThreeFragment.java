/*
 * Fetches a day's slot records from the server and lays them over a fixed grid of twelve time
 * cells, so the user can open or close a slot or open the details of a booked one. Each point
 * where the fragment becomes visible (activity creation, resume, unhiding) calls requestNet(2),
 * and the list reply swaps the parsed records into MyAdapter and redraws. MyAdapter.getView
 * matches each cell's hour text against each record's start hour and styles the cell by status.
 * Its click handler reads the cell's state text back to choose an action, and open or close
 * choices reach the fragment through OnClickBtn.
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

public class ThreeFragment extends BaseFragment {

	/**
	 * Reused by every detail navigation in the click handler and never read anywhere else.
	 */
	private Intent intent;
	//通过XUtils注入控件
	@ViewInject(R.id.my_threegridview)
	private GridView mGridView;
	
	/**
	 * Cell the next open or close reply restyles, written by the per-request callback just before
	 * it delegates to apiOnSuccess.
	 */
	private TextView mtv_state;
	
	/**
	 * Set in onActivityCreated and read by the list reply to decide whether the account is
	 * verified.
	 */
	private PelveNoApplication myApp;
	private Gson gson;
	private MyAdapter adapter;
	/**
	 * Starts empty, so a first draw finds no records to match; each successful list reply replaces
	 * it wholesale.
	 */
	private List<PrivateEducationDetailModle> data = new ArrayList<PrivateEducationDetailModle>();
	/**
	 * The fragment itself is the callback target of this shared request, so list replies come back
	 * through its apiOnSuccess.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	/**
	 * Read once from settings under "access_token", defaulting to null, and sent with every
	 * request.
	 */
	private String token;
	
	@Override
	public View onCreateView(LayoutInflater inflater,	@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.threefrag_view, container,false);
		gson = new Gson();
		// Fills the @ViewInject fields, such as mGridView, from v; this must run before
		// onActivityCreated uses the grid.
		ViewUtils.inject(this, v);
		token = SettingUtils.getInstance(getActivity()).getValue("access_token",null);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		requestNet(2);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// On first display both this call and onResume fire, so two list requests go out, and
		// whichever reply is handled last sets the grid.
		requestNet(2);
		
		myApp = (PelveNoApplication) getActivity().getApplicationContext();
		
		// The adapter starts with the empty list; later replies hand it a new list through setData
		// rather than filling this one.
		adapter = new MyAdapter(data);
		mGridView.setAdapter(adapter);
		
		adapter.setOnclick(new OnClickBtn() {
			@Override
			public void click(int position, TextView mtv_state, String state, String time) {
				// Each open or close request gets its own callback, so its reply (1019/1020)
				// restyles the cell it was sent for, whatever order the replies come in.
				NetworkRequest request = new NetworkRequest(new CellCallBack() {
					public void apiOnSuccess(int key, String strMsg) {
						ThreeFragment.this.mtv_state = mtv_state;
						ThreeFragment.this.apiOnSuccess(key, strMsg);
					}
				});
				
				// The cell text is split at its first '-' into begin and end; text without '-'
				// gives -1, and substring then throws StringIndexOutOfBoundsException.
				int indexOf = time.indexOf("-");
				String begin = time.substring(0,indexOf);
				String end = time.substring(indexOf+1, time.length());
				
				// Only "open" and "close" send anything; the window bounds come from entries [0]
				// and [1] of TimeUtils.getAppointTime with the same offset 2 that requestNet uses.
				if(state.equals("open")){
					//开启
					request.openEducation(APIKey.OPENPRIVATEEDUCATION, token, TimeUtils.getAppointTime(2, begin, end)[0], TimeUtils.getAppointTime(2, begin, end)[1]);
				}else if(state.equals("close")){
					//关闭
					request.closeEducation(APIKey.CLOSEPRIVATEEDUCATION, token, TimeUtils.getAppointTime(2, begin, end)[0], TimeUtils.getAppointTime(2, begin, end)[1]);
				}
			}
		});
		
	}
	
	/**
	 * 视图重新显示时刷新列表
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes only when the fragment becomes visible, not when it is hidden.
		if(!hidden){
			requestNet(2);
		}
	}
	
	private void requestNet(int offset){
		// Entries [0] and [1] of the returned array are sent as the start and end of the requested
		// window.
		String [] appointTime = Utils.getAppointTime(offset);
		request.obtainEducationList(APIKey.GETEDUCATIONLIST, token, appointTime[0], appointTime[1]);
	}
	
	
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}
	
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.GETEDUCATIONLIST:
			Log.e("bell", "第三天私教列表="+strMsg);
			try {
				//解析  用GSON
				releaseScreen();
				PrivateEducationPasing json = gson.fromJson(strMsg, PrivateEducationPasing.class);
				// Any nonzero code leaves both the list and the grid as they were.
				if(json.getCode()==0){
					data = json.getData().getList();
					
					// The application's status text becomes the string "true" or "false", which
					// the cell click handler checks.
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.OPENPRIVATEEDUCATION:
			Log.e("bell", "第三天开启预约="+strMsg);
			try {
				JSONObject jsonObject = new JSONObject(strMsg);
				// JSONObject.getString turns a numeric code into text, so both 0 and "0" count as
				// success.
				if(jsonObject.getString("code").equals("0")){
					// A successful open gives the cell the same waiting look that getView gives
					// open slots, so a later tap on it offers to close.
					mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
					mtv_state.setText(getResources().getText(R.string.wating));
					mtv_state.setTextColor(getResources().getColor(R.color.date_color));
				}else{
					// A missing "code" or "extra" key throws JSONException, which is caught below.
					showLongToast(jsonObject.getString("extra"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.CLOSEPRIVATEEDUCATION:
			Log.e("bell", "第三天关闭预约="+strMsg);
			try {
				JSONObject jsonObject = new JSONObject(strMsg);
				if(jsonObject.getString("code").equals("0")){
					// Resetting the text to "开启" makes the next tap on this cell offer to open it
					// again.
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
	 * Carries the tapped cell's state view, the action word and the cell's time text from the
	 * adapter up to the fragment.
	 */
	private interface OnClickBtn{
		void click(int position, TextView mtv_state, String state, String time);
	}
	
	/**
	 * Stored as the cell's tag, so a recycled cell skips the findViewById lookups.
	 */
	static class ViewHolder{
		RoundImageView  ming_headpic;
		FrameLayout mlayout;
		TextView mtv_time;
		TextView mtv_neworder;
		TextView mtv_state;
	}
	
		private class MyAdapter extends BaseAdapter{
			private List<PrivateEducationDetailModle> data;
			public List<PrivateEducationDetailModle> getData() {
				return data;
			}
			public void setData(List<PrivateEducationDetailModle> data) {
				this.data = data;
			}
			private OnClickBtn onclick= null;
			public OnClickBtn getOnclick() {
				return onclick;
			}
			public void setOnclick(OnClickBtn onclick) {
				this.onclick = onclick;
			}
			public MyAdapter(List<PrivateEducationDetailModle> data){
				this.data = data;
			}
			
			//固定显示12个时间段
			@Override
			public int getCount() {
				// The count does not depend on how many records there are; getView matches records
				// to cells by hour, not by position.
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

			/**
			 * Null until the first successful list reply, and the click handler does nothing while
			 * it is empty.
			 */
			private String vertifyStatus;
			public String getVertifyStatus() {
				return vertifyStatus;
			}
			public void setVertifyStatus(String vertifyStatus) {
				this.vertifyStatus = vertifyStatus;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ViewHolder holder;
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
				//调用工具类设置时间方法
				Utils.timePading(holder.mtv_time, position, holder.mtv_state);
				// A recycled cell drops the overlay and badge of the slot it showed before.
				holder.mlayout.setVisibility(View.GONE);
				holder.mtv_neworder.setVisibility(View.VISIBLE);
				
				// This is the text timePading just wrote; the part before the first ':' is the
				// hour compared with each record.
				String time_string =  holder.mtv_time.getText().toString();
				final int indexOf = time_string.indexOf(":");
				
				// Every record is checked in turn, so a later record matching the same hour
				// overrides an earlier one's styling.
				for(PrivateEducationDetailModle model:data){
					String startTime = model.getStartTime();
					// startTime must be numeric text; otherwise Long.parseLong throws
					// NumberFormatException.
					String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
					
					// Pads single-digit cell hours: hhtime "09" and cell "9:00" give "0"+"9" =
					// "09", a match, while a cell starting with "1" goes to the unpadded
					// comparison.
					if(hhtime.substring(0,1).equals("0")&&!time_string.substring(0,1).equals("1")){
						if((("0")+time_string.substring(0, indexOf)).equals(hhtime) && model.getStatus().equals("open")){
							//开启时间段
							holder.mtv_state.setVisibility(View.VISIBLE);
							holder.mlayout.setVisibility(View.GONE);
							holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
							holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
							holder.mtv_state.setText(R.string.wating);
						}else if((("0")+time_string.substring(0, indexOf)).equals(hhtime) && model.getStatus().equals("request")){
							//被预约了时间段
							holder.mlayout.setVisibility(View.VISIBLE);
							holder.mtv_state.setVisibility(View.GONE);
							holder.ming_headpic.setImageUrl(model.getPhoto());
							// The hidden state view still gets the text "request", which is what
							// the click handler reads to route to the booking screen.
							holder.mtv_state.setText("request");
						}else if((("0")+time_string.substring(0, indexOf)).equals(hhtime) && model.getStatus().equals("reserved")){
							holder.mlayout.setVisibility(View.VISIBLE);
							holder.mtv_state.setVisibility(View.GONE);
							holder.ming_headpic.setImageUrl(model.getPhoto());
							holder.mtv_state.setText("reserved");
							// Unlike a request, a reserved cell also hides its badge text.
							holder.mtv_neworder.setVisibility(View.GONE);
						}
					}else{
						if(time_string.substring(0, indexOf).equals(hhtime) && model.getStatus().equals("open")){
							//开启时间段
							holder.mtv_state.setVisibility(View.VISIBLE);
							holder.mlayout.setVisibility(View.GONE);
							holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
							holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
							holder.mtv_state.setText(R.string.wating);
						}else if(time_string.substring(0, indexOf).equals(hhtime)  && model.getStatus().equals("request")){
							//被预约时间段
							holder.mlayout.setVisibility(View.VISIBLE);
							holder.mtv_state.setVisibility(View.GONE);
							holder.ming_headpic.setImageUrl(model.getPhoto());
							holder.mtv_state.setText("request");
						}else if(time_string.substring(0, indexOf).equals(hhtime) && model.getStatus().equals("reserved")){
							holder.mlayout.setVisibility(View.VISIBLE);
							holder.mtv_state.setVisibility(View.GONE);
							holder.ming_headpic.setImageUrl(model.getPhoto());
							holder.mtv_state.setText("reserved");
							holder.mtv_neworder.setVisibility(View.GONE);
						}
					}
				}//closefor
				// A fresh listener is set on each bind, so it captures the current position and
				// holder of the recycled cell.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(getVertifyStatus())){
						if(getVertifyStatus().equals("true")){
							String state_string = holder.mtv_state.getText().toString();
							// Open is recognised by the literal "开启", and close by the
							// R.string.wating text that open cells show.
							if(state_string.equals("开启")){
								final CustomDialog dialog = new CustomDialog(getActivity(),R.style.mystyle,R.layout.customdialog,"接单开启提醒","确定要打开该时间接订单吗？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									public void onClick(View v) {
											if(onclick!=null){
												onclick.click(position, holder.mtv_state,"open",holder.mtv_time.getText().toString());
											}
									}
								});
								dialog.show();
							}else if(state_string.equals(getResources().getString(R.string.wating))){
								final CustomDialog dialog = new CustomDialog(getActivity(),R.style.mystyle,R.layout.customdialog,"接单关闭提醒","确定要关闭该时间的接订单？");
								dialog.setOnButtonSureClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										if(onclick!=null){
											onclick.click(position,holder.mtv_state,"close",holder.mtv_time.getText().toString());
										}
									}
								});
								dialog.show();
							}else if(state_string.equals("request")){
								String time_string = holder.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								// Both the zero-padded and the plain hour are tried, and each
								// matching request record starts its own detail activity.
								for(PrivateEducationDetailModle model:data){
									String startTime = model.getStartTime();
									String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									
									if((("0")+time_string.substring(0, indexOf)).equals(hhtime) && model.getStatus().equals("request")){
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										// The record's id goes to the detail screen under the
										// extra "id".
										intent.putExtra("id", model.getPrivateEducationId());
										startActivity(intent);
									
									}else if(time_string.substring(0, indexOf).equals(hhtime)  && model.getStatus().equals("request")){
										intent = new Intent(getActivity(), BookingDetailsPerAty.class);
										intent.putExtra("id", model.getPrivateEducationId());
										startActivity(intent);
									}
								}
							}else if(state_string.equals("reserved")){
								String time_string = holder.mtv_time.getText().toString();
								int indexOf = time_string.indexOf(":");
								for(PrivateEducationDetailModle model:data){
									String startTime = model.getStartTime();
									String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
									
									if((("0")+time_string.substring(0, indexOf)).equals(hhtime) && model.getStatus().equals("reserved")){
										// Reserved records open BookingDetailsAty, whereas request
										// records open BookingDetailsPerAty.
										intent = new Intent(getActivity(), BookingDetailsAty.class);
										intent.putExtra("id", model.getPrivateEducationId());
										startActivity(intent);
										
									}else if(time_string.substring(0, indexOf).equals(hhtime) && model.getStatus().equals("reserved")){
										intent = new Intent(getActivity(), BookingDetailsAty.class);
										intent.putExtra("id", model.getPrivateEducationId());
										startActivity(intent);
									}
								}
							}
						}else{
							// An unverified account gets a notice instead, and touching outside
							// the dialog does not dismiss it.
							CustomDialog dialog = new CustomDialog(getActivity(),R.style.mystyle,R.layout.customikowndialog,"接单开启提醒","你的账户还未通过官方认证，无法发布课程，请耐心等待。");
							dialog.setCanceledOnTouchOutside(false);
							if(dialog!=null){
								if(!dialog.isShowing()){
									dialog.show();
								}
							}
						}
						}
					}
				});
				return convertView;
			}
		}
}
