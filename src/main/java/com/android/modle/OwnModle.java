/*
 * Carries the user's own counts (income amount, unread notices and evaluations), all kept as
 * strings, and sits inside UnReadNummodle as its own field.
 */
package com.android.modle;

/**
 * 自己的未读数目
 */
public class OwnModle {
	private String income;// 收入专区金额
	private String notice;// 未读通知消息数
	private String ealuation;// 我的评价数
	
	public String getIncome() {
		return income;
	}
	public void setIncome(String income) {
		this.income = income;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getEaluation() {
		return ealuation;
	}
	public void setEaluation(String ealuation) {
		this.ealuation = ealuation;
	}
	
	
}
