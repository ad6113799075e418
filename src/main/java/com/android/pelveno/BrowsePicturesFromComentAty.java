/*
 * Full-screen pager over a comment's photo URLs that opens at a given page and shows a
 * "current/total" counter. onCreate reads the URL list and the start page from the intent and
 * hides the delete button. It then hands the list to an inner adapter, which inflates one image
 * page per position and loads that page's URL with imageLoader. The list is read only once, so the
 * adapter and the counter always agree on its size.
 */
package com.android.pelveno;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.view.ScaleView;
import com.android.view.ViewPagerFixed;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 浏览评论图片 (extras piclist = List<String> of URLs, pagerPosition)
 */
@ContentView(R.layout.browsepictures)
public class BrowsePicturesFromComentAty extends BaseActivity {
	@ViewInject(R.id.browsepic_viewpager)
	private ViewPagerFixed mViewpager;
	@ViewInject(R.id.browsepic_delete)
	private ImageView ming_delete;
	@ViewInject(R.id.imglist_item_pointv)
	private TextView mtv_point;
	private List<String> list;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// These options reset each page before loading, cache images on disk, scale exactly, and
		// use RGB_565, which needs half the bytes per pixel of ARGB_8888. Images fade in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// comment photos can't be deleted here
		ming_delete.setVisibility(View.GONE);
		// Callers must pass piclist. Without it, list is null and list.size() below throws.
		list = (List<String>) getIntent().getSerializableExtra("piclist");
		int position = getIntent().getIntExtra("pagerPosition", 0);
		// The counter is one-based. For example, pagerPosition 2 with 5 photos shows 3/5.
		mtv_point.setText((position + 1) + "/" + list.size());
		mViewpager.setAdapter(new ImagePagerAdapter());
		// Set after the adapter so the start page is checked against a real count; ViewPager
		// clamps an out-of-range value.
		mViewpager.setCurrentItem(position);
		// Registered after the start page is set. From then on, every swipe rewrites the counter
		// from the new position.
		mViewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mtv_point.setText((position + 1) + "/" + list.size());
			}
		});
	}

	public void back(View v) {
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its inflated layout, so plain identity is enough to match a view
			// to its key.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the page lets ViewPager release pages that move out of its offscreen range.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, then added explicitly, so the returned key is exactly
			// the page root that destroyItem removes.
			View imageLayout = getLayoutInflater().inflate(R.layout.pager_image_item, view, false);
			ScaleView ming = (ScaleView) imageLayout.findViewById(R.id.imglist_item_image);
			imageLoader.displayImage(list.get(position), ming, options);
			view.addView(imageLayout);
			return imageLayout;
		}
	}
}
