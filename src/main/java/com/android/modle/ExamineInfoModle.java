/*
 * Holds the coach's certification record, which HomepagerAty fetches. MeFragment reads its photo,
 * name, price and result, and the home screen caches the photo and name in settings. The result
 * text is compared against three exact values; any other string shows no certification mark.
 */
package com.android.modle;

import java.util.List;

/**
 * 教练审核信息
 */
public class ExamineInfoModle {
	private String photo;// 头像
	private String name;
	private String age;// 教龄
	private String phoneNum;
	private String identificationNum;// 身份证号
	private List<SpecialSkillModle> specialityList;
	/**
	 * Venues reuse the skill type, which also carries an id, a name and an address.
	 */
	private List<SpecialSkillModle> venuesList;
	private List<String> identificationPhoto;// 正面, 背面
	private String result;// 等待审核 / 未通过 / 已通过
	private String createTime;// epoch seconds
	private String price;

	public String getPhoto() {
		return photo;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getIdentificationNum() {
		return identificationNum;
	}

	public List<SpecialSkillModle> getSpecialityList() {
		return specialityList;
	}

	public List<SpecialSkillModle> getVenuesList() {
		return venuesList;
	}

	public List<String> getIdentificationPhoto() {
		return identificationPhoto;
	}

	public String getResult() {
		return result;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPrice() {
		return price;
	}

}
