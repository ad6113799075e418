/*
 * Lists every image from all AlbumHelper buckets in a grid and uploads the chosen ones one by one.
 * The adapter passes its set of selected paths when OK is pressed. Between 1 and 8 paths start a
 * background thread. It sends one upload, then spins until apiOnSuccess sets isLoading back to
 * true before it sends the next. A failed or non-zero reply sets isFailed, which stops the thread
 * and closes the screen. After the last success, message 22 goes to the main-thread handler, which
 * returns the path list as "imgdata" with RESULT_OK.
 */
package com.android.pelveno;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.network.APICallBack;
import com.android.network.APIKey;
import com.android.network.UploadImgOrVidioRequest;
import com.android.pasing.BasePasing;
import com.android.util.ImageUtils;
import com.android.util.SettingUtils;
import com.pelveno.dophoto.AlbumHelper;
import com.pelveno.dophoto.ImageBucket;
import com.pelveno.dophoto.ImageItem;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// 图片显示Activity
@ContentView(R.layout.albumlist)
public class AlbumActivity extends Activity implements APICallBack {

	// 标题
	@ViewInject(value = R.id.topbar_title, parentId = R.id.album_topbar)
	private TextView mtv_title;

	// 完成按钮
	@ViewInject(value = R.id.topbar_okbtn, parentId = R.id.album_topbar)
	private ImageView mbtn_ok;

	// 显示图片
	@ViewInject(R.id.album_mygrid)
	private GridView mGridView;

	/**
	 * Filled by init with the helper's buckets; static, so it is shared by all instances.
	 */
	public static List<ImageBucket> contentList;

	public AlbumAdapter adapter;

	private AlbumHelper helper;

	private ArrayList<ImageItem> dataList;

	private String token;

	/**
	 * Indexed copy of the selected paths, in set iteration order; it is also the list returned in
	 * the result.
	 */
	private ArrayList<String> list;

	// 上传任务类
	private UploadImgOrVidioRequest uploadImgOrVidioRequest = new UploadImgOrVidioRequest(
			this);

	/**
	 * Index of the next path in list to upload; the background thread advances it after each send.
	 */
	private int position = 0;
	// 加载状态
	private volatile boolean isLoading = true;
	// 上传失败，不再上传
	private volatile boolean isFailed = false;

	// json解析类
	private Gson gson = new Gson();

	// 全部图片上传完成后返回结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread, so this runs there and may touch views. 22 arrives once
			// every upload has been answered with success.
			if (msg.what == 22) {
				releaseScreen();
				Toast.makeText(AlbumActivity.this, "上传成功!", Toast.LENGTH_SHORT)
						.show();
				Intent intent = getIntent();
				intent.putExtra("imgdata", list);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	/**
	 * Built lazily by lockScreen on first use and reused after that.
	 */
	private Dialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		mtv_title.setText("选择图片");
		mbtn_ok.setVisibility(View.VISIBLE);

		token = SettingUtils.getInstance(AlbumActivity.this).getValue(
				"access_token", null);

		// Must run before adapter.setOnItemClickListener below, since init creates the adapter.
		init();

		mbtn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter replaces this listener each time it draws a cell. This one only
				// applies while the grid is empty: nothing was chosen.
				setResult(RESULT_CANCELED);
				finish();

			}
		});

		adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final HashSet<String> imglist) {

				// 9 or more paths are rejected, 1 to 8 are uploaded, and an empty set only shows a
				// toast.
				if (imglist.size() > 8) {
					Toast.makeText(AlbumActivity.this, "最多支持8张图片上传",
							Toast.LENGTH_SHORT).show();
				} else if (imglist.size() > 0) {
					// Non-cancelable, so the back key cannot dismiss the dialog while uploads run.
					lockScreen(false);
					new Thread(new Runnable() {

						@Override
						public void run() {
							list = new ArrayList<String>(imglist);
							Log.e("looktag", "position=" + position);
							Log.e("looktag", "isLoading=" + isLoading);
							Log.e("looktag", "list=" + list.size());
							// 逐张上传，上一张返回成功后才上传下一张
							while (position < list.size() && !isFailed) {
								// Example with 3 paths: send index 0 and clear isLoading, then
								// spin until the reply sets it true. Send 1, then 2; position
								// reaches 3 and the loop exits.
								int positem = position;
								if (isLoading) {
									Log.e("looktag", "走了吗");
									String path = list.get(positem);
									File imgfile = ImageUtils.getimage(path,
											640, 640);
									// Cleared before sending so this loop waits for apiOnSuccess
									// rather than sending the next file at once.
									isLoading = false;
									uploadImgOrVidioRequest.uploadHeadImg(APIKey.UPLOADEDUCATIONPIC,
											token, "educationPhoto", imgfile,
											null);
									position++;
								}
							}

							// 等最后一张返回
							while (!isLoading && !isFailed) {
							}
							// Reached only when every path was sent and the last reply succeeded;
							// a failure skips the result message.
							if (position == list.size() && !isFailed) {
								Message message = Message.obtain();
								message.what = 22;
								handler.sendMessage(message);
							}

						}
					}).start();

				} else {
					Toast.makeText(AlbumActivity.this, "请选择图片",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	public void back(View v) {
		finish();

	}

	private void init() {

		helper = AlbumHelper.getHelper();
		// The helper must be initialised with a context before it can list buckets.
		helper.init(this);

		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// Flattens all buckets into one list, so the grid shows every image without grouping.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}

		// The OK button goes to the adapter, which rebinds its click to report the current
		// selection.
		adapter = new AlbumAdapter(AlbumActivity.this, dataList, mbtn_ok);
		mGridView.setAdapter(adapter);

	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		// Stops the upload loop; the album closes without a result.
		isFailed = true;
		releaseScreen();
		Toast.makeText(AlbumActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		switch (key) {
		case APIKey.UPLOADEDUCATIONPIC:
			BasePasing pasing = gson.fromJson(strMsg, BasePasing.class);
			// Code 0 lets the background thread send the next file; any other code takes the
			// failure path.
			if (pasing.getCode() == 0) {
				Log.e("looktag", "apiOnSuccess");
				isLoading = true;
				Log.e("looktag", "apiOnSuccess的position=" + position);
				Log.e("looktag", "apiOnSuccess的isLoading=" + isLoading);

			} else {
				apiOnFailure(key, strMsg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Upload progress is not shown.
	 */
	@Override
	public void apiOnLoading(int key, long total, long current,
			boolean isUploading) {

	}

	private void lockScreen(boolean cancelable) {
		// The cancelable flag only matters on the first call, because the dialog is built once and
		// then reused.
		if (waitDialog == null) {

			waitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			waitDialog.setContentView(R.layout.wait_dialog_content_view);
			if (!cancelable) {
				waitDialog.setCancelable(false);
				waitDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								return false;
							}
						});
			}
		}
		// Not shown while the activity is finishing or when already visible, so repeated calls are
		// harmless.
		if (waitDialog != null && !this.isFinishing()
				&& !waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	private void releaseScreen() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

}
