/*
 * Shows a four-page swipeable introduction and records at once that it has been seen, before the
 * user reaches the end. The pages are inflated once into a list, and the pager adapter hands the
 * same views out again on each request. The button on the last page opens MainActivity and closes
 * the guide.
 */
package com.android.pelveno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.util.SettingUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.guidepager)
public class GuidePagerAty extends Activity {
private Intent intent;
	@ViewInject(R.id.guidepager_vp)
	private ViewPager mViewPager;
	private List<View> imgs = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// Stored on creation, so the flag is true even if the user leaves the guide early.
		SettingUtils.getInstance(this).saveValue("setting_guideflag", true);
		
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.guideimg, null);
		View view2 = mLi.inflate(R.layout.guideimgtwo, null);
		View view3 = mLi.inflate(R.layout.guideimgthree, null);
		View view4 = mLi.inflate(R.layout.guideimgfour, null);

		imgs.add(view1);
		imgs.add(view2);
		imgs.add(view3);
		imgs.add(view4);
		mViewPager.setAdapter(new MyAdapter());
		
		Button startBt = (Button) view4.findViewById(R.id.guide_inapp);
		startBt.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				intent=new Intent(GuidePagerAty.this, MainActivity.class);
				startActivity(intent);
				finish();
				}
		});
	}

	class MyAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		{
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a page matches only its
			// own view.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View page = imgs.get(position);
			// Pages are reused, and a View can have only one parent; addView would throw if the
			// page were still attached, so its old parent is emptied first.
			ViewGroup mParent = (ViewGroup) page.getParent();
			if (mParent != null) {
				mParent.removeAllViews();
			}
			container.addView(page);
			return page;
		}
	}
}
