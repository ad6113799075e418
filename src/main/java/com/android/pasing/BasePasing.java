/*
 * Base for every response wrapper decoded from JSON. Callers check for code 0 before reading the
 * subclass's data.
 */
package com.android.pasing;

/**
 * 接口返回的公共部分: code, message, extra. Subclasses add their own "data" field.
 */
public class BasePasing {
	private int code;// 0 = success
	private String message;
	private String extra;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getExtra() {
		return extra;
	}

}
