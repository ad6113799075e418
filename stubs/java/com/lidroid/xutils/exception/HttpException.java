// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): the failure passed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
