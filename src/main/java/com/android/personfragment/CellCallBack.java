/*
 * Base for day-fragment request callbacks. It gives empty loading and failure handlers, so a
 * subclass writes only apiOnSuccess.
 */
package com.android.personfragment;

import com.android.network.APICallBack;

/**
 * The callback of one open or close request in a day fragment. Each fragment overrides apiOnSuccess
 * to hand the reply on with the cell that request was sent for; a failure leaves the cell as it is.
 */
abstract class CellCallBack implements APICallBack {

	/**
	 * Upload and download progress is ignored.
	 */
	public void apiOnLoading(int key, long total, long current, boolean isUploading) {
	}

	public void apiOnFailure(int key, String strMsg) {
	}
}
