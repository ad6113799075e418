/*
 * Defines the integer keys that identify each backend request; a caller passes one when it starts
 * a request, and the same number comes back in every APICallBack method, so each value must be
 * distinct.
 */
package com.android.network;

/**
 * 接口命名
 */
public class APIKey {
	/**
	 * Values run from 1001 to 1034 with none repeated; the highest in use is 1034, so a new key
	 * would take 1035 to stay clear of the others.
	 */
	public final static int OBTAIN_HEAD=1034;//获取头像
	public final static int OBTAIN_VERIFICATIONCODE=1001;//获取验证码
	public final static int JUDGEVERIFICATIONCODE=1002;//判定验证码
	public final static int CREATE_USER=1003;//用户注册
	public final static int USER_LOGIN=1004;//用户登录
	public final static int RESETPASSWORDCODE=1005;//重置密码发送验证码
	public final static int CHECKRESETCODE=1006;//验证验证码
	public final static int RESETPASSWORD=1007;//重置密码
	public final static int OBTAINSPECIALITYLIST=1008;//获取专长列表
	public final static int SUBLITHEADIMGVIEW=1009;//提交头像信息
	public final static int OBTAINVENUELIST=1010;//获取场馆列表接口
	public final static int OBTAINALLCLASSLIST=1011;//获取全部课程类型列表
	public final static int SUBMITEXAMINFO=1012;//提交认证信息
	public final static int GETCOACHEXAMINFO=1013;//获取教练审核认证信息
	public final static int PUSHCLASSOBJECT=1014;//用户推送接口
	public final static int GETEVALUATELIST=1015;//获取评论
	public final static int GETEDUCATIONLIST=1016;//获取私教专区
	public final static int OBTAINEDUCATIONRESOURCE=1017;//获取私教资源课程
	public final static int UPLOADEDUCATIONPIC=1018;//上传私教课程图片
	public final static int OPENPRIVATEEDUCATION=1019;//开通私课信息
	public final static int CLOSEPRIVATEEDUCATION=1020;//关闭私课信息
	public final static int OBTAINCOACHINFO=1021;//获取教练信息
	public final static int OBTAINCLASSINFO=1022;//获取课程信息
	public final static int UPDATEPROFILE=1023;	//修改个人资料
	public final static int UPDATEPASSWORD=1024;//修改密码
	public final static int RESULTOFEDUCATION=1025;//私人专区认证结果
	public final static int RESULTOFEDATILS=1026;//私人专区审核结果详情
	public final static int DELETEVENUESBYID=1027;//删除场馆
	public final static int COACHEXAMINFO=1028;//教练审核认证信息
	public final static int OBTAINACCOUNTNUM=1029;//获取未读数
	public final static int OBTAINHOTCITYS=1030;//获取热门城市
	/**
	 * These two are declared with 1032 before 1031; declaration order has no effect, since callers
	 * only compare the numeric value.
	 */
	public final static int WITHDRAWREQUEST=1032;//提现申请
	public final static int DELETERESOURCE=1031;//删除资源
	public final static int OBTAINUSERPUSHINFO=1033;//获取推送信息
	
	
	
}
