/*
 * Collects a coach's profile for review (head photo, name, teaching years, phone, ID number, front
 * and back ID-card photos, speciality tags, service venues and city) and sends it with
 * NetworkRequest.submitExamineInfo. Fields may be pre-filled from a JSON extra, and the stored
 * server photo URLs are reused until a new crop replaces them. Picker screens and the camera,
 * gallery and crop steps report back through onActivityResult by request code. Uploads report back
 * through apiOnSuccess and apiOnFailure by key, where one success starts the next upload or the
 * submit. The comma-ended id builders, the photo URL fields and the screen lock are shared across
 * these callbacks.
 */
package com.android.pelveno;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.modle.ExamineInfoModle;
import com.android.modle.SpecialSkillModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.network.UploadImgOrVidioRequest;
import com.android.pasing.ExamineInfoPasing;
import com.android.util.ImageUtils;
import com.android.util.LocationUtil;
import com.android.util.SettingUtils;
import com.android.view.RoundImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练身份信息界面
 */
@ContentView(R.layout.coachinfoexam)
public class CoachInfoExamAty extends BaseActivity {
	
	@ViewInject(parentId = R.id.coachinfo_topbar, value = R.id.topbar_title)
	private TextView mtv_topbar;
	/**
	 * 修改头像，进行头像操作
	 */
	@ViewInject(R.id.coach_headview)
	private RoundImageView mimg_head;
	/**
	 * 专长文本，进行专长设置
	 */
	@ViewInject(R.id.fixed_zhuangtv)
	private LinearLayout mlayout_extv;
	/**
	 * 专长添加，进行专长的编辑
	 */
	@ViewInject(R.id.zhchang)
	private RelativeLayout mlayout_expertise;
	/**
	 * 热门城市点击的时候，进行城市的编辑
	 */
	@ViewInject(R.id.info_citylayout)
	private RelativeLayout mlayout_hotcitys;
	/**
	 * 显示热门城市的文本
	 */
	@ViewInject(R.id.info_city)
	private TextView mtv_city;
	/**
	 * 服务场馆的按钮，进行服务场馆的设置
	 */
	@ViewInject(R.id.fuwu_place)
	private RelativeLayout mlayout_place;
	/**
	 * Front ID-card preview: either loaded from its server URL during pre-fill or decoded from the
	 * cropped file in request 4; ming_idpic_back plays the same role for the back photo.
	 */
	@ViewInject(R.id.info_updataimgpic)
	private ImageView ming_idpic;
	/**
	 * 显示服务场馆的文本
	 */
	@ViewInject(R.id.info_venuestv)
	private TextView mtv_venues;
	/**
	 * 设置点击之后，进行手持身份证上传的功能
	 */
	@ViewInject(R.id.info_updataimg_layout)
	private RelativeLayout mlayout_upimg;
	/**
	 * 显示覆盖的文本
	 */
	@ViewInject(R.id.info_updataimg)
	private TextView mtv_upimg;
	/**
	 * Sent as the name argument; the normal submit path stops with a toast when it is empty.
	 */
	@ViewInject(R.id.info_name)
	private EditText medt_name;
	/**
	 * Sent as the age argument; its empty-check toast asks for teaching years.
	 */
	@ViewInject(R.id.info_schoolage)
	private EditText medt_age;
	/**
	 * 输入手机号码
	 */
	@ViewInject(R.id.info_phone)
	private EditText medt_phone;
	/**
	 * 输入身份证号码
	 */
	@ViewInject(R.id.info_idcard)
	private EditText medt_idcard;
	/**
	 * Speciality ids, each followed by a comma (ids 12 and 5 give "12,5,"). Filled either from the
	 * pre-fill data or from the SpecialSkillAty result, and always rebuilt together with the tag
	 * views and skillList.
	 */
	private StringBuilder specialityList = new StringBuilder();//标签的Id
	/**
	 * Selected venues. This list, not venuesBuilder, decides in hasSkillsAndVenues whether a venue
	 * was chosen, and it is replaced whole by the list PlaceSiteAty returns.
	 */
	private List<SpecialSkillModle> vanuesList = new ArrayList<SpecialSkillModle>();//场馆
	/**
	 * Venue ids with a trailing comma each, kept in step with vanuesList wherever that list is
	 * set.
	 */
	private StringBuilder venuesBuilder = new StringBuilder();
	private AlertDialog dialog;
	/**
	 * Shared by the picker, camera and gallery launches and by the success screen; each use
	 * overwrites it.
	 */
	private Intent intent;
	/**
	 * JPEG of the last cropped head photo, written by setPicToView and uploaded by upPicToService;
	 * the previous file is deleted when a new one is written.
	 */
	private File file;
	private String token;
	/**
	 * Size and margin of the ID-card previews, read once in onCreate and applied both by
	 * setImgMargin and by crop results 4 and 5.
	 */
	private int widthPixels;//宽度
	private int hightPixels;//高度
	private int marginPixels;//边距
	@ViewInject(R.id.coach_sbmit)
	private Button mbtn_submit;
	/**
	 * City name from the first location fix; the label, not this field, is what gets submitted.
	 */
	private String city;
	/**
	 * Server URL of the head photo, from the pre-fill data or from a successful 1006 upload; the
	 * normal submit path refuses to continue without it.
	 */
	private String photoUrl;
	private DisplayImageOptions options;
	/**
	 * Its replies arrive in apiOnSuccess and apiOnFailure under the key passed to each upload:
	 * 1006 head, 1019 and 1025 normal chain, 1101 and 1102 single re-upload.
	 */
	private UploadImgOrVidioRequest uploadImgOrVidioRequest = new UploadImgOrVidioRequest(this);//上传头像和证件照
	private NetworkRequest request = new NetworkRequest(this);//上传资料审核
	/**
	 * Crop target for the front photo, created in startIDcardPhotoZoom before the crop starts; the
	 * normal path requires it and the fields below, and the 1102 branch uploads it.
	 */
	private File fileHaveIdCard;//手持身份证
	private File fileBackHaveIdCard;
	/**
	 * Server URL of the front photo from the pre-fill data. Request 4 sets it to null once a new
	 * front crop is shown, so a non-empty value means the stored photo is still current and needs
	 * no upload.
	 */
	private String identyPhotoUrl;
	private String identyPhotoBackUrl;
	@ViewInject(R.id.info_updataimgpic02)
	private ImageView ming_idpic_back;
	@ViewInject(R.id.info_updataimg02)
	private TextView mtv_upimg_back;
	private Gson gson = new Gson();
	/**
	 * Assembled "front,back" URL string for the normal path: 1019 appends the front URL and a
	 * comma, then 1025 appends the back URL.
	 */
	private StringBuilder identificationPhoto;//身份证照片
	private LocationUtil locationUtil;
	/**
	 * Current tags as models, handed to SpecialSkillAty as "infolist" so it can show the existing
	 * choice.
	 */
	private List<SpecialSkillModle> skillList = new ArrayList<SpecialSkillModle>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		identificationPhoto = new StringBuilder();
		mtv_topbar.setText("教练信息审核");
		// Null when no token is stored; it is passed to every upload and to the submit.
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		// Location starts with the screen; the listener stops it after the first fix, and
		// onDestroy stops it if no fix arrived.
		locationUtil = new LocationUtil(this,myLitener);
		locationUtil.startLocation();
		
		// getDimensionPixelOffset truncates the dimension to whole pixels.
		widthPixels = this.getResources().getDimensionPixelOffset(R.dimen.infoidentity_width);
		hightPixels = this.getResources().getDimensionPixelOffset(R.dimen.infoidentity_height);
		marginPixels = this.getResources().getDimensionPixelOffset(R.dimen.infoidentity_margin);
		
		Log.e("sss", String.valueOf(widthPixels)+"=widthPixels"+
					"hightPixels="+hightPixels);
		// Must run before getDataBymodify, which displays the ID photos with these options.
		configurePic();
		getDataBymodify();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before the first fix stops the location client here.
		locationUtil.stopLocation();
	}
	/**
	 * 配置处理图片的属性
	 */
	private void configurePic() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}
	/**
	 * 直接拿到上一帧数据显示在控件上
	 */
	private void getDataBymodify() {
		// Without this extra the screen opens empty and only the normal submit path can be used.
		String strMsg = getIntent().getStringExtra("strMsg");
		if (TextUtils.isEmpty(strMsg)) {
			return;
		}
		ExamineInfoPasing json = gson.fromJson(strMsg, ExamineInfoPasing.class);
		// A non-zero code leaves every field empty, the same as having no extra.
		if (json.getCode() != 0) {
			return;
		}
		ExamineInfoModle data = json.getData();
		mimg_head.setImageUrl(data.getPhoto());
		photoUrl=data.getPhoto();
		medt_name.setText(data.getName());
		medt_age.setText(data.getAge());
		medt_phone.setText(data.getPhoneNum());
		medt_idcard.setText(data.getIdentificationNum());
		// One LayoutParams object is shared by every tag view, so the rightMargin set after the
		// first setLayoutParams call still reaches all of them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		List<SpecialSkillModle> specialityData = data.getSpecialityList();
		// Seeds skillList so the first trip to SpecialSkillAty shows the existing tags.
		skillList.addAll(specialityData);
		for(SpecialSkillModle modle:specialityData){
			specialityList.append(modle.getId()).append(",");
			TextView mtv = new TextView(this);
			mtv.setText(modle.getName());
			mtv.setLayoutParams(lp);
			lp.rightMargin = 10;
			mlayout_extv.addView(mtv);
		}
			List<SpecialSkillModle> venuesData = data.getVenuesList();
			// With three venues the label shows the first venue's name, then a second line
			// carrying the count 3; a single venue shows its name only.
			if(venuesData.size()>0){
				if(venuesData.size()>1){
					mtv_venues.setText(venuesData.get(0).getName()+"\n"+"等"+venuesData.size()+"个场馆");
				}else{
					mtv_venues.setText(venuesData.get(0).getName());
				}
				// Builds the same comma-ended id string that a PlaceSiteAty result would build in
				// request 2048.
				for (int i = 0; i < venuesData.size(); i++) {
					venuesBuilder.append(venuesData.get(i).getId()).append(",");
				}
				Log.e("sss", "初始的venuesBuilder="+venuesBuilder.toString());
				vanuesList.addAll(venuesData);
			}
			
			// Expects at least two entries, index 0 the front and index 1 the back; a shorter list
			// throws IndexOutOfBoundsException here.
			List<String> identificationPhotoData = data.getIdentificationPhoto();
			imageLoader.displayImage(identificationPhotoData.get(0), ming_idpic, options);
			setImgMargin(ming_idpic, mtv_upimg);
			// Keeping the URL lets sublitClick send this photo again without re-uploading it.
			identyPhotoUrl = identificationPhotoData.get(0);
			imageLoader.displayImage(identificationPhotoData.get(1), ming_idpic_back, options);
			setImgMargin(ming_idpic_back, mtv_upimg_back);
			identyPhotoBackUrl = identificationPhotoData.get(1);
		
		
	}
	/**
	 * 设置证件照片的大小和边距，并隐藏覆盖的文本
	 */
	private void setImgMargin(ImageView img,TextView tv){
		// The cast only holds while the ImageView's parent in the layout is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
		layoutParams.width = widthPixels;
		layoutParams.height = hightPixels;
		layoutParams.bottomMargin = marginPixels;
		layoutParams.topMargin = marginPixels;
		layoutParams.rightMargin = marginPixels;
		layoutParams.leftMargin = marginPixels;
		img.setLayoutParams(layoutParams);
		// Hides the placeholder text that covers the empty image slot.
		tv.setVisibility(View.GONE);
	}
	public void back(View v) {
		finish();
	}
	@OnClick(R.id.zhchang)
	private void expertiseClick(View v) {
		// The chosen tags come back as request 1024 in a map from id to name.
		Intent intent = new Intent(this, SpecialSkillAty.class);
		intent.putExtra("infolist", (Serializable)skillList);
		Log.e("skill", "传过去skillList.size="+skillList.size());
		Log.e("skill", "····specialityList····="+specialityList.toString());
		startActivityForResult(intent, 1024);
	}
	@OnClick(R.id.coach_sbmit)
	private void sublitClick(View v){
		String name = medt_name.getText().toString();
		String age = medt_age.getText().toString();
		String idcard = medt_idcard.getText().toString();
		String phone = medt_phone.getText().toString();
		// This guard runs only when at least one stored server photo is kept; the fully fresh path
		// checks skills and venues later, after the head photo, name and age.
		if((!TextUtils.isEmpty(identyPhotoUrl)||!TextUtils.isEmpty(identyPhotoBackUrl))&&!hasSkillsAndVenues()){
			return;
		}
		// Both stored photos are unchanged, so the form is submitted at once with no upload and
		// without locking the screen.
		if(!TextUtils.isEmpty(identyPhotoUrl)&&!TextUtils.isEmpty(identyPhotoBackUrl)){
			// Both id builders end with a trailing comma, so dropping the last character turns
			// "3,7," into "3,7". The check above keeps both builders non-empty.
			request.submitExamineInfo(APIKey.SUBMITEXAMINFO, name, photoUrl, phone, token, 
					age, specialityList.toString().substring(0, specialityList.toString().length()-1),
					venuesBuilder.toString().substring(0, venuesBuilder.toString().length()-1),
					idcard, identyPhotoUrl+","+identyPhotoBackUrl, mtv_city.getText().toString());
			return;
		}
		// The front is kept and the back was replaced: only the back file is uploaded, and the
		// 1101 reply submits the kept front URL together with the new back URL.
		if(!TextUtils.isEmpty(identyPhotoUrl)&&TextUtils.isEmpty(identyPhotoBackUrl)){
			lockScreen(true);
			uploadImgOrVidioRequest.uploadHeadImg(1101, token, "identification", fileBackHaveIdCard, null);
			return;
		}
		// The back is kept and the front was replaced: the 1102 reply pairs the new front URL with
		// the kept back URL.
		if(TextUtils.isEmpty(identyPhotoUrl)&&!TextUtils.isEmpty(identyPhotoBackUrl)){
			lockScreen(true);
			uploadImgOrVidioRequest.uploadHeadImg(1102, token, "identification", fileHaveIdCard, null);
			return;
		}
		// Reached only when both photo URLs are empty, either on a fresh screen or after both
		// photos were re-cropped.
		Log.e("ssss", "正常流程");
		if(TextUtils.isEmpty(photoUrl)){
			showShortToast("请上传头像");
			return;
		}
		if(TextUtils.isEmpty(name)){
			showShortToast("请填写姓名");
			return;
		}
		if(TextUtils.isEmpty(age)){
			showShortToast("请填写教龄");
			return;
		}
		if(!hasSkillsAndVenues()){
			return;
		}
		if(TextUtils.isEmpty(phone)){
			showShortToast("请填写手机号");
			return;
		}
		if(TextUtils.isEmpty(idcard)){
			showShortToast("请填写身份证号");
			return;
		}
		// Both cropped files are needed because the chain uploads the front first and then the
		// back.
		if(fileHaveIdCard==null){
			showShortToast("请上传手持身份证照片");
			return;
		}
		if(fileBackHaveIdCard==null){
			showShortToast("请上传手持身份证照片");
			return;
		}
		lockScreen(true);
		// A chain that failed earlier may have left its front URL here.
		identificationPhoto.delete(0, identificationPhoto.length());
		// Starts the full chain: the front upload (1019) triggers the back upload (1025), and its
		// success submits the form (1012). The screen stays locked from here until the 1012
		// response, or until a step of the chain fails.
		uploadImgOrVidioRequest.uploadHeadImg(1019, token, "identification", fileHaveIdCard, null);
	}
	private boolean hasSkillsAndVenues(){
		// Counts the tag views rather than specialityList; both are rebuilt together in request
		// 1024 and in the pre-fill.
		if(mlayout_extv.getChildCount()==0){
			showShortToast("请选择专长");
			return false;
		}
		if(vanuesList.isEmpty()){
			showShortToast("请选择服务场馆");
			return false;
		}
		return true;
	}
	/*
	 * 选择服务场馆<<<<<<>>>>>>
	 * 
	 */
	@OnClick(R.id.fuwu_place)
	private void placeClick(View v) {
		intent = new Intent(this, PlaceSiteAty.class);
		// Passes the current selection only when it is non-empty; the result comes back as request
		// 2048 under "backlist".
		if(vanuesList!=null&&vanuesList.size()>0){
			intent.putExtra("venues", (Serializable)vanuesList);
		}
		startActivityForResult(intent, 2048);
	}

	/**
	 * 进行头像上传的操作
	 */
	@OnClick(R.id.coach_headview)
	private void headImgClick(View v) {
		showUploadPicRem();

	}
/*
 * 设置热门城市
 */
	@OnClick(R.id.info_citylayout)
	private void hotCityClick(View v) {
		// The picked name comes back as request 4488 under "cityName" and replaces the label.
		intent = new Intent(this, HotCitysAty.class);
		startActivityForResult(intent, 4488);
	}
	@OnClick(R.id.info_updataimg_layout)
	private void loadingHeadImg(View v){
		// Bottom dialog with camera and gallery choices for the front ID photo. Codes 22 and 44
		// send the result on to startIDcardPhotoZoom.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);
		dialog.show();
		window.setContentView(R.layout.genderlayout);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// The camera writes photo.jpg in external storage, and the result for code
						// 22 reads that same fixed path, so the two must match.
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 人为地启动相机
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"photo.jpg")));
						startActivityForResult(intent, 22);
					}
				});
		window.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						try {
							// ACTION_PICK on the images collection; when no app can handle it, the
							// catch below shows a toast instead of crashing.
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, 44);
						} catch (ActivityNotFoundException e) {
							showShortToast("没有找到照片");
						}
					}
				});
	}
	@OnClick(R.id.info_updataimg_layout02)
	private void loadingHeadImgBack(View v){
		// Same dialog as loadingHeadImg, but codes 222 and 444 route the result to the back-photo
		// crop.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);
		dialog.show();
		window.setContentView(R.layout.genderlayout);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 人为地启动相机
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"photo.jpg")));
						startActivityForResult(intent, 222);
					}
				});
		window.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						try {
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, 444);
						} catch (ActivityNotFoundException e) {
							showShortToast("没有找到照片");
						}
					}
				});
	}
	/**
	 * 设置上传头像的的dialog
	 */
	private void showUploadPicRem() {
		// Head-photo dialog with codes 2 (camera) and 1 (gallery); both lead to startPhotoZoom and
		// then to request 3.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);
		dialog.show();
		window.setContentView(R.layout.genderlayout);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 人为地启动相机
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"photo.jpg")));
						startActivityForResult(intent, 2);
					}
				});
		window.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						try {
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
							showShortToast("没有找到照片");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 1:// 从相册里面选择
				if (data != null) {
					Uri uri = data.getData();
					/*
					 * 调用剪切的方法
					 */
					startPhotoZoom(uri);
				}
				break;
			case 2:// 从相机里面选择
				// Reads the file that the code-2 camera intent was told to write.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/photo.jpg");
				/*
				 * 剪切
				 */
				startPhotoZoom(Uri.fromFile(temp));
				break;
			// Crop result for the head photo: setPicToView writes the JPEG that upPicToService
			// then uploads under key 1006.
			case 3:
				// 显示剪裁后的头像并上传
				if (data != null)
					setPicToView(data);
				upPicToService();
				break;
			case 22:// 从相机里面选择正面照片
				File files = new File(Environment.getExternalStorageDirectory()
						+ "/photo.jpg");
				startIDcardPhotoZoom(Uri.fromFile(files));
				break;
			case 222:// 从相机里面选择反面照片
				File filesback = new File(Environment.getExternalStorageDirectory()
						+ "/photo.jpg");
				startIDcardBackPhotoZoom(Uri.fromFile(filesback));
				break;
			case 44:// 从相册里面选择照片
				// The gallery reply carries the picked image's Uri as its data.
				Uri uris = data.getData();
				/*
				 * 调用剪切的方法
				 */
				startIDcardPhotoZoom(uris);
				break;
			case 444:// 从相册里面选择照片,背面照片
				Uri urisback = data.getData();
				/*
				 * 调用剪切的方法
				 */
				
				startIDcardBackPhotoZoom(urisback);
				
				break;
			// The crop wrote straight to fileHaveIdCard; ImageUtils decodes it with 640 by 640
			// arguments, matching the crop output size.
			case 4:
				Bitmap bitmap = ImageUtils.convertToBitmap(
						fileHaveIdCard.getPath(), 640, 640);
				ming_idpic.setImageBitmap(bitmap);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ming_idpic
						.getLayoutParams();
				layoutParams.width = widthPixels;
				layoutParams.height = hightPixels;
				layoutParams.bottomMargin = marginPixels;
				layoutParams.topMargin = marginPixels;
				layoutParams.rightMargin = marginPixels;
				layoutParams.leftMargin = marginPixels;
				ming_idpic.setLayoutParams(layoutParams);
				mtv_upimg.setVisibility(View.GONE);
				// Marks the stored front URL as replaced, so sublitClick uploads this file instead
				// of reusing the URL.
				identyPhotoUrl=null;
				break;
			case 5:
				Bitmap bitmaplast = ImageUtils.convertToBitmap(
						fileBackHaveIdCard.getPath(), 640, 640);
				ming_idpic_back.setImageBitmap(bitmaplast);

				RelativeLayout.LayoutParams layoutParamsback = (RelativeLayout.LayoutParams) ming_idpic_back
						.getLayoutParams();
				layoutParamsback.width = widthPixels;
				layoutParamsback.height = hightPixels;
				layoutParamsback.bottomMargin = marginPixels;
				layoutParamsback.topMargin = marginPixels;
				layoutParamsback.rightMargin = marginPixels;
				layoutParamsback.leftMargin = marginPixels;
				ming_idpic_back.setLayoutParams(layoutParamsback);
				mtv_upimg_back.setVisibility(View.GONE);
				// Marks the stored back URL as replaced, the same way as request 4 does for the
				// front.
				identyPhotoBackUrl=null;
				break;
			// All three speciality holders are cleared and then rebuilt from the returned map, so
			// tags left out of the new choice disappear.
			case 1024:
				@SuppressWarnings("unchecked")
				Map<String, String> checkMap = (Map<String, String>) data
						.getSerializableExtra("specialityList");
				mlayout_extv.removeAllViews();
				skillList.clear();
				if(specialityList.length()>0){
					specialityList.delete(0, specialityList.length());
				}
				addTextView(checkMap.size(),checkMap);
				break;
			case 2048:
				// Cleared before the new list is read, so an empty return leaves no venue ids.
				venuesBuilder.delete(0, venuesBuilder.length());
				vanuesList = (List<SpecialSkillModle>)data.getSerializableExtra("backlist");
				Log.e("messi", "vanuesList.size="+vanuesList.size());
				if(vanuesList!=null&&vanuesList.size()>0){
					
					if(vanuesList.size()>1){
						mtv_venues.setText(vanuesList.get(0).getName()+"\n"+"等"+vanuesList.size()+"个场馆");
					}else{
						mtv_venues.setText(vanuesList.get(0).getName());
					}
					for (int i = 0; i < vanuesList.size(); i++) {
						venuesBuilder.append(vanuesList.get(i).getId()).append(",");
					}
				}else{
					// An empty choice clears the label, and hasSkillsAndVenues then blocks the
					// submit.
					mtv_venues.setText(null);
				}
				Log.e("sss", "返回接到的venuesBuilder="+venuesBuilder.toString());
				break;
			case 4488:
				// Overwrites any city set by the location fix; every submit path reads this label.
				String cityName = data.getStringExtra("cityName");
				mtv_city.setText(cityName);
				break;
			default:
				break;
			}
	}
	/**
	 * Follows the map's iteration order: an entry with id 4 appends "4," to specialityList, adds a
	 * tag view with its name and adds a model with id 4 to skillList.
	 */
	private void addTextView(int size, Map<String, String> checkMap) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (Map.Entry<String, String> entry : checkMap.entrySet()) {
			specialityList.append(entry.getKey()).append(",");
			TextView mtv = new TextView(this);
			mtv.setText(entry.getValue());
			Log.e("skill","返回entry.getValue()="+entry.getValue() );
			mtv.setLayoutParams(lp);
			lp.rightMargin = 10;
			mlayout_extv.addView(mtv);
			SpecialSkillModle modle = new SpecialSkillModle();
			modle.setId(entry.getKey());
			modle.setName(entry.getValue());
			skillList.add(modle);
		}
	}

	/**
	 * 将进行剪裁后的图片显示到UI界面上
	 */
	private void setPicToView(Intent picdata) {
		// The head crop asks for return-data, so the cropped bitmap arrives in the extras under
		// "data"; without extras nothing is written or shown.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + System.currentTimeMillis()
					+ ".jpg";
			// Deletes the previous head JPEG so repeated crops leave only the latest file.
			if (file != null && file.exists())
				file.delete();
			file = new File(path);
			FileOutputStream bos;
			try {
				bos = new FileOutputStream(file);
				// JPEG at quality 50, written to a new file named by the current time in
				// milliseconds.
				photo.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				bos.close();
			} catch (IOException e) {
				// Write errors are only printed, and the bitmap is shown anyway.
				e.printStackTrace();
			}
			drawable = new BitmapDrawable(photo);
			mimg_head.setImageDrawable(drawable);
		}
	}
	/**
	 * 将图片发送到服务器去
	 */
	private void upPicToService() {
		// Sends the file from the latest setPicToView; a code-0 reply under 1006 stores the new
		// photoUrl.
		Log.e("bell", "file="+file.getPath());
		uploadImgOrVidioRequest.uploadHeadImg(1006, token, "userPhoto", file, null);
	}

	/**
	 * Crop(剪裁) a Photo
	 */
	public void startPhotoZoom(Uri url) {
		// Square 1:1 crop to 320 by 320, returned as a bitmap in the result extras under request
		// 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(url, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	/**
	 * 身份证照片的裁切
	 */
	public void startIDcardPhotoZoom(Uri urls) {
		// A new target file named by the current time is made for each crop and stored in the
		// field before launch, so request 4 can decode it and the submit can upload it.
		fileHaveIdCard = new File(ImageUtils.getAlbumDir(),
				System.currentTimeMillis() + ".jpg");
		Log.e("messi", "路径"+fileHaveIdCard.getPath());
		Uri url = Uri.fromFile(fileHaveIdCard);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(urls, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// return-data false together with EXTRA_OUTPUT makes the crop write to the file instead of
		// returning a bitmap.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, url);
		startActivityForResult(intent, 4);
	}
	/**
	 * 身份证照片的裁切
	 */
	public void startIDcardBackPhotoZoom(Uri urls) {
		// Same as startIDcardPhotoZoom, but for the back photo: the field is fileBackHaveIdCard
		// and the result returns under request 5.
		fileBackHaveIdCard = new File(ImageUtils.getAlbumDir(),
				System.currentTimeMillis() + ".jpg");
		Log.e("messi", "路径"+fileBackHaveIdCard.getPath());
		Uri urlback = Uri.fromFile(fileBackHaveIdCard);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(urls, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, urlback);
		startActivityForResult(intent, 5);
	}
	
/*
 * 覆盖的方法说明上传头像返回，以及提交返图失败所走的操作
 */
	@Override
	public void apiOnFailure(int key, String strMsg) {
		// The base handler runs first, and its handling applies to every key before the
		// per-request logging. A failed upload or submit also lifts the lock of the submit chain.
		super.apiOnFailure(key, strMsg);
		releaseScreen();
		switch (key) {
		// Logging only; the lock was already lifted above.
		case 1006:// 上传头像
			Log.e("bell", "失败的上传头像="+strMsg);
			break;
		case APIKey.SUBMITEXAMINFO:// 提交审核
			Log.e("bell", "失败的提交审核="+strMsg);
			break;

		default:
			break;
		}
	}
	/*
	 * 上传头像返回，以及提交返图所走的操作
	 */
	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case 1006:// 上传头像
			Log.e("bell", "成功的上传头像="+strMsg);
			JSONObject jsonObject;
			try {
				// The code is compared as text; org.json's getString turns a numeric 0 into "0".
				jsonObject = new JSONObject(strMsg);
				String code = jsonObject.getString("code");
				if(code.equals("0")){
				JSONObject json = jsonObject.getJSONObject("data");
				// Changed only on code 0; any other reply keeps the previous photoUrl.
				photoUrl = json.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case APIKey.SUBMITEXAMINFO:// 提交审核
			Log.e("bell", "成功的提交审核="+strMsg);
			try {
				// Released before parsing, so the screen unlocks even when the reply cannot be
				// parsed.
				releaseScreen();
				JSONObject jsonObject2 = new JSONObject(strMsg);
				String code = jsonObject2.getString("code");
				if(code.equals("0")){
					showShortToast("提交成功");
					Log.e("ssss", "正常流程提交成功");
					// On success opens CoachQualificationsAty with a "first" flag and the current
					// time under "date"; this screen is not finished here.
					intent = new Intent(this, CoachQualificationsAty.class);
					intent.putExtra("first", "firstuse");
					intent.putExtra("date", System.currentTimeMillis());
					startActivity(intent);
				}else{
					showShortToast(jsonObject2.getString("extra"));
					// Drops the assembled photo URLs so the next full chain starts from an empty
					// builder.
					identificationPhoto.delete(0, identificationPhoto.length());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
			case 1019:// 正常流程上传正面身份证照片
				Log.e("bell", "成功的上传正面身份证证件照片="+strMsg);
				JSONObject jsonHAVEIDCARD;
				try {
					jsonHAVEIDCARD = new JSONObject(strMsg);
					String code = jsonHAVEIDCARD.getString("code");
					if(code.equals("0")){
					JSONObject json = jsonHAVEIDCARD.getJSONObject("data");
					String identyPhotoUrl = json.getString("url");
					// Front URL plus a separator; with URLs u1 and u2 the builder reads "u1," here
					// and "u1,u2" after 1025.
					identificationPhoto.append(identyPhotoUrl).append(",");
					Log.e("ssss", "正常流程上传正面的身份证证件照片");
					/*
					 * 上传反面的身份证证件照片
					 */
					uploadImgOrVidioRequest.uploadHeadImg(1025, token, "identification", fileBackHaveIdCard, null);
					}else{
						// A rejected reply or a parse error ends the chain here, so the lock is
						// lifted in each of these branches.
						releaseScreen();
						showShortToast(jsonHAVEIDCARD.getString("extra"));
					}
				} catch (JSONException e) {
					releaseScreen();
					e.printStackTrace();
				} catch (Exception e) {
					releaseScreen();
					e.printStackTrace();
				}
				break;
		
			case 1025:// 正常流程上传反面身份证照片
				Log.e("bell", "成功的上传反面身份证证件照片="+strMsg);
				JSONObject jsonBACKHAVEIDCARD;
				try {
					jsonBACKHAVEIDCARD = new JSONObject(strMsg);
					String code = jsonBACKHAVEIDCARD.getString("code");
					if(code.equals("0")){
					JSONObject json = jsonBACKHAVEIDCARD.getJSONObject("data");
					String identyPhotoUrl = json.getString("url");
					// Appended without a comma so the finished string has exactly one separator.
					identificationPhoto.append(identyPhotoUrl);
					String name = medt_name.getText().toString();
					String age = medt_age.getText().toString();
					String idcard = medt_idcard.getText().toString();
					String phone = medt_phone.getText().toString();
					// Every submit path reads the city from the label, so a city picked in
					// HotCitysAty is sent.
					String city = mtv_city.getText().toString();
					Log.e("ssss", "正常流程上传反面的身份证证件照片RESULTOFEDUCATION");
					request.submitExamineInfo(APIKey.SUBMITEXAMINFO, name, photoUrl, phone, token, 
							age, specialityList.toString().substring(0, specialityList.toString().length()-1),
							venuesBuilder.toString().substring(0, venuesBuilder.toString().length()-1),
							idcard, identificationPhoto.toString(), city);
					}else{
						releaseScreen();
						showShortToast(jsonBACKHAVEIDCARD.getString("extra"));
					}
				} catch (JSONException e) {
					releaseScreen();
					e.printStackTrace();
				} catch (Exception e) {
					releaseScreen();
					e.printStackTrace();
				}
				break;
				
			case 1101:// 只重新上传了反面照片
				Log.e("bell", "成功上传证件照片="+strMsg);
				JSONObject jsonBACKHAVEIDCARD01;
				try {
					jsonBACKHAVEIDCARD01 = new JSONObject(strMsg);
					String code = jsonBACKHAVEIDCARD01.getString("code");
					if(code.equals("0")){
					JSONObject json = jsonBACKHAVEIDCARD01.getJSONObject("data");
					// This new back URL is paired with the kept front URL in the field
					// identyPhotoUrl.
					String url = json.getString("url");
					String name = medt_name.getText().toString();
					String age = medt_age.getText().toString();
					String idcard = medt_idcard.getText().toString();
					String phone = medt_phone.getText().toString();
					Log.e("ssss", "不正常流程上传反面的身份证证件照片1101");
					request.submitExamineInfo(APIKey.SUBMITEXAMINFO, name, photoUrl, phone, token, 
							age, specialityList.toString().substring(0, specialityList.toString().length()-1),
							venuesBuilder.toString().substring(0, venuesBuilder.toString().length()-1),
							idcard, identyPhotoUrl+","+url, mtv_city.getText().toString());
					}else{
						releaseScreen();
						showShortToast(jsonBACKHAVEIDCARD01.getString("extra"));
					}
				} catch (JSONException e) {
					releaseScreen();
					e.printStackTrace();
				} catch (Exception e) {
					releaseScreen();
					e.printStackTrace();
				}
				break;
				
			case 1102:// 只重新上传了正面照片
				Log.e("bell", "成功上传证件照片="+strMsg);
				JSONObject jsonHAVEIDCARD02;
				try {
					jsonHAVEIDCARD02 = new JSONObject(strMsg);
					String code = jsonHAVEIDCARD02.getString("code");
					if(code.equals("0")){
					JSONObject json = jsonHAVEIDCARD02.getJSONObject("data");
					// This local variable shadows the field, which stays empty in this branch; the
					// submit pairs the new URL with the kept back URL.
					String identyPhotoUrl = json.getString("url");
					String name = medt_name.getText().toString();
					String age = medt_age.getText().toString();
					String idcard = medt_idcard.getText().toString();
					String phone = medt_phone.getText().toString();
					Log.e("ssss", "不正常流程上传反面的身份证证件照片1102");
					request.submitExamineInfo(APIKey.SUBMITEXAMINFO, name, photoUrl, phone, token, 
							age, specialityList.toString().substring(0, specialityList.toString().length()-1),
							venuesBuilder.toString().substring(0, venuesBuilder.toString().length()-1),
							idcard, identyPhotoUrl+","+identyPhotoBackUrl, mtv_city.getText().toString());
					}else{
						releaseScreen();
						showShortToast(jsonHAVEIDCARD02.getString("extra"));
					}
				} catch (JSONException e) {
					releaseScreen();
					e.printStackTrace();
				} catch (Exception e) {
					releaseScreen();
					e.printStackTrace();
				}
				break;
			
		
		default:
			break;
		}
	}
	/**
	 * Returns the file path of a media Uri from its DATA column through managedQuery; a null Uri
	 * or an empty authority gives null.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		if (uri != null && !uri.getAuthority().equals("")) {
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(
					MediaStore.Images.Media.DATA);
			// Reads only the first row of the cursor.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else {
			return null;
		}
	}
	/*
	 * 定位的监听者
	 */
	BDLocationListener myLitener = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Writes the first fix's city into the label and stops location, so no later fix
			// replaces a city picked in HotCitysAty. A fix that arrives after such a pick still
			// overwrites that pick.
			city = locationUtil.getCityInfo(location);
			mtv_city.setText(city);
			locationUtil.stopLocation();
		}
	};
}
