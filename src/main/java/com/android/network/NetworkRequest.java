/*
 * Builds signed HTTP calls to a backend API, sends them through xUtils and reports each result to
 * an APICallBack, tagged with the integer key the caller passed in. Each endpoint method writes
 * its parameters as "name=value&" strings, along with app_id, the per-instance nonce and a
 * timestamp in seconds. It sorts them, joins them into one query string and appends a fixed
 * secret; the result of Utils.encryption on that text is added as the sign parameter. GET
 * endpoints then pass the URL to apiGetCall. POST endpoints also fill a RequestParams body and
 * pass both to apiPostCall, which prepends the base path and forwards the response text or failure
 * message to the callback.
 */
package com.android.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One instance holds one callback and one nonce, and every request it sends shares both, so a
 * caller that wants a different nonce must create a new instance.
 */
public class NetworkRequest {

	/**
	 * Read once when the class loads: the host comes from a JVM system property, or the built-in
	 * default if that property is unset, followed by a fixed path. Every endpoint route
	 * ("/?r=...") is appended to it directly, so the route must start with "/".
	 */
	private static final String BASE_HTTP_PATH = System.getProperty("pelveno.backend", "http://api.example") + "/service/0/app";

	/**
	 * These names are used both as query keys and inside the signed string, so renaming one
	 * changes both what the server receives and what it must sign.
	 */
	private static final String APP_ID = "app_id";
	private static final String NONCE = "nonce";
	private static final String TIMESTAMP = "timestamp";
	private static final String SIGN = "sign";

	/**
	 * Sent unchanged as the app_id entry of every request built here.
	 */
	private String app_id = "YOUR_APP_ID";
	/**
	 * Computed once, when the instance is constructed, and never reassigned, so every request from
	 * one NetworkRequest carries the same nonce value.
	 */
	private String nonce = Utils.getRandomString();
	private String timestamp = null;

	/**
	 * May be null; apiGetCall and apiPostCall check it in every handler and drop the result
	 * silently when it is.
	 */
	private APICallBack apiCallBack;

	/**
	 * The callback is fixed for the instance's lifetime; there is no setter, so results of all
	 * calls go to this one listener.
	 */
	public NetworkRequest(APICallBack apiCallBack) {
		this.apiCallBack = apiCallBack;
	}

	/**
	 * Returns wall-clock milliseconds; every signing method divides by 1000 with integer division,
	 * so 1234567 ms becomes the timestamp "1234" (the remainder is dropped).
	 */
	public long getTime() {
		return System.currentTimeMillis();
	}

	/**
	 * apiUrl must already hold the route and the complete signed query; nothing is encoded or
	 * added here except the base path. apiKey is echoed back unchanged so one callback can tell
	 * concurrent requests apart.
	 */
	public void apiGetCall(String apiUrl, final int apiKey) {
		// A new HttpUtils is created for every call, so no client state carries over between
		// requests.
		HttpUtils http = new HttpUtils();
		// Only the route is logged: the query carries passwords, codes and tokens.
		Log.e("messi","最终的get:" + BASE_HTTP_PATH + apiUrl.split("&")[0]);
		// The URL is used exactly as concatenated; values that need escaping must be encoded by
		// the caller, as obtainVenuesList does for its keyword.
		http.send(HttpRequest.HttpMethod.GET, BASE_HTTP_PATH + apiUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				// The null test runs at response time, so a null callback causes no error; the
				// outcome is simply discarded.
				if (apiCallBack != null) {
					// Only the message text and key reach the callback; the HttpException itself
					// is not passed on.
					apiCallBack.apiOnFailure(apiKey, message);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (apiCallBack != null) {
					// responseInfo.result is the raw response body string; any parsing is left to
					// the callback.
					apiCallBack.apiOnSuccess(apiKey, responseInfo.result);
				}
			}
		});
	}

	/**
	 * Same flow as apiGetCall but as a POST. The body comes from params, while the signed
	 * parameters, including those that duplicate body fields, still travel in the URL query.
	 */
	public void apiPostCall(String apiUrl, RequestParams params, final int apiKey) {
		HttpUtils http = new HttpUtils();
		// Splitting on the first "&" leaves only "/?r=route", because every route string built
		// here ends in "&" right before the parameters.
		Log.e("messi","最终的post:" + BASE_HTTP_PATH + apiUrl.split("&")[0]);
		// params is sent as the request body alongside the query-carrying URL; a null params is
		// handed to xUtils as is.
		http.send(HttpRequest.HttpMethod.POST, BASE_HTTP_PATH + apiUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				// Failure handling matches apiGetCall: apiKey plus message, nothing else.
				if (apiCallBack != null) {
					apiCallBack.apiOnFailure(apiKey, message);

				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (apiCallBack != null) {
					// Success passes the raw body text with the same apiKey the caller supplied.
					apiCallBack.apiOnSuccess(apiKey, responseInfo.result);
				}
			}
		});
	}

	// 发送验证码
	public void getVerCode(int key, String phoneNum) {
		// The route ends with "&" so the joined parameter string can be appended with no
		// separator; the same pattern holds in every endpoint method.
		String url = "/?r=phoneUser/getCode&";
		// Each entry carries its own trailing "&" so the list can later be joined just by dropping
		// the list punctuation.
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");
		// The timestamp is taken separately in each method, at the moment the request is built, in
		// whole seconds.
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		// Natural String order on the whole "name=value&" entry, case-sensitive; for example
		// "accessToken=..." sorts before "app_id=..." because 'c' precedes 'p', so the order in
		// which entries were added never matters.
		Collections.sort(mStringList);
		// ArrayList.toString gives "[app_id=A&, nonce=N&, phoneNum=P&, timestamp=T&]";
		// substring(1, length-2) drops the "[" and the final "&]", and removing ", " separators
		// yields "app_id=A&nonce=N&phoneNum=P&timestamp=T". Any comma or space inside a value is
		// removed too, so values must not rely on them.
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		// The secret follows an extra "&" and is only hashed into the sign, never placed in the
		// URL.
		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		// Final URL is route, the sorted parameters, then "&sign=" and the encryption result; the
		// sign entry itself is not part of the signed text.
		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取热门城市列表
	public void getHotCitys(int key) {
		// No caller parameters here; the signed set is only app_id, nonce and timestamp, which is
		// the smallest list any method builds and still keeps the substring bounds valid.
		String url = "/?r=app/getHotCityList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取用户资料
	public void getUserProfileInfo(int key, String idString) {
		// Identical signing flow to getVerCode with idString as the only extra entry.
		String url = "/?r=user/getUserProfile&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		// idString is concatenated raw; a null value becomes the literal text "idString=null" in
		// both the query and the signed string.
		mStringList.add("idString" + "=" + idString + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 判断验证码是否正确
	public void judgeVerCode(int key, String phoneNum, String code) {
		// Sent as GET, so phoneNum and code travel only in the query, after signing.
		String url = "/?r=phoneUser/checkRegisterCode&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");
		mStringList.add("code" + "=" + code + "&");

		// Adding the timestamp last is harmless because the sort below decides the final order.
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取教练收益
	public void obtainAccountNum(int key, String accessToken, String page, String num) {
		// page and num are optional here; leaving either out removes it from both the query and
		// the signed string, so the server must accept their absence.
		String url = "/?r=coach/getIncomeList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		// TextUtils.isEmpty is true for both null and "", so either value skips the entry.
		if (!TextUtils.isEmpty(num)) {
			mStringList.add("num" + "=" + num + "&");
		}
		if (!TextUtils.isEmpty(page)) {
			mStringList.add("page" + "=" + page + "&");
		}
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取通知列表
	public void getNoticeList(int key, String accessToken, String page, String num) {
		// Adds page before num, unlike obtainAccountNum, but sorting makes the resulting query
		// identical for the same values.
		String url = "/?r=notice/getList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		if (!TextUtils.isEmpty(page)) {
			mStringList.add("page" + "=" + page + "&");
		}
		if (!TextUtils.isEmpty(num)) {
			mStringList.add("num" + "=" + num + "&");
		}
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取未读通知数量
	public void obtainUnreadNum(int key, String accessToken) {
		// Only the access token is added to the three common entries.
		String url = "/?r=notice/getUnreadNum&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 注册
	public void createUser(int key, String phoneNum, String code, String password) {
		// POST endpoint: the same values go into the body and into the signed list, so the server
		// can check the sign against the query.
		String url = "/?r=phoneUser/create&";
		// Body parameters are added in any order; only the sorted query list affects the sign.
		RequestParams params = new RequestParams();

		params.addBodyParameter("phoneNum", phoneNum);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", password);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");
		mStringList.add("code" + "=" + code + "&");
		// The password entry is signed and placed in the query exactly as given, in addition to
		// the body.
		mStringList.add("password" + "=" + password + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";
		// The URL carries the sorted, signed copy of every body field, and params carries the form
		// body.
		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 删除场馆
	public void deleteVenues(int key, String accessToken, String id) {
		// Body and signed list hold the same two caller values, accessToken and id.
		String url = "/?r=coach/deleteVenuesById&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("id", id);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("id" + "=" + id + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 上传推送账户信息
	public void updataAccountInfo(int key, String accessToken, String pushUserId, String pushChannelId) {
		// Both push identifiers are required here; a null becomes "pushUserId=null" in the query
		// while the body receives whatever RequestParams does with null.
		String url = "/?r=user/updatePushInfo&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("pushUserId", pushUserId);
		params.addBodyParameter("pushChannelId", pushChannelId);
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("pushUserId" + "=" + pushUserId + "&");
		mStringList.add("pushChannelId" + "=" + pushChannelId + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 修改密码
	public void changePassWord(int key, String accessToken, String oldPassword, String newPassword) {
		String url = "/?r=phoneUser/updatePassword&";
		RequestParams params = new RequestParams();

		// Both passwords are passed through Utils.encryption before they go in the body, and the
		// same transform is applied again for the signed entries below, so body and query agree.
		params.addBodyParameter("oldPassword", Utils.encryption(oldPassword));
		params.addBodyParameter("newPassword", Utils.encryption(newPassword));
		params.addBodyParameter("accessToken", accessToken);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		// Utils.encryption is called a second time on each password; the signed value matches the
		// body only if that call returns the same output for the same input.
		mStringList.add("oldPassword" + "=" + Utils.encryption(oldPassword) + "&");
		mStringList.add("newPassword" + "=" + Utils.encryption(newPassword) + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 登录
	public void userLogin(int key, String phoneNum, String password) {
		// Same body-plus-signed-query pattern as createUser, with phoneNum and password only.
		String url = "/?r=phoneUser/login&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("phoneNum", phoneNum);
		params.addBodyParameter("password", password);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");
		mStringList.add("password" + "=" + password + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 请求重设密码
	public void resetPasswordRequest(int key, String phoneNum) {
		// Only phoneNum is supplied, in the body and in the signed query.
		String url = "/?r=phoneUser/resetPasswordRequest&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("phoneNum", phoneNum);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 判断重设密码验证码是否正确
	public void checkResetCode(int key, String phoneNum, String code) {
		// Checks a reset code with a GET, unlike resetPassword below, which sends its fields in a
		// POST body as well.
		String url = "/?r=phoneUser/checkResetCode&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");
		mStringList.add("code" + "=" + code + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 重设密码
	public void resetPassword(int key, String phoneNum, String code, String password) {
		// Body and signed list both carry phoneNum, code and password, so all three appear in the
		// query as well as the body.
		String url = "/?r=phoneUser/resetPassword&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("phoneNum", phoneNum);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", password);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");
		mStringList.add("code" + "=" + code + "&");

		mStringList.add("password" + "=" + password + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 获取运动专长列表
	public void obtainSpecialityList(int key) {
		// Takes no caller values; signs only the three common entries.
		String url = "/?r=speciality/getList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取场馆列表
	public void obtainVenuesList(int key, String lat, String lng, String page, String num, String keyword) {
		// lat and lng are always added, so passing null sends "lat=null"; page, num and keyword
		// are optional.
		String url = "/?r=venues/getList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		// Coordinates are inserted as given, with no encoding, so they must already be URL-safe
		// text.
		mStringList.add("lat" + "=" + lat + "&");
		mStringList.add("lng" + "=" + lng + "&");
		if (!TextUtils.isEmpty(page)) {
			mStringList.add("page" + "=" + page + "&");
		}

		if (!TextUtils.isEmpty(num)) {
			mStringList.add("num" + "=" + num + "&");

		}
		if (!TextUtils.isEmpty(keyword)) {
			// Encoded in the URL; the sign below is taken over the decoded text, as the server reads it.
			mStringList.add("keyword" + "=" + Uri.encode(keyword) + "&");

		}

		// The timestamp entry sorts last here because "t" follows every other key added.
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		// Example: keyword "yoga gym" is placed as "keyword=yoga%20gym", survives the space
		// stripping above because it holds no literal space, and Uri.decode restores "yoga gym"
		// for the signed text only. Commas encode as %2C, so they also survive in this one field.
		String toSign = Uri.decode(zuizhong) + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 提交审核材料
	public void submitExamineInfo(int key, String name, String photo, String phoneNum, String accessToken, String age,
			String specialityList, String venuesList, String identificationNum, String identificationPhoto,
			String city) {
		// Sends ten profile fields in the body and signs all of them; any comma or space in these
		// values is stripped from the query and signed string, though the body keeps them.
		String url = "/?r=coach/updateExamineInfo&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("phoneNum", phoneNum);
		params.addBodyParameter("name", name);
		params.addBodyParameter("photo", photo);
		params.addBodyParameter("identificationPhoto", identificationPhoto);
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("age", age);
		params.addBodyParameter("specialityList", specialityList);
		params.addBodyParameter("venuesList", venuesList);
		params.addBodyParameter("identificationNum", identificationNum);
		params.addBodyParameter("city", city);

		// Body and list are filled in different orders; only the list is sorted, and only the list
		// affects the sign.
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("phoneNum" + "=" + phoneNum + "&");
		mStringList.add("name" + "=" + name + "&");
		mStringList.add("photo" + "=" + photo + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("age" + "=" + age + "&");

		mStringList.add("specialityList" + "=" + specialityList + "&");
		mStringList.add("venuesList" + "=" + venuesList + "&");
		mStringList.add("identificationNum" + "=" + identificationNum + "&");
		mStringList.add("city" + "=" + city + "&");
		// identificationPhoto is added last, but the sort places it right after identificationNum,
		// since 'N' sorts before 'P'.
		mStringList.add("identificationPhoto" + "=" + identificationPhoto + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";
		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 获取审核信息
	public void getExamineInfo(int key, String accessToken) {
		// Read-only lookup: access token plus the common entries, sent as GET.
		String url = "/?r=coach/getExamineInfo&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取开课信息(团购）
	public void getClassInfo(int key, String id) {
		// The entry "id=..." sorts before any key that starts with "id" and continues with a
		// letter, since '=' precedes letters.
		String url = "/?r=tuan/get&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("id" + "=" + id + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取开课列表(团购）
	public void obtainAllClassList(int key, String page, String num, String accessToken) {
		// Same optional page and num handling as getNoticeList, with accessToken always present
		// even if null.
		String url = "/?r=tuan/getList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		if (!TextUtils.isEmpty(page)) {
			mStringList.add("page" + "=" + page + "&");
		}

		if (!TextUtils.isEmpty(num)) {
			mStringList.add("num" + "=" + num + "&");
		}

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 开课（团购）(发布）
	public void pushClass(int key, String accessToken, String name, String type, String startTime, String endTime,
			String venue, String num, String price, String coachName, String content, String note, String propaganda) {
		// Nine fields are required; content, note and propaganda are optional and use the same
		// isEmpty test for both body and signed list, so the two sets always match.
		String url = "/?r=tuan/publish&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("name", name);
		params.addBodyParameter("type", type);
		params.addBodyParameter("startTime", startTime);
		params.addBodyParameter("endTime", endTime);
		params.addBodyParameter("venue", venue);
		params.addBodyParameter("num", num);
		params.addBodyParameter("price", price);
		params.addBodyParameter("coachName", coachName);
		// An empty or null content is left out of the body entirely rather than sent as an empty
		// field.
		if (!TextUtils.isEmpty(content)) {
			params.addBodyParameter("content", content);

		}
		if (!TextUtils.isEmpty(note)) {
			params.addBodyParameter("note", note);

		}
		if (!TextUtils.isEmpty(propaganda)) {
			params.addBodyParameter("propaganda", propaganda);

		}

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("name" + "=" + name + "&");
		mStringList.add("type" + "=" + type + "&");
		mStringList.add("startTime" + "=" + startTime + "&");
		mStringList.add("endTime" + "=" + endTime + "&");

		mStringList.add("venue" + "=" + venue + "&");
		mStringList.add("num" + "=" + num + "&");
		mStringList.add("price" + "=" + price + "&");
		mStringList.add("coachName" + "=" + coachName + "&");
		// Mirrors the body condition above exactly; if the two tests ever differ, the server sees
		// a body field that is absent from the signed query, or the reverse.
		if (!TextUtils.isEmpty(content)) {
			mStringList.add("content" + "=" + content + "&");
		}

		if (!TextUtils.isEmpty(note)) {
			mStringList.add("note" + "=" + note + "&");
		}

		if (!TextUtils.isEmpty(propaganda)) {
			mStringList.add("propaganda" + "=" + propaganda + "&");
		}

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		// Newlines are also removed here, so multi-line text such as content or note is sent in
		// the query and signed without line breaks, while the body keeps them.
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "").replace("\n", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 获取评价列表（团购）
	public void obtainCommentList(int key, String id, String page, String num) {
		// GET with a required id and optional page and num, signed like obtainAccountNum.
		String url = "/?r=tuan/getEvaluateList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("id" + "=" + id + "&");
		if (!TextUtils.isEmpty(page)) {
			mStringList.add("page" + "=" + page + "&");
		}
		if (!TextUtils.isEmpty(num)) {
			mStringList.add("num" + "=" + num + "&");
		}
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取私教时段列表（私教）
	public void obtainEducationList(int key, String accessToken, String startTime, String endTime) {
		// startTime and endTime are sent as given, with no format check.
		String url = "/?r=privateEducation/getList&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("startTime" + "=" + startTime + "&");
		mStringList.add("endTime" + "=" + endTime + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 开启私教时段（私教）
	public void openEducation(int key, String accessToken, String startTime, String endTime) {
		// POST: the same three values go into the body and into the signed query.
		String url = "/?r=privateEducation/open&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("startTime", startTime);
		params.addBodyParameter("endTime", endTime);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("startTime" + "=" + startTime + "&");
		mStringList.add("endTime" + "=" + endTime + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 关闭私教时段（私教）
	public void closeEducation(int key, String accessToken, String startTime, String endTime) {
		// Same parameters and signing as openEducation; only the route differs.
		String url = "/?r=privateEducation/close&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("startTime", startTime);
		params.addBodyParameter("endTime", endTime);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("startTime" + "=" + startTime + "&");
		mStringList.add("endTime" + "=" + endTime + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 获取私教时段详情(私教)
	public void getEducationDetail(int key, String privateEducationId) {
		// Signs and sends only privateEducationId beside the common entries.
		String url = "/?r=privateEducation/get&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("privateEducationId" + "=" + privateEducationId + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 决定学生是否可以上课(私教)
	public void resultOfEducation(int key, String accessToken, String result, String privateEducationId) {
		// result is passed through as text; no value check is made here.
		String url = "/?r=privateEducation/result&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("result", result);
		params.addBodyParameter("privateEducationId", privateEducationId);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("result" + "=" + result + "&");
		mStringList.add("privateEducationId" + "=" + privateEducationId + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";
		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 获取约课列表
	public void getEducationResource(int key, String accessToken, String type, String page, String num) {
		// type is always sent; page and num are dropped when null or empty.
		String url = "/?r=coach/getEducationResource&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("type" + "=" + type + "&");
		if (!TextUtils.isEmpty(page)) {
			mStringList.add("page" + "=" + page + "&");

		}
		if (!TextUtils.isEmpty(num)) {
			mStringList.add("num" + "=" + num + "&");

		}
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 获取教练资料
	public void obtainProfile(int key, String accessToken) {
		// Fetches the coach profile with only the access token signed.
		String url = "/?r=coach/getProfile&";
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiGetCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), key);

	}

	// 更新教练资料
	public void updateCoachProfile(int key, String accessToken, String age, String height, String weight, String sex,
			String introduction, String education, String certificate, String honorary) {
		// accessToken goes into the body unconditionally; every other profile field is added to
		// both body and signed list only when non-empty, so a partial update sends only the fields
		// the caller filled in.
		String url = "/?r=coach/updateProfile&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);

		// The list is created before the common entries are added, because optional fields are
		// appended first; the sort below makes that order irrelevant.
		ArrayList<String> mStringList = new ArrayList<String>();

		// Each optional field uses one test to write both the body parameter and the signed entry,
		// keeping the two sets equal.
		if (!TextUtils.isEmpty(age)) {
			params.addBodyParameter("age", age);
			mStringList.add("age" + "=" + age + "&");
		}
		if (!TextUtils.isEmpty(height)) {
			params.addBodyParameter("height", height);
			mStringList.add("height" + "=" + height + "&");
		}
		if (!TextUtils.isEmpty(weight)) {
			params.addBodyParameter("weight", weight);
			mStringList.add("weight" + "=" + weight + "&");
		}
		if (!TextUtils.isEmpty(sex)) {
			params.addBodyParameter("sex", sex);
			mStringList.add("sex" + "=" + sex + "&");
		}
		if (!TextUtils.isEmpty(introduction)) {
			params.addBodyParameter("introduction", introduction);
			mStringList.add("introduction" + "=" + introduction + "&");
		}

		if (!TextUtils.isEmpty(education)) {
			params.addBodyParameter("education", education);
			mStringList.add("education" + "=" + education + "&");
		}
		if (!TextUtils.isEmpty(certificate)) {
			params.addBodyParameter("certificate", certificate);
			mStringList.add("certificate" + "=" + certificate + "&");
		}
		if (!TextUtils.isEmpty(honorary)) {
			params.addBodyParameter("honorary", honorary);
			mStringList.add("honorary" + "=" + honorary + "&");
		}

		// Common entries are appended after the optional ones, so the list is never empty even
		// when every optional field is left out.
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		// As in pushClass, newlines are stripped, so a multi-line introduction is signed and sent
		// in the query on one line.
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "").replace("\n", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";

		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 删除教育资源
	public void deleteEducationResource(int key, String accessToken, String id) {
		// Same two-field body and signed-query pattern as deleteVenues, on a different route.
		String url = "/?r=coach/deleteEducationResource&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("id", id);

		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("id" + "=" + id + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";
		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

	// 请求提现接口
	public void withdrawRequest(int key, String accessToken, String num, String name, String bankName, String card) {
		// All five values are required and go into both the body and the signed query; a space in
		// name or bankName is stripped from the query and the signed text but stays in the body.
		String url = "/?r=coach/withdrawRequest&";
		RequestParams params = new RequestParams();

		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("num", num);
		params.addBodyParameter("name", name);
		params.addBodyParameter("bankName", bankName);
		params.addBodyParameter("card", card);
		ArrayList<String> mStringList = new ArrayList<String>();
		mStringList.add(APP_ID + "=" + app_id + "&");
		mStringList.add(NONCE + "=" + nonce + "&");
		mStringList.add("accessToken" + "=" + accessToken + "&");
		mStringList.add("num" + "=" + num + "&");
		mStringList.add("name" + "=" + name + "&");
		mStringList.add("bankName" + "=" + bankName + "&");
		mStringList.add("card" + "=" + card + "&");

		mStringList.add(TIMESTAMP + "=" + Long.toString(getTime() / 1000) + "&");

		// Sorting puts "accessToken", "app_id", "bankName" and "card" first, then "name", "nonce",
		// "num" and "timestamp", whatever order they were added in.
		Collections.sort(mStringList);
		String zuizhong = mStringList.toString().substring(1, (mStringList.toString().length()) - 2).replace(",", "")
				.replaceAll(" ", "");

		String toSign = zuizhong + "&YOUR_SIGN_SECRET";
		apiPostCall(url + zuizhong + "&" + SIGN + "=" + Utils.encryption(toSign), params, key);

	}

}
