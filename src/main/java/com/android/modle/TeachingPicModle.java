/*
 * Describes one teaching picture that either comes from the server or was taken locally. For a
 * server picture, path is its URL and drawable is null. For a local picture, path is the marker
 * "takepic" and drawable is the file path, so telling the two apart means comparing path with that
 * marker.
 */
package com.android.modle;

import java.io.Serializable;

/**
 * 教学照片
 */
public class TeachingPicModle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String path;// 服务器 URL, or "takepic" for a local picture
	private String drawable;// 本地路径, null for server pictures

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDrawable() {
		return drawable;
	}

	public void setDrawable(String drawable) {
		this.drawable = drawable;
	}

}
