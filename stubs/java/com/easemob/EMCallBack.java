// Stand-in for the Easemob IM SDK (com.easemob.EMCallBack): result of an asynchronous IM call, run on a background thread.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
