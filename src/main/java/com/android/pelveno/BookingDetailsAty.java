/*
 * Shows one confirmed private-training booking. It locks the screen and asks the server for the
 * booking whose id arrived in the intent extra "id". From the reply it fills the customer's photo,
 * nickname, venue and time. The same reply supplies the chat account, name and photo that
 * chatClick passes to ChatAty. Until a successful reply has been handled, those chat extras are
 * null.
 */
package com.android.pelveno;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/* 预约详情 */
@ContentView(R.layout.bookingdetails)
public class BookingDetailsAty extends BaseActivity{
	
	private NetworkRequest request=new NetworkRequest(this);
	private Intent intent;
	private String token;
	/**
	 * These stay null until a successful details reply sets them.
	 */
	private String imAccount,nickName,photo; //用于启动聊天
	
	@ViewInject(parentId = R.id.book_topbar2, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.book_layoutchat_name2)
	private TextView mtv_nickname;
	@ViewInject(R.id.book_layoutchat_img2)
	private RoundImageView ming_head;
	@ViewInject(R.id.book_layoutplace_two2)
	private TextView mtv_place;
	@ViewInject(R.id.book_layouttime_two)
	private TextView mtv_time02;
	@ViewInject(R.id.book_layoutchat_two2)
	private ImageView ming_chat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		mtv_title.setText("预约详情");
		String id=getIntent().getStringExtra("id");
		token= SettingUtils.getInstance(this).getValue("access_token", null);
		// Passing true means a key press does not finish the screen while it waits; both reply
		// paths release the dialog.
		lockScreen(true);
		request.getEducationDetail(APIKey.RESULTOFEDATILS, id);
	}
	
	/**
	 * 返回键
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	// 启动聊天
	@OnClick(R.id.book_layoutchat_two2)
	private void chatClick(View view){
		intent=new Intent(BookingDetailsAty.this,ChatAty.class);
		intent.putExtra("imAccount", imAccount);
		intent.putExtra("nickname", nickName);
		intent.putExtra("photo", photo);
		startActivity(intent);
	}
	
	@Override
	public void apiOnFailure(int requestCode, String strMsg) {
		super.apiOnFailure(requestCode, strMsg);
		releaseScreen();
	}

	@Override
	public void apiOnSuccess(int requestCode,  String strMsg) {
		super.apiOnSuccess(requestCode, strMsg);
		switch(requestCode){
		case APIKey.RESULTOFEDATILS: //私教预约的查看详情
				Log.e("messi", "查看预约详情="+strMsg);
				try{
					// Released before parsing, so a parse error still clears the wait dialog.
					releaseScreen();
					JSONObject object=new JSONObject(strMsg);
					// org.json getString turns a numeric code into text, so a code sent as the
					// number 0 also matches "0".
					if(object.getString("code").equals("0")){
						JSONObject data=object.getJSONObject("data");
						// Each getJSONObject or getString throws JSONException when its key is
						// missing, which stops the rest of the fill at that point.
						JSONObject appointmentUserInfo=data.getJSONObject("appointmentUserInfo");
						
						ming_head.setImageUrl(appointmentUserInfo.getString("photo")); //用户头像
						mtv_nickname.setText(appointmentUserInfo.getString("nickname")); //用户名
						// 用于启动聊天
						imAccount=appointmentUserInfo.getString("imAccount"); //IM账号
						nickName=appointmentUserInfo.getString("nickname");
						photo=appointmentUserInfo.getString("photo");
						
						JSONObject venue=data.getJSONObject("venue");
						String place=venue.getString("name");
						// An empty venue name leaves the layout's own text in place.
						if(!TextUtils.isEmpty(place)){
							mtv_place.setText(place);
						}
						
						// startTime and endTime are numeric strings; the text shown is the date,
						// two spaces, then start-end.
						String date=TimeUtils.paserTime(Long.parseLong(data.getString("startTime")));
						String starttime=TimeUtils.paserTimeLM(Long.parseLong(data.getString("startTime")));
						String endtime=TimeUtils.paserTimeLM(Long.parseLong(data.getString("endTime")));
						
						mtv_time02.setText(date+"  "+starttime+"-"+endtime);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}
	}

}
