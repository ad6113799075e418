/*
 * Uploads a file to the backend as a multipart POST and reports back through an APICallBack.
 * uploadHeadImg puts the form fields and the file in the body. It also builds a signed query
 * string from the same fields plus app id, nonce and a timestamp in seconds. It hands both to
 * apiPost, which sends the request and forwards every callback tagged with the caller's key.
 */
package com.android.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 上传视频图片
 */
public class UploadImgOrVidioRequest {
	private final static  String BASE_HTTP_PATH = System.getProperty("pelveno.backend", "http://upload.example") + "/service/0/app";

	private static final String SIGN = "sign";
	private static final String NONCE = "nonce";
	private static final String APP_ID = "app_id";
	private static final String TIMESTAMP = "timestamp";
	private String app_id = "YOUR_APP_ID";
	/**
	 * Made once when the instance is created, so every upload from the same instance sends the
	 * same nonce.
	 */
	private String nonce = Utils.getRandomString();		// 短字符串，亦由 App 生成；
	private String timestamp =null;
	private APICallBack apiCallBack;
	
	public UploadImgOrVidioRequest(APICallBack callBack){
		this.apiCallBack = callBack;
	}

	public long getTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Waits up to 100000 ms on the socket and keeps cached responses for 10 seconds; with a null
	 * callback the outcome is dropped.
	 */
	private void apiPost(final int apiKey, RequestParams map, String apiUrl){
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10 );
		http.configSoTimeout(100000);
		http.send(HttpRequest.HttpMethod.POST,
				BASE_HTTP_PATH+apiUrl, 
				map,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						if (null != apiCallBack) {
							apiCallBack.apiOnFailure(apiKey, message);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (null != apiCallBack) {
							Log.e("messi", "arg0="+responseInfo);
							apiCallBack.apiOnSuccess(apiKey, responseInfo.result);
						}
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (null != apiCallBack) {
							apiCallBack.apiOnLoading(apiKey, total, current, isUploading);
						}
					}
					
				});
	}
	
	/**
	 * 上传头像
	 * @param apikey
	 * @param accessToken
	 * @param type
	 */
	public void uploadHeadImg(final int apikey, String accessToken,String type,File Resource ,String educationVideoCover){
		String url="/?r=resource/upload&";

		RequestParams map = new RequestParams();
		map.addBodyParameter("accessToken", accessToken);
		map.addBodyParameter("type", type);

		if (!TextUtils.isEmpty(educationVideoCover)) {
			map.addBodyParameter("educationVideoCover",educationVideoCover);  	// 私人专区视频封面
		}

		try {
			// If the file cannot be opened, the error is only logged and the request still goes
			// out without the resource part.
			map.addBodyParameter("resource", new FileInputStream(Resource), Resource.length(),Resource.getName(),"multipart/form-data");
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			Log.e("messi", "FileNotFoundException");
		}


		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add( APP_ID + "=" + app_id + "&");
		mStringList.add( NONCE + "=" + nonce + "&");
		mStringList.add( "accessToken" + "=" + accessToken + "&");
		mStringList.add( "type" + "=" + type + "&");
		mStringList.add( "resource" + "=" + Resource.getPath() + "&");

		if (!TextUtils.isEmpty(educationVideoCover)) {
			mStringList.add( "educationVideoCover" + "=" + educationVideoCover + "&");
		}

		mStringList.add( TIMESTAMP + "=" + Long.toString(getTime()/1000) + "&");
		// 参数按字典序排序后拼接，去掉列表的括号、逗号和空格以及末尾的 "&"
		Collections.sort(mStringList);
		// Each entry ends in "&", so after sorting, toString gives, for example, "[accessToken=t&,
		// app_id=a&]". The substring drops the leading bracket and the final "&]", and removing
		// commas and spaces leaves "accessToken=t&app_id=a". Commas or spaces inside values are
		// removed as well. The sort is case-sensitive.
		String zuizhong=mStringList.toString().substring(1,mStringList.toString().length()-2);
		zuizhong=zuizhong.replace(",","").replaceAll(" ","");

		String toSign=zuizhong+"&YOUR_APP_SECRET";
		apiPost(apikey, map, url + zuizhong + "&sign="+Utils.encryption(toSign));
	}



}
