/*
 * Edits the coach's personal profile. On open it fills the form from the server when online, or
 * from the last server reply cached in settings when offline. Save sends every field, plus the
 * chosen sex id, in one update request and closes the screen once the server answers with code 0.
 * The sex is picked in a bottom dialog that sets both the shown label and the sexId field sent on
 * save. Replies for the load and the update both arrive through apiOnSuccess and are told apart by
 * their key.
 */
package com.android.pelveno;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.util.SettingUtils;
import com.android.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @描述:个人简历
 ***/
@ContentView(R.layout.personalresume)
public class PersonalResumeAty extends BaseActivity {
	@ViewInject(value = R.id.topbar_title, parentId = R.id.personsm_topbar)
	private TextView mtv_topbar;

	@ViewInject(R.id.person_age)
	private EditText medt_age;

	@ViewInject(R.id.person_height)
	private EditText medt_height;

	@ViewInject(R.id.person_weight)
	private EditText medt_weight;

	@ViewInject(R.id.person_education)
	private EditText medt_education;

	@ViewInject(R.id.person_certificate)
	private EditText medt_certificate;

	@ViewInject(R.id.person_honorary)
	private EditText medt_honorary;

	@ViewInject(R.id.person_cv)
	private EditText medt_introduction;

	@ViewInject(R.id.person_name)
	private TextView mtv_sex;

	@ViewInject(R.id.person_save)
	private Button mbtn_save;

	@ViewInject(R.id.personsm_sexlayout)
	private RelativeLayout mlayout_sex;

	private NetworkRequest request = new NetworkRequest(this);
	private String token;
	private AlertDialog dialog;
	/**
	 * Only the sex dialog sets this. Loading a profile changes the label but not this value, so it
	 * is null on save unless the user has picked a sex.
	 */
	private String sexId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_topbar.setText("个人简介");
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		judgeNetwork();

	}

	public void back(View v) {
		finish();
	}

	@OnClick(R.id.person_save)
	private void saveClick(View v) {
		// Fields are sent as typed, including empty strings; nothing is checked before the
		// request.
		String introduction = medt_introduction.getText().toString();
		String age = medt_age.getText().toString();
		String height = medt_height.getText().toString();
		String weight = medt_weight.getText().toString();
		String education = medt_education.getText().toString();
		String certificate = medt_certificate.getText().toString();
		String honorary = medt_honorary.getText().toString();
		// The update reply's handler releases this lock.
		lockScreen(true);
		request.updateCoachProfile(APIKey.UPDATEPROFILE, token, age,
				height, weight, sexId, introduction, education, certificate,
				honorary);
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@OnClick(R.id.personsm_sexlayout)
	private void sexClick(View v) {
		// A new dialog is built on each tap and stored in the field, which the button handlers
		// read when they are clicked.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);
		dialog.show();

		// The layout is set after show(), because showing an AlertDialog installs its own content
		// view, which would replace a layout set earlier.
		window.setContentView(R.layout.genderlayout2);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		window.findViewById(R.id.gander_man2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// Save sends "1" after this choice and "2" after the other one; cancel
						// keeps whatever was chosen before.
						sexId = "1";
						mtv_sex.setText("男");
					}
				});

		window.findViewById(R.id.gander_woman2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						sexId = "2";
						mtv_sex.setText("女");
					}
				});

		window.findViewById(R.id.gander_cancle2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				});
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.UPDATEPROFILE:
			Log.e("dev_b", "更新教练基本信息=" + strMsg);
			releaseScreen();
			try {
				JSONObject json = new JSONObject(strMsg);
				// Any other code keeps the screen open with the typed values. A reply that is not
				// JSON, or that lacks a code, is only logged.
				if (json.getString("code").equals("0")) {
					showShortToast("提交成功");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.OBTAINCOACHINFO:
			Log.e("dev_b", "个人简历=" + strMsg);
			// The raw reply is cached before parsing, whatever its code, and judgeNetwork reads it
			// back when offline.
			SettingUtils.getInstance(this).saveValue("personresume", strMsg);
			addData(strMsg);
			break;
		default:
			break;
		}
	}
	
	private void addData(String strMsg){
		try {
			JSONObject json = new JSONObject(strMsg);
			if (json.getString("code").equals("0")) {
				// Fields are filled in this order, and getString throws on a missing key. So one
				// absent key leaves that field and every later one unchanged.
				JSONObject object = json.getJSONObject("data");
				medt_age.setText(object.getString("age"));
				medt_certificate.setText(object.getString("certificate"));
				medt_education.setText(object.getString("education"));
				medt_height.setText(object.getString("height"));
				medt_honorary.setText(object.getString("honorary"));
				medt_introduction.setText(object.getString("introduction"));
				medt_weight.setText(object.getString("weight"));
				String sex = object.getString("sex");
				
				mtv_sex.setText(Utils.getGandar(sex));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// load from the server when online, otherwise fall back to the cached profile
	private void judgeNetwork(){
		if(Utils.isNetworkConnected(this)){
			request.obtainProfile(APIKey.OBTAINCOACHINFO,token);
		}else{
			String personresume = SettingUtils.getInstance(this).getValue("personresume", null);
			if(!TextUtils.isEmpty(personresume)){
				addData(personresume);
			}
		}
		
	}
}
