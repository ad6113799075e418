/*
 * Shows the user's teaching videos in a grid, fetched with the saved access token on create and
 * again on pull-to-refresh. Picking a video from the media store turns its thumbnail into a JPEG
 * file and uploads it first. The cover url the server returns is then sent with the video file,
 * and a successful response appends the new item locally. The edit button toggles the adapter flag
 * between 0 and 1; with flag 1 a tap asks to delete the item, otherwise the item's url is opened
 * in a video viewer. The fields file, thumbfile and cover carry data from onActivityResult through
 * both upload responses, and index carries the tapped position to the delete response.
 */
package com.android.pelveno;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.modle.PicAndVedioModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.network.UploadImgOrVidioRequest;
import com.android.pasing.PicAndVedioPasing;
import com.android.util.SettingUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学视频
 */
@ContentView(R.layout.video)
public class VideoAty extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(parentId = R.id.video_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(parentId = R.id.video_topbar, value = R.id.topbar_reset)
	private TextView mtv_edit;//编辑
	@ViewInject(R.id.video_takepic)
	private ImageButton mbtn_video;//选择视频
	@ViewInject(R.id.video_nopic)
	private TextView mtv_nodata;
	@ViewInject(R.id.video_gireview)
	private GridView mGridview;
	@ViewInject(R.id.video_swipeRefreshLayout)
	private SwipeRefreshLayout mlayout_refresh;
	
	/**
	 * Handles the list fetch and the delete; the first argument of each call is the key that
	 * apiOnSuccess and apiOnFailure switch on.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private UploadImgOrVidioRequest videoRequest = new UploadImgOrVidioRequest(this);
	/**
	 * A successful fetch replaces this list outright, while uploads and deletes change it in
	 * place; each time it is passed back to the adapter with setList.
	 */
	private List<PicAndVedioModle> list = new ArrayList<PicAndVedioModle>();
	private VideoAdp adapter;
	private Gson gson = new Gson();
	private String token;
	//视频
	private Intent intent;
	/**
	 * The picked video, kept until the cover response triggers its upload.
	 */
	private File file;
	//选择视频的请求码
	private static final int PICK_VIDEO = 1; 
	//视频封面
	private File thumbfile;
	//记录点击的位置
	private int index = 0;
	/**
	 * Cover url from the 1460 response, sent with the video and stored on the new list item.
	 */
	private String cover;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("教学视频");
		mtv_edit.setVisibility(View.VISIBLE);
		mtv_edit.setText("编辑");
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		// The same fetch runs again on pull-to-refresh; its response replaces list in
		// apiOnSuccess.
		request.getEducationResource(APIKey.OBTAINEDUCATIONRESOURCE, token, "video", null, null);
		adapter = new VideoAdp(this,list);
		mGridview.setAdapter(adapter);
		
		mGridview.setOnItemClickListener(this);
		
		prepulltoRefresh();///下拉刷新
	}

	/**编辑点击
	 * @param v
	 */
	@OnClick(value= {R.id.topbar_reset},parentId=R.id.video_topbar)
	private void editClick(View v){
		// Flag 0 is normal mode and 1 is edit mode, which onItemClick reads to choose between
		// delete and play; notifyDataSetChanged makes the adapter redraw its items for the new
		// mode.
		if(adapter.getFlag()==0){
			mtv_edit.setText("完成");
			adapter.setFlag(1);
		}else{
			mtv_edit.setText("编辑");
			adapter.setFlag(0);
		}
		adapter.notifyDataSetChanged();
	}
	
	/** 
	 * 下拉刷新 
	 */  
	private void prepulltoRefresh() {
		// The progress spinner cycles through these four colours.
		mlayout_refresh.setColorScheme(//进度条颜色
		          android.R.color.holo_blue_bright,  
		          android.R.color.holo_green_light,  
		          android.R.color.holo_orange_light,  
		          android.R.color.holo_red_light); 
		mlayout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Both the success and the failure handlers stop the spinner with
				// setRefreshing(false).
				request.getEducationResource(APIKey.OBTAINEDUCATIONRESOURCE, token, "video", null, null);
			}
		});
	}
	
	/**返回
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	
	/**点击选择视频
	 * @param v
	 */
	@OnClick(R.id.video_takepic)
	private void takeVideoClick(View v){
		// The picked item comes back to onActivityResult under request code PICK_VIDEO.
		intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);  
	    intent.setType("video/*");  
	    startActivityForResult(intent , PICK_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result for another request code, is ignored.
		if(requestCode==PICK_VIDEO && resultCode==RESULT_OK){
			Uri videoUri = data.getData();
			Log.e("messi", "avatarUri="+videoUri);
			String filePath = getPath(videoUri);
			Log.e("messi", "filePath="+filePath);
			// A video with no path on the device can't be uploaded.
			if(filePath==null){
				return;
			}
			// Kept in a field because the video upload only starts when the cover response
			// arrives.
			file = new File(filePath);
			//获取视频缩略图
	        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);   
	        //图片要转成file上传
	        boolean coverSaved = thumb!=null && saveBitmap2file(thumb);
	        // Upload runs in two steps: the cover image goes first (key 1460), and its returned
	        // url is sent with the video (key 1423). The screen stays locked from here until the
	        // 1423 response, a refused cover or a failure.
	        if(coverSaved){
	        	lockScreen(true);
	        	videoRequest.uploadHeadImg(1460, token, "educationVideoCover", thumbfile, null);
	        }
		}
	}
	
	//把bitmap转成File
	private boolean saveBitmap2file(Bitmap bmp) {
	     // Writes bmp as a quality-100 JPEG named by the current millisecond time in the external
	     // storage root. It returns false if the file cannot be opened or compress fails; a
	     // failure to close is only logged.
	     Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	     int quality = 100;
	     OutputStream stream = null;
	     String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+System.currentTimeMillis()+".jpg";
	     // Removes the previous cover, so only the latest thumbnail stays on disk.
	     if(thumbfile!=null && thumbfile.exists()){
	    	 thumbfile.delete();
	     }
	     thumbfile = new File(path);
		try {
			stream = new FileOutputStream(thumbfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	     boolean saved = bmp.compress(format, quality, stream );
	     try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	     return saved;
	}
	
	//根据Uri获取绝对路径 
		public String getPath(Uri uri) {
			// Looks up the picked uri's DATA column and reads the first row; a null uri or an
			// empty authority returns null, which makes onActivityResult stop.
			String path = null;  
	        String[] proj = {MediaStore.Images.Media.DATA};    
	        if(uri == null||uri.getAuthority().equals("")){  
	            return null;  
	        }  
	        Cursor cursor = managedQuery(uri,  proj, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        path = cursor.getString(column_index);
	        return path; 
		}
		
		@Override
		public void apiOnFailure(int key, String strMsg) {
			super.apiOnFailure(key, strMsg);
			// Every failure stops the refresh spinner and unlocks the screen, whether it came from
			// the fetch, either upload step or the delete.
			mlayout_refresh.setRefreshing(false);
			releaseScreen();
			switch (key) {
			case 1423://保存教学视频
				Log.e("messi", "失败上传教学视频返回="+strMsg);
				break;
			}
		}

		@Override
		public void apiOnSuccess(int key, String strMsg) {
			super.apiOnSuccess(key, strMsg);
			switch (key) {
			case APIKey.OBTAINEDUCATIONRESOURCE://获取教学视频
				Log.e("messi", "获取教学视频返回="+strMsg);
				mlayout_refresh.setRefreshing(false);
				PicAndVedioPasing pasing = gson.fromJson(strMsg, PicAndVedioPasing.class);
				// Only code 0 replaces the list; an empty result leaves the grid and the no-data
				// view as they were.
				if(pasing.getCode()==0){
					list = pasing.getData();
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					if(list.size()>0){
						mGridview.setVisibility(View.VISIBLE);
						mtv_nodata.setVisibility(View.GONE);
					}
				}
				break;
			case 1460://给教学视频封面返回
				Log.e("messi", "教学视频封面图片返回="+strMsg);
				try {
					JSONObject object = new JSONObject(strMsg);
					// The code is compared as the string "0". Any other code, or a parse error,
					// falls through to releaseScreen below.
					if(object.getString("code").equals("0")){
						cover = object.getJSONObject("data").getString("url");
						videoRequest.uploadHeadImg(1423, token, "educationVideo", file, cover);
						// This break skips the releaseScreen below, so the screen stays locked
						// until the 1423 response.
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				// No video upload follows, so nothing else would release the screen.
				releaseScreen();
				break;
			case 1423://上传教学视频
				Log.e("messi", "上传教学视频返回="+strMsg);
				try {
					// Unlocking before parsing means a malformed response cannot leave the screen
					// locked.
					releaseScreen();
					JSONObject json = new JSONObject(strMsg);
					if(json.getString("code").equals("0")){
						showShortToast("视频上传成功");
						String url = json.getJSONObject("data").getString("url");
						PicAndVedioModle modle = new PicAndVedioModle();
						modle.setCover(cover);
						modle.setUrl(url);
						list.add(modle);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						mGridview.setVisibility(View.VISIBLE);
						mtv_nodata.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case APIKey.DELETERESOURCE://删除教学视频
				Log.e("messi", "删除教学视频返回="+strMsg);
				try {
					releaseScreen();
					JSONObject json = new JSONObject(strMsg);
					if(json.getString("code").equals("0")){
						showShortToast("删除成功");
						// index was set in the delete dialog just before the request, so this
						// removes the item the user confirmed.
						list.remove(index);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			if(adapter.getFlag()==1){//删除
				//询问框
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage("是否删除?");
		        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position is captured here and stored in index so the delete response
						// knows which item to drop.
						String id = list.get(position).getId();
						index = position;
						lockScreen(true);
						request.deleteEducationResource(APIKey.DELETERESOURCE, token, id);
					}
				});
		        builder.setNegativeButton("取消", null);
		        builder.create();
		        builder.show();
			}else{
		        //播放视频
				intent = new Intent(Intent.ACTION_VIEW);  
				Uri uri = Uri.parse(list.get(position).getUrl());  
				intent.setDataAndType(uri, "video/*");  
				startActivity(intent);
			}
		}
}
