/*
 * Holds one trainee comment on a group class: the author's photo and name, the text, the time in
 * epoch seconds, a star level and any attached photos. All values are text, including the star
 * level.
 */
package com.android.modle;

import java.util.List;

/**
 * 团课评价
 */
public class CommentModle {
	private String photo;
	private String name;
	private String content;
	private String time;// epoch seconds
	private String evaluation;// 星级 0..5
	private List<String> photoList;

	public String getPhoto() {
		return photo;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

}
