/*
 * Pairs the verification-submitted status, kept as a string, with the list of private area detail
 * entries; PrivateEducationPasing carries it as its data.
 */
package com.android.modle;

import java.util.List;

/**
 * 开通私人专区统一模型
 */
public class PrivateEducationModle {
	private String vertifyStatus;//认证信息是否提交
	private List<PrivateEducationDetailModle> list;
	
	public List<PrivateEducationDetailModle> getList() {
		return list;
	}

	public void setList(List<PrivateEducationDetailModle> list) {
		this.list = list;
	}

	public String getVertifyStatus() {
		return vertifyStatus;
	}

	public void setVertifyStatus(String vertifyStatus) {
		this.vertifyStatus = vertifyStatus;
	}

}
