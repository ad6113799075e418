/*
 * Holds one official notice's text and its creation time in epoch seconds.
 */
package com.android.modle;

/**
 * 官方通知
 */
public class OfficialMessageModle {
	private String content;
	private String createTime;// epoch seconds

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

}
