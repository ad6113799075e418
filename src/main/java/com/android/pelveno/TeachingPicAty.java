/*
 * Shows teaching photos in a grid and adds new ones taken with the camera or picked from the
 * album. onCreate sets up image loading, reads the stored token and requests "photo" resources. A
 * code "0" reply in apiOnSuccess rebuilds the shared list from each item's url and id.
 * Pull-to-refresh and a RESULT_OK return from the picture browser send the same request. New
 * pictures go in at the top as rows whose path is "takepic"; only a camera shot is then uploaded
 * through upPicToService.
 */
package com.android.pelveno;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.modle.TeachingPicModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.network.UploadImgOrVidioRequest;
import com.android.util.BitmapHelp;
import com.android.util.ImageUtils;
import com.android.util.SettingUtils;
import com.pelveno.dophoto.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.teachingpic)
public class TeachingPicAty extends BaseActivity {

	private UploadImgOrVidioRequest uploadImgOrVidioRequest = new UploadImgOrVidioRequest(this);
	@ViewInject(R.id.teachpic_gireview)
	private GridView mGridView;
	@ViewInject(R.id.teachpic_nopic)
	private TextView mtv_nocontent;
	@ViewInject(R.id.teachpic_takepic)
	private ImageButton mbtn_takepic;
	private BitmapUtils bitmapUtils;
	private MyAdapter adapter;
	/**
	 * The latest compressed camera image, set in onActivityResult and read by upPicToService.
	 */
	private File file;
	private AlertDialog dialog;
	private Intent intent;
	/**
	 * Set just before the camera starts and read when its result comes back.
	 */
	private String mCurrentPhotoPath;
	private NetworkRequest request = new NetworkRequest(this);
	/**
	 * The adapter holds this same list instance. Server rows keep their url in path and a null
	 * drawable; local rows have path "takepic" and the file path in drawable.
	 */
	private List<TeachingPicModle> list = new ArrayList<TeachingPicModle>();
	private String token;
	@ViewInject(parentId = R.id.teachpic_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.pic_swipeRefreshLayout)
	private SwipeRefreshLayout mlayout_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("教学图片");
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_list_tip);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_list_tip);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// If no token is stored this is null, and it is sent as is with every request.
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		request.getEducationResource(APIKey.OBTAINEDUCATIONRESOURCE, token, "photo", null, null);
		adapter = new MyAdapter(list);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bimp.tempSelectBitmap.clear();
				Intent intent = new Intent(TeachingPicAty.this, BrowsePicturesAty.class);
				// The whole list goes to the browser, and the position picks the page to open
				// first.
				intent.putExtra("piclist", (Serializable) list);
				intent.putExtra("pagerPosition", position);// 索引位置
				startActivityForResult(intent, 1211);
			}
		});
		prepulltoRefresh();
	}

	/**
	 * 预刷新
	 */
	private void prepulltoRefresh() {
		mlayout_refresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mlayout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is stopped in apiOnFailure or when the resource reply arrives.
				request.getEducationResource(APIKey.OBTAINEDUCATIONRESOURCE, token, "photo", null, null);
			}
		});
	}

	public void back(View v) {
		finish();
	}

	@OnClick(R.id.teachpic_takepic)
	private void takePicClick(View v) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle); // 添加动画
		dialog.show();
		// The layout is set after show(), and the buttons are looked up in the window only after
		// that, because findViewById needs the content in place.
		window.setContentView(R.layout.genderlayout);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Every capture writes to the same photo.jpg in external storage, so each new shot
				// replaces the previous file.
				File photoFile = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
				mCurrentPhotoPath = photoFile.getAbsolutePath();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, 2);
			}
		});
		window.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				intent = new Intent(TeachingPicAty.this, AlbumActivity.class);
				startActivityForResult(intent, 2234);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled capture or album pick adds nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// The rotation read from the photo is passed with the 640 by 640 bounds, and the
				// file that comes back is what is shown and uploaded.
				int degree = ImageUtils.readPictureDegree(mCurrentPhotoPath);
				file = ImageUtils.getimageSunSang(mCurrentPhotoPath, 640, 640, degree);
				TeachingPicModle modle = new TeachingPicModle();
				modle.setDrawable(file.getPath());
				modle.setPath("takepic");
				// Inserting at index 0 puts the newest picture first.
				list.add(0, modle);
				mGridView.setVisibility(View.VISIBLE);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				upPicToService();
				break;
			case 2234:
				ArrayList<String> listExtra = data.getStringArrayListExtra("imgdata");
				// Each path goes to index 0, so the album order flips: paths a, b, c end up as c,
				// b, a at the top.
				for (String imgPath : listExtra) {
					TeachingPicModle modle2 = new TeachingPicModle();
					modle2.setDrawable(imgPath);
					modle2.setPath("takepic");
					list.add(0, modle2);
				}
				mGridView.setVisibility(View.VISIBLE);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// Album picks are only shown locally; upPicToService is not called for them.
				break;
			case 1211:
				// Reloading from the server replaces every local "takepic" row with the server's
				// list.
				request.getEducationResource(APIKey.OBTAINEDUCATIONRESOURCE, token, "photo", null, null);
				break;
			}
		}
	}

	/**
	 * Does nothing until a camera shot has set file; the reply is only logged in apiOnSuccess.
	 */
	private void upPicToService() {
		if (file != null) {
			uploadImgOrVidioRequest.uploadHeadImg(APIKey.UPLOADEDUCATIONPIC, token, "educationPhoto", file, null);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private List<TeachingPicModle> list;

		public void setList(List<TeachingPicModle> list) {
			this.list = list;
		}

		public MyAdapter(List<TeachingPicModle> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TeachingPicAty.this, R.layout.teachingpic_item, null);
				holder.ming = (ImageView) convertView.findViewById(R.id.picitem_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hides the empty-state text once the adapter draws any row.
			if (list.size() > 0) {
				setViewisGone();
			}
			// A local row shows its file from drawable, and a server row loads its url only while
			// drawable is null.
			if (list.get(position).getPath().equals("takepic")) {
				bitmapUtils.display(holder.ming, list.get(position).getDrawable());
			} else {
				if (list.get(position).getDrawable() == null) {
					bitmapUtils.display(holder.ming, list.get(position).getPath());
				}
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView ming;
	}

	private void setViewisGone() {
		mGridView.setVisibility(View.VISIBLE);
		mtv_nocontent.setVisibility(View.GONE);
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		// Stops the pull-to-refresh spinner so a failed request does not leave it spinning.
		mlayout_refresh.setRefreshing(false);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.UPLOADEDUCATIONPIC:
			Log.e("bell", "上传教学照片=" + strMsg);
			break;
		case APIKey.OBTAINEDUCATIONRESOURCE:
			Log.e("bell", "获取教学照片=" + strMsg);
			try {
				// The spinner is stopped before parsing, so a malformed reply still ends the
				// refresh.
				mlayout_refresh.setRefreshing(false);
				JSONObject object = new JSONObject(strMsg);
				String code = object.getString("code");
				// Cleared only when the list comes, so a non-zero code keeps the rows shown. Local
				// "takepic" rows are dropped as well.
				if (code.equals("0")) {
					list.clear();
					JSONArray data = object.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						String url = jsonObject.getString("url");
						String id = jsonObject.getString("id");
						TeachingPicModle modle = new TeachingPicModle();
						modle.setId(id);
						modle.setDrawable(null);
						// The server url goes into path, which is where getView reads it for
						// server rows.
						modle.setPath(url);
						list.add(modle);
					}
					mGridView.setVisibility(View.VISIBLE);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		}

	}
}
