/*
 * Collects the fields of a group class, a cover image and a venue, then submits them through
 * NetworkRequest. The time pickers store start and end as epoch milliseconds in startTime and
 * endTime; other pages supply the class type (request 1209) and the venue name and id (request
 * 5201). The cover image goes from camera (22) or gallery (44) to a 640 by 640 square crop (3),
 * then to an upload under key 1006 whose reply fills photoUrl. checkToPush requires every field
 * and photoUrl before it asks for confirmation and sends; apiOnSuccess handles both server replies
 * and closes the page with RESULT_OK once the class is published.
 */
package com.android.pelveno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.modle.SpecialSkillModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.network.UploadImgOrVidioRequest;
import com.android.pasing.BasePasing;
import com.android.util.DateTimePickDialogUtil;
import com.android.util.ImageUtils;
import com.android.util.SettingUtils;
import com.android.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布团课页面
 * 
 * 
 */
@ContentView(R.layout.pushclass)
public class PushClassAty extends BaseActivity {
	@ViewInject(parentId = R.id.pushclass_topbar, value = R.id.topbar_backimg)
	private ImageView ming_back;
	@ViewInject(parentId = R.id.pushclass_topbar, value = R.id.topbar_okbtn)
	private ImageView ming_ok;
	@ViewInject(R.id.push_pic)
	private ImageView ming_pic;
	@ViewInject(parentId = R.id.pushclass_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.main_timelayout)
	private RelativeLayout mlayout_time;
	@ViewInject(R.id.pushclass_place)
	private RelativeLayout mlayout_place;
	@ViewInject(R.id.main_timendlayout)
	private RelativeLayout mlayout_Endtime;
	@ViewInject(R.id.main_classtype)
	private RelativeLayout mlayout_classtype;
	@ViewInject(R.id.classtime)
	private TextView mtv_classtime;
	@ViewInject(R.id.classendtime)
	private TextView mtv_classEndtime;
	@ViewInject(R.id.classtype)
	private TextView mtv_classtype;
	@ViewInject(R.id.classsite)
	private TextView mtv_classplace;
	@ViewInject(R.id.classname)
	private EditText medt_name;
	@ViewInject(R.id.classnum)
	private EditText medt_num;
	@ViewInject(R.id.classcost)
	private EditText medt_price;
	@ViewInject(R.id.class_content)
	private EditText medt_classctent;
	@ViewInject(R.id.class_explain)
	private EditText medt_classexplain;
	@ViewInject(R.id.fixed_pushpic)
	private ImageButton mbtn_takepic;
	@ViewInject(R.id.fixed_pushtv)
	private TextView mtv_puchpictv;

	private Intent intent;
	private AlertDialog dialog;
	/**
	 * Screen width in pixels, read once in onCreate; the cropped cover is shown as a square of
	 * this size.
	 */
	private int widthPixels;
	/**
	 * Target file of the latest crop; set by startPhotoZoom and read both when the crop result (3)
	 * arrives and by uploadingImg.
	 */
	private File fileCrop;
	private String token;
	/**
	 * Server URL of the uploaded cover; it stays null until an upload reply with code "0" arrives,
	 * and checkToPush refuses to send while it is empty.
	 */
	private String photoUrl;
	private String placeId;
	/**
	 * Epoch milliseconds; both stay 0 until a picker confirms, and are divided by 1000 when sent.
	 */
	private long startTime;
	private long endTime;
	private UploadImgOrVidioRequest uploadImgOrVidioRequest = new UploadImgOrVidioRequest(this);
	private NetworkRequest request = new NetworkRequest(this);
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ming_ok.setVisibility(View.VISIBLE);
		ming_back.setImageResource(R.drawable.topbar_cancel_btn);
		mtv_title.setText("发布团课");
		// Read from saved settings and null if none was stored; it is passed to both the upload
		// and the publish request.
		token = SettingUtils.getInstance(PushClassAty.this).getValue("access_token", null);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
	}

	@OnClick(R.id.pushclass_place)
	private void placeClick(View view) {
		intent = new Intent(PushClassAty.this, PlaceAty.class);
		startActivityForResult(intent, 5201);
	}

	@OnClick(R.id.fixed_pushpic)
	private void takepic(View view) {
		pushImg();
	}

	@OnClick(R.id.push_pic)
	private void takepic2(View view) {
		pushImg();
	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		this.finish();
	}

	@OnClick(R.id.main_timelayout)
	private void timeChioce(View view) {
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(PushClassAty.this, DateTimePickDialogUtil.MODE_START);
		dateTimePicKDialog.dateTimePicKDialog(mtv_classtime, mtv_classEndtime);
		dateTimePicKDialog.setStartTime(startTime);
		dateTimePicKDialog.setOnSrueBtnClick(new DateTimePickDialogUtil.OnSrueBtnClick() {
			@Override
			public void click(long time) {
				// A picked start also sets endTime one hour later (3,600,000 ms), so a start of
				// 10:00 gives an end of 11:00 until the end picker changes it; a time of 0 falls
				// back to now and now plus one hour.
				if (time != 0) {
					startTime = time;
					endTime = time + 3600000;
					Log.e("sss", "startTime=" + startTime/1000);
				}
				else
				{
					startTime = System.currentTimeMillis();
					endTime = (System.currentTimeMillis() + 3600000);
				}
			}
		});
	}

	@OnClick(R.id.main_timendlayout)
	private void EndTimeChoice(View view) {
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(PushClassAty.this, DateTimePickDialogUtil.MODE_END);
		dateTimePicKDialog.dateTimePicKDialog(null, mtv_classEndtime);
		dateTimePicKDialog.setStartTime(startTime);
		dateTimePicKDialog.setOnSrueBtnClick(new DateTimePickDialogUtil.OnSrueBtnClick() {
			@Override
			public void click(long time) {
				if (time != 0) {
					Log.e("sss", "lo="+time + "startTime=" +startTime);
					// An end earlier than startTime is rejected: the toast shows, the end text is
					// cleared and endTime keeps its old value, so checkToPush stops at the empty
					// end field. A time of 0 sets endTime to now.
					if (time < startTime) {
						Toast.makeText(PushClassAty.this, "课程结束时间的设置不能早于开始时间", Toast.LENGTH_SHORT).show();
						mtv_classEndtime.setText(null);
					}else{
						endTime = time;
					}
					Log.e("sss", "endTime=" + endTime);
				}else
				{
					endTime = System.currentTimeMillis();
				}
			}
		});

	}

	@OnClick(parentId = R.id.pushclass_topbar, value = R.id.topbar_okbtn)
	private void pushClick(View view) {
		checkToPush();
	}

	@OnClick(R.id.main_classtype)
	private void choiceClassType(View view) {
		intent = new Intent();
		intent.setClass(PushClassAty.this, SpecialSkillAty.class);
		intent.putExtra("flag", "101");
		startActivityForResult(intent, 1209);
	}

	/**
	 * Checks run in a fixed order and stop at the first empty field with a single toast; the times
	 * and venue are checked through their text views. Nothing is sent until the user confirms the
	 * dialog.
	 */
	private void checkToPush() {
		Log.e("messi", "startTime/1000"+"endTime/1000="+startTime/1000+"        "+endTime/1000);
		final  String name=medt_name.getText().toString();
		final  String num=medt_num.getText().toString();
		final  String price=medt_price.getText().toString();
		final  String classcontent=medt_classctent.getText().toString();
		final  String classexplain=medt_classexplain.getText().toString();
		String type=mtv_classtype.getText().toString();
		String start=mtv_classtime.getText().toString();
		String end=mtv_classEndtime.getText().toString();
		String place=mtv_classplace.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showShortToast("请填写课程名称");
			return;
		}
		if (TextUtils.isEmpty(type)) {
			showShortToast("请填写课程类型");
			return;
		}
		if (TextUtils.isEmpty(start)) {
			showShortToast("请填写课程开始时间");
			return;
		}
		if (TextUtils.isEmpty(end)) {
			showShortToast("请填写课程结束时间");
			return;
		}
		if (TextUtils.isEmpty(place)) {
			showShortToast("请填写课程地点");
			return;
		}
		if (TextUtils.isEmpty(num)) {
			showShortToast("请填写容纳名额");
			return;
		}
		if (TextUtils.isEmpty(price)) {
			showShortToast("请填写课程价格");
			return;
		}
		if (TextUtils.isEmpty(photoUrl)) {
			showShortToast("请上传团课宣传图");
			return;
		}
		CustomDialog dialog=new CustomDialog(PushClassAty.this, R.style.mystyle, R.layout.customdialog,"发布提示","团课已经发布不可修改和删除，请认真审核课程内容，是否确认发布");
		dialog.setOnButtonSureClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen stays locked until the PUSHCLASSOBJECT reply arrives; times go out as
				// whole seconds, so 90,500 ms becomes "90".
				lockScreen(true);
				request.pushClass(APIKey.PUSHCLASSOBJECT, token, name, "1",startTime/1000+"",endTime/1000+"",placeId,num,price,"coachname",classcontent,classexplain, photoUrl);
			}
		});
		dialog.show();
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		// key tells which request a reply belongs to; 1006 is the cover upload started in
		// uploadingImg.
		switch (key) {
		case 1006:
			Log.e("bell", "上传团课宣传图返回=" + strMsg);
			try {
				JSONObject json = new JSONObject(strMsg);
				// Only code "0" stores the URL; any other code or malformed JSON leaves photoUrl
				// as it was.
				if (json.getString("code").equals("0")) {
					JSONObject data = json.getJSONObject("data");
					photoUrl = data.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case APIKey.PUSHCLASSOBJECT:
			Log.e("bell", "发布团课返回=" + strMsg);
			try {
				// releaseScreen runs before parsing, so it is reached even if the parse throws;
				// only code 0 shows the success toast and closes the page with RESULT_OK.
				releaseScreen();
				BasePasing pasing = gson.fromJson(strMsg, BasePasing.class);
				if (pasing.getCode() == 0) {
					showShortToast("发布成功");
					setResult(Activity.RESULT_OK);
					this.finish();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The class type comes back with result code 1324 and its name under "tv". Camera (22) and
		// gallery (44) results both lead into startPhotoZoom, whose crop returns under code 3.
		if (requestCode == 1209 && resultCode == 1324) {
			mtv_classtype.setText(data.getStringExtra("tv"));
		} else if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
			// The camera wrote its picture to photo.jpg on external storage, the path that pushImg
			// passed as EXTRA_OUTPUT.
			File temp = new File(Environment.getExternalStorageDirectory() + "/photo.jpg");
			startPhotoZoom(Uri.fromFile(temp));
		} else if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
			startPhotoZoom(data.getData());
		} else if (requestCode == 5201 && resultCode == Activity.RESULT_OK) {
			 SpecialSkillModle venue=(SpecialSkillModle)data.getSerializableExtra("modle");
			 mtv_classplace.setText(venue.getName());
			 // Only the name is shown; placeId is what the publish request sends.
			 placeId=venue.getId();
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// Decodes the crop written to fileCrop with 640 by 640 as size arguments, shows it as
			// a square as wide as the screen, hides the add-picture prompt and starts the upload.
			Bitmap photo = ImageUtils.convertToBitmap(fileCrop.getPath(), 640, 640);
			ming_pic.setImageBitmap(photo);
			LinearLayout.LayoutParams layout=(LinearLayout.LayoutParams)ming_pic.getLayoutParams();
			layout.width=widthPixels;
			layout.height=widthPixels;
			ming_pic.setLayoutParams(layout);
			mbtn_takepic.setVisibility(View.GONE);
			mtv_puchpictv.setVisibility(View.GONE);
			uploadingImg();
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Each crop gets a new file named by the current time in milliseconds, so earlier crops
		// are not overwritten.
		fileCrop = new File(ImageUtils.getAlbumDir(), System.currentTimeMillis()+".jpg");
		Log.e("messi", "路径" + fileCrop.getPath());
		Uri imageUri = Uri.fromFile(fileCrop);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// 裁剪结果写入 fileCrop，不直接返回 bitmap
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The result arrives in onActivityResult under request code 3.
		startActivityForResult(intent, 3);
	}

	private void uploadingImg() {
		// The reply arrives in apiOnSuccess with key 1006.
		uploadImgOrVidioRequest.uploadHeadImg(1006, token, "tuanCover", fileCrop, null);
	}

	/**
	 * Resolves a content Uri to a file path through the DATA column of the first row; a null Uri
	 * or one with an empty authority returns null.
	 */
	public String getPath(Uri uri) {
		if (uri == null || uri.getAuthority().equals("")) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Shows a bottom-aligned dialog with camera and gallery choices; each choice cancels the
	 * dialog before starting its activity.
	 */
	private void pushImg() {
		dialog = new AlertDialog.Builder(PushClassAty.this).create();
		dialog.setCanceledOnTouchOutside(true);// 设置点击外部消失
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);// 添加动画效果
		dialog.show();
		window.setContentView(R.layout.genderlayout);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a fixed file, so each capture replaces the previous
				// photo.jpg; the result is read under request code 22.
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photo.jpg")));
				startActivityForResult(intent, 22);
			}
		});
		// 添加图片监听
		window.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				try {
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 44);
				} catch (ActivityNotFoundException e) {
					showShortToast("没有找到照片");
				}
			}
		});
	}
}
