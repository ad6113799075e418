/*
 * Holds one private-lesson time slot: its id, its start in epoch seconds, a status text, and the
 * booked trainee's photo.
 */
package com.android.modle;

/**
 * 私教时段
 */
public class PrivateEducationDetailModle {
	private String privateEducationId;
	private String startTime;// epoch seconds
	private String status;// open / request / reserved
	private String photo;// 学员头像

	public String getPrivateEducationId() {
		return privateEducationId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public String getPhoto() {
		return photo;
	}

}
