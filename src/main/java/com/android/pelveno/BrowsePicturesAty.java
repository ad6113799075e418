/*
 * Shows the pictures passed in the launching intent as swipeable pages, starting at the page given
 * by "pagerPosition", with a "current/total" counter. The activity and its pager adapter hold the
 * same list object, and the page listener keeps location equal to the visible page. The delete
 * button sends a request for the picture at location and locks the screen. When the reply has code
 * "0", that item is removed from the shared list, the pager rebuilds its pages and the counter is
 * redrawn.
 */
package com.android.pelveno;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.modle.TeachingPicModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.util.SettingUtils;
import com.android.view.ScaleView;
import com.android.view.ViewPagerFixed;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 浏览图片页面
 */
@ContentView(R.layout.browsepictures)
public class BrowsePicturesAty extends BaseActivity {

	// 加载图片控件
	@ViewInject(R.id.browsepic_viewpager)
	private ViewPagerFixed mViewpager;
	// 网络请求类
	private NetworkRequest request = new NetworkRequest(this);
	// 删除图片
	@ViewInject(R.id.browsepic_delete)
	private ImageView ming_delete;
	// 展示第几页
	@ViewInject(R.id.imglist_item_pointv)
	private TextView mtv_point;
	// 当前页
	private int location = 0;
	// 存放数据集合
	private List<TeachingPicModle> list;
	// 缓存配置
	private DisplayImageOptions options;
	// viewpager切换监听器
	private MyPageChange pageChange;
	// 内容适配器
	private ImagePagerAdapter adapter;
	// access_token
	private String token;

	// 图片显示配置
	private void preImgLoading() {
		// Resetting the view before loading keeps a reused page from briefly showing its previous
		// picture. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and each loaded
		// image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected views, including mtv_point and mViewpager, are only filled in by this call,
		// so it must come before any of them is used.
		ViewUtils.inject(this);
		// This must run before the adapter is set, because instantiateItem passes options to the
		// image loader.
		preImgLoading();
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		// 取数据
		list = (List<TeachingPicModle>) getIntent().getSerializableExtra(
				"piclist");
		location = getIntent().getIntExtra("pagerPosition", 0);
		int pagerPosition = location;
		// The counter is 1-based: opening at position 0 with 5 pictures shows "1/5".
		mtv_point.setText(String.valueOf(pagerPosition + 1) + "/"
				+ list.size());
		adapter = new ImagePagerAdapter(list);
		mViewpager.setAdapter(adapter);
		// The adapter is set first, because the pager can only move to a page its adapter already
		// provides.
		mViewpager.setCurrentItem(pagerPosition);
		pageChange = new MyPageChange();
		// location was already set from the intent, so the first page is tracked before any
		// selection callback fires.
		mViewpager.setOnPageChangeListener(pageChange);
	}

	// 返回
	public void back(View v) {
		// Both ways out return RESULT_OK, so the caller gets the same result however the page is
		// closed.
		setResult(RESULT_OK);
		finish();
	}

	// 重写返回
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();

	}

	// 删除图片
	@OnClick(R.id.browsepic_delete)
	private void deleteClick(View v) {
		// location is the page last reported by onPageSelected. A picture with an empty id, or
		// none at all, sends no request and does not lock the screen.
		String id = list.isEmpty() ? null : list.get(location).getId();
		if (!TextUtils.isEmpty(id)) {
			lockScreen(true);
			request.deleteEducationResource(APIKey.DELETERESOURCE, token, id);
		}
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.DELETERESOURCE:// 删除图片返回数据
			Log.e("messi", "删除图片返回=" + strMsg);
			try {
				releaseScreen();
				JSONObject jo = new JSONObject(strMsg);
				// The code is compared as a string, so a reply without "code" throws and is caught
				// below without removing anything.
				if (jo.getString("code").equals("0")) {
					showShortToast("删除成功");
					// Deleting page 2 of 5 shows "2/4": that page now holds the next picture. After
					// the last page, location is clamped to the new last page (-1 when none is left).
					list.remove(location);
					location = Math.min(location, list.size() - 1);
					// This hands the adapter the same list object it already holds; the removal
					// above is what changes its count.
					adapter.setList(list);
					// Because getItemPosition returns POSITION_NONE, every existing page is
					// destroyed and re-inflated from the updated list.
					adapter.notifyDataSetChanged();
					mtv_point.setText(String.valueOf(location + 1) + "/"
							+ list.size());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// viewPager适配
	private class ImagePagerAdapter extends PagerAdapter {

		private List<TeachingPicModle> list;
		private LayoutInflater inflater = getLayoutInflater();

		public List<TeachingPicModle> getList() {
			return list;
		}

		public void setList(List<TeachingPicModle> list) {
			this.list = list;
		}

		public ImagePagerAdapter(List<TeachingPicModle> list) {
			this.list = list;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone forces a full rebuild on notifyDataSetChanged. Without
			// it, the pager would keep showing the deleted picture on its old page.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its inflated layout itself, as returned by
			// instantiateItem.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// The layout is inflated without attaching it, and is added exactly once below, so
			// destroyItem can remove it by the same reference.
			View imageLayout = inflater.inflate(R.layout.pager_image_item, view,
					false);
			assert imageLayout != null;
			ScaleView ming = (ScaleView) imageLayout
					.findViewById(R.id.imglist_item_image);
			Log.e("messi", "list.get(position).getPath="+list.get(position).getPath());
			Log.e("messi", "list.get(position).getDrawable="+list.get(position).getDrawable());
			// A path of "takepic" marks a locally taken photo whose file path is held in
			// getDrawable; it is loaded with a "file:/" prefix. Any other path goes to the loader
			// unchanged.
			if (list.get(position).getPath().equals("takepic")) {
				imageLoader.displayImage("file:/" + list.get(position).getDrawable(),
						ming, options);
			} else {
				imageLoader.displayImage(list.get(position).getPath(), ming,
						options);
			}
			view.addView(imageLayout);
			return imageLayout;
		}

	}

	// viewpager监听
	private class MyPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// deleteClick reads this value, so the delete always targets the page the user last
			// settled on.
			location = position;
			mtv_point.setText(String.valueOf(position + 1) + "/"
					+ list.size());
		}

	}
}
