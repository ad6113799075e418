/*
 * Holds the detail of one group class as text fields read through getters. Unlike the list item,
 * the venue here is a plain name string. Times are epoch seconds as text.
 */
package com.android.modle;

/**
 * 团课详情
 */
public class AllClassInfoModle {
	private String name;
	private String content;
	private String note;
	private String propaganda;// 宣传图 URL
	private String startTime;// epoch seconds
	private String endTime;// epoch seconds
	private String venue;// 场馆名称
	private String price;
	private String totalUserNum;
	/**
	 * The comment count and the star level are both text, not numbers.
	 */
	private String commentNum;
	private String evaluation;// 星级

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getNote() {
		return note;
	}

	public String getPropaganda() {
		return propaganda;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getVenue() {
		return venue;
	}

	public String getPrice() {
		return price;
	}

	public String getTotalUserNum() {
		return totalUserNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getEvaluation() {
		return evaluation;
	}

}
