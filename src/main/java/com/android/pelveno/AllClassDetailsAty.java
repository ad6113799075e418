/*
 * Shows the details of one group class. On creation it builds a list header that holds every
 * detail view, then asks the server for the class whose id arrived in the intent extra "id".
 * apiOnSuccess fills that header when the reply comes back. The list has no rows of its own, so
 * the header with its parallax image is the whole page. Tapping the comments row opens CommentAty
 * with the same id. The header and the image loader must exist before a reply is handled, because
 * the reply handler writes straight into those fields.
 */
package com.android.pelveno;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.modle.AllClassInfoModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.ClassDetailsPasing;
import com.android.util.BitmapHelp;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.view.ParallaxScollListView;
import com.android.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 团课详情
 */
@ContentView(R.layout.allclassdetails)
public class AllClassDetailsAty extends BaseActivity implements View.OnClickListener {

	/**
	 * Replies to calls made through this object come back to apiOnSuccess and apiOnFailure, tagged
	 * with the request code given with each call.
	 */
	private NetworkRequest request = new NetworkRequest(this);
	private Intent intent;
	/**
	 * Class id from the launching intent, also passed on as the extra when the comments screen is
	 * opened.
	 */
	private String id;
	private String token;
	private BitmapUtils bitmapUtils;

	// 变量
	private AllClassInfoModle model = new AllClassInfoModle(); // 详情实体
	private Gson gson = new Gson();

	// 视图
	@ViewInject(R.id.layout_listview)
	private ParallaxScollListView mlistView;
	@ViewInject(parentId = R.id.class_detail, value = R.id.topbar_title)
	private TextView mtv_title;

	// 相片
	private ImageView mImageView;

	// 视图
	private RelativeLayout mlayout_Comments; // 评论视图
	private LinearLayout mlayout_headStar;
	private LinearLayout mlayout_commentStar;

	// 视图
	private TextView mtv_content, mtv_info, mtv_className, mtv_date, mtv_price,
			mtv_place, mtv_num, mtv_conmentNum;
	private RoundImageView ming_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Must run before the request below, since the reply handler writes into the header views
		// looked up here.
		settingListView(); // 头部视图
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		id = getIntent().getStringExtra("id");
		request.getClassInfo(APIKey.OBTAINCLASSINFO, id);
		// The propaganda image is loaded through this loader, so it has to be set before a
		// successful reply calls display on it.
		initImg();
	}

	private void initImg() {
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		// Both the failure and the loading placeholders are a plain gray color; RGB_565 stores no
		// alpha and uses half the memory per pixel of ARGB_8888.
		bitmapUtils.configDefaultLoadFailedImage(R.color.gray_color);
		bitmapUtils.configDefaultLoadingImage(R.color.gray_color);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * 返回键
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, not only the first, so the bounds call repeats each time the
		// window comes back to the front.
		if (hasFocus) {
			mlistView.setViewsBounds(2);
		}
	}

	// 设置listView的头部视图
	private void settingListView() {
		// Reassigns the list view already injected by annotation, so both lookups point at the
		// same widget.
		mlistView = (ParallaxScollListView) findViewById(R.id.layout_listview);
		View rootHeader = LayoutInflater.from(this).inflate(
				R.layout.listview_header, null);
		mImageView = (ImageView) rootHeader
				.findViewById(R.id.layout_header_image);
		mlayout_Comments = (RelativeLayout) rootHeader
				.findViewById(R.id.headview_layoutping);
		mtv_content = (TextView) rootHeader.findViewById(R.id.layout_content_tv2);
		mtv_info = (TextView) rootHeader.findViewById(R.id.layout_info_tv2);
		mtv_className = (TextView) rootHeader.findViewById(R.id.header_tvname);
		mtv_date = (TextView) rootHeader.findViewById(R.id.header_tvdate);
		mtv_place = (TextView) rootHeader.findViewById(R.id.header_tvplace);
		mtv_price = (TextView) rootHeader.findViewById(R.id.header_tvprice);
		mtv_num = (TextView) rootHeader.findViewById(R.id.header_tvquota);
		mtv_conmentNum = (TextView) rootHeader.findViewById(R.id.classdetilas_commentNum);
		ming_head = (RoundImageView) rootHeader.findViewById(R.id.header_img);
		mlayout_headStar = (LinearLayout) rootHeader
				.findViewById(R.id.header_ratestar);
		mlayout_commentStar = (LinearLayout) rootHeader
				.findViewById(R.id.below_ratestar);
		mlayout_Comments.setOnClickListener(this);
		mlistView.setParallaxImageView(mImageView);
		// The header is added before setAdapter, the order that older ListView versions require.
		mlistView.addHeaderView(rootHeader);// 加载ListView头部
		// An empty adapter: the list shows only the header and no rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, new String[] {});
		mlistView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the comments row is registered with this listener; any other id falls through the
		// switch.
		switch (v.getId()) {
		case R.id.headview_layoutping: // 用户评论
			intent = new Intent(AllClassDetailsAty.this, CommentAty.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void apiOnFailure(int requestCode, String strMsg) {
		super.apiOnFailure(requestCode, strMsg);
	}

	@Override
	public void apiOnSuccess(int requestCode, String strMsg) {
		super.apiOnSuccess(requestCode, strMsg);
		switch (requestCode) {
		case APIKey.OBTAINCLASSINFO: // 团课详情
			Log.e("bell", "获取团课详情=" + strMsg);
			try {
				ClassDetailsPasing pasing = gson.fromJson(strMsg,
						ClassDetailsPasing.class);
				// Code 0 means success. Any other code clears only the two text blocks and leaves
				// the rest of the header as it was.
				if (pasing.getCode() == 0) {
					mlistView.setVisibility(View.VISIBLE);
					model = pasing.getData();
					mtv_content.setText(model.getContent());
					String url = model.getPropaganda();
					bitmapUtils.display(mImageView, url);
					mtv_info.setText(model.getNote());
					mtv_title.setText(model.getName());
					mtv_className.setText(model.getName());
					// The round head image comes from a value stored in settings, not from this
					// reply; when that value is null or empty, the view keeps its layout image.
					String _headImgUrl = SettingUtils.getInstance(this).getValue(
							"setting_coachheadpic", null);
					if (!TextUtils.isEmpty(_headImgUrl)) {
						ming_head.setImageUrl(_headImgUrl);
					}
					// startTime and endTime arrive as numeric strings. A non-numeric value throws
					// NumberFormatException here, which is caught below and leaves the header only
					// partly filled.
					String date = TimeUtils.paserTime(Long.parseLong(model
							.getStartTime()));
					String starttime = TimeUtils.paserTimeLM(Long.parseLong(model
							.getStartTime()));
					String endtime = TimeUtils.paserTimeLM(Long.parseLong(model
							.getEndTime()));
					// Shows the date, two spaces, then the start and end times joined by a dash.
					mtv_date.setText(date + "  " + starttime + "-" + endtime);
					mtv_place.setText(model.getVenue());
					String price = model.getPrice();
					// The span covers index 0 to 1, which is only the currency sign, and sets it
					// to 30 pixels; the price digits keep the view's own text size.
					Spannable WordtoSpan = new SpannableString("￥" + price);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mtv_price.setText(WordtoSpan);
					mtv_num.setText(model.getTotalUserNum() + "个名额");
					mtv_conmentNum.setText(model.getCommentNum() + "条");
					// Both star rows are drawn from the same evaluation value.
					setHeadStar(model.getEvaluation());
					setCommentStar(model.getEvaluation());
				} else {
					mtv_content.setText(null);
					mtv_info.setText(null);
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Parses the rating as a whole number and appends that many star images, so "4" adds four.
	 * Zero or a negative number adds none. A non-integer throws NumberFormatException into the
	 * caller's catch. New stars are added after whatever the row already holds.
	 */
	private void setCommentStar(String str) {
		int num = Integer.parseInt(str);
		for (int i = 0; i < num; i++) {
			ImageView star = new ImageView(this);
			star.setImageResource(R.drawable.rate_star);
			mlayout_commentStar.addView(star);
		}
	}

	/**
	 * Works like setCommentStar, but fills the star row in the header next to the class name.
	 */
	private void setHeadStar(String str) {
		int num = Integer.parseInt(str);
		for (int i = 0; i < num; i++) {
			ImageView star = new ImageView(this);
			star.setImageResource(R.drawable.rate_star);
			mlayout_headStar.addView(star);
		}
	}

}
