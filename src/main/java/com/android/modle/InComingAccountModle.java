/*
 * Holds one income entry: a display message, the amount as text, and its time in epoch seconds.
 */
package com.android.modle;

/**
 * 收入明细
 */
public class InComingAccountModle {
	private String showMessage;
	private String money;
	private String time;// epoch seconds

	public String getShowMessage() {
		return showMessage;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

}
