/*
 * Groups the unread counts: privateEducation and tuan as strings, plus an OwnModle with the user's
 * own income, notice and evaluation counts; UnReadNumPasing holds it.
 */
package com.android.modle;

/**
 * 未读数目 模型类
 */
public class UnReadNummodle {
	private String privateEducation;
	private String tuan;
	private OwnModle own;
	public String getPrivateEducation() {
		return privateEducation;
	}
	public void setPrivateEducation(String privateEducation) {
		this.privateEducation = privateEducation;
	}
	public String getTuan() {
		return tuan;
	}
	public void setTuan(String tuan) {
		this.tuan = tuan;
	}
	public OwnModle getOwn() {
		return own;
	}
	public void setOwn(OwnModle own) {
		this.own = own;
	}
	
	
}
