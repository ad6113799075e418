/*
 * Receives request results, each tagged with the caller's apiKey so one listener can tell requests
 * apart.
 */
package com.android.network;

/**
 * API请求回调接口
 */
public interface APICallBack {
	public void apiOnSuccess(int apiKey,String json);
	public void apiOnLoading(int apiKey,long total,long current,boolean isUploading);
	public void apiOnFailure(int apiKey,String message);
}
