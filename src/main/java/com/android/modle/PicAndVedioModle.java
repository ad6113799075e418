/*
 * Holds one teaching video's id, video URL and cover URL. Only the two URLs have setters.
 */
package com.android.modle;

/**
 * 教学视频
 */
public class PicAndVedioModle {
	private String id;
	private String url;// 视频 URL
	private String cover;// 封面 URL

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

}
