/*
 * Holds one group class shown in a list, with private fields read only through getters. Start and
 * end times are epoch seconds kept as text, and the capacity and booked counts are text too, so
 * any arithmetic needs parsing first.
 */
package com.android.modle;

import java.util.List;

/**
 * 团课列表项
 */
public class AllClassContentModle {
	private String id;
	private String name;
	private String price;
	/**
	 * A nested object rather than a plain name; only its name is read.
	 */
	private Venue venue;
	private String startTime;// epoch seconds
	private String endTime;// epoch seconds
	private String totalUserNum;// 名额
	private String yuyueUserNum;// 已预约人数
	/**
	 * The trainees who booked; each carries a photo, a nickname and a chat account.
	 */
	private List<UserPhotoModle> userPhotoList;

	/**
	 * 场馆, only its name is shown
	 */
	public static class Venue {
		private String name;

		public String getName() {
			return name;
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public Venue getVenue() {
		return venue;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getTotalUserNum() {
		return totalUserNum;
	}

	public String getYuyueUserNum() {
		return yuyueUserNum;
	}

	public List<UserPhotoModle> getUserPhotoList() {
		return userPhotoList;
	}

}
