/*
 * Grid adapter for the album that keeps which positions are checked and the set of chosen image
 * paths. Thumbnails load through BitmapCache, and the callback only sets a bitmap on a view still
 * tagged with that path. Tapping a cell toggles its checkbox, and the checkbox listener keeps
 * isCheckedlist and imglist in step. Each getView also rebinds the OK button so it passes imglist
 * to the registered listener.
 */
package com.android.pelveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.pelveno.dophoto.Bimp;
import com.pelveno.dophoto.BitmapCache;
import com.pelveno.dophoto.ImageItem;

import java.util.ArrayList;
import java.util.HashSet;

public class AlbumAdapter extends BaseAdapter {

	// 子项点击监听接口
	public interface OnItemClickListener {
		public void onItemClick(HashSet<String> imglist);
	}

	private ArrayList<ImageItem> dataList;

	private Context mContext;

	private BitmapCache cache;

	/**
	 * One flag per dataList position, so check state survives view recycling; it is sized once in
	 * the constructor.
	 */
	private ArrayList<Boolean> isCheckedlist;

	/**
	 * Chosen image paths; a set, so checking a path twice adds it only once.
	 */
	private HashSet<String> imglist;

	private android.widget.ImageView mbtn_ok;

	private OnItemClickListener mOnItemClickListener;

	public AlbumAdapter(Context mContext, ArrayList<ImageItem> dataList,
			android.widget.ImageView mbtn_ok) {

		this.dataList = dataList;
		this.mContext = mContext;
		this.mbtn_ok = mbtn_ok;
		cache = new BitmapCache();
		isCheckedlist = new ArrayList<Boolean>();
		for (int i = 0; i < dataList.size(); i++) {
			isCheckedlist.add(false);
		}
		imglist = new HashSet<String>();
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final ViewHolder holder1;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.albumlist_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.mbtn_tag = (CheckBox) convertView
					.findViewById(R.id.imageview_tag);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder1 = holder;

		String path;
		// An out-of-range position yields a path with no display step; a valid path is tagged and
		// loaded.
		if (dataList != null && dataList.size() > position) {
			path = dataList.get(position).imagePath;
		} else {
			path = "camera_default";
		}

		if (!path.contains("camera_default")) {

			ImageItem item = dataList.get(position);
			// The tag lets the callback drop a bitmap that arrives after this view was recycled
			// for another path.
			holder.imageView.setTag(item.imagePath);
			cache.displayBmp(holder.imageView, item.thumbnailPath,
					item.imagePath, callback);

		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling the checkbox also fires the listener below; the second add to imglist
				// does nothing, since it is a set.
				holder1.mbtn_tag.setChecked(!holder1.mbtn_tag.isChecked());

				Log.e("messi",
						"holder.mbtn_tag.isChecke="
								+ holder1.mbtn_tag.isChecked());
				isCheckedlist.set(position, holder1.mbtn_tag.isChecked());

				if (holder1.mbtn_tag.isChecked()) {
					// Checking also records the item in Bimp.tempSelectBitmap.
					Bimp.tempSelectBitmap.add(dataList.get(position));
					imglist.add(dataList.get(position).getImagePath());
				} else {

					try {
						imglist.remove(dataList.get(position).getImagePath());
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			}
		});

		// The listener is set before setChecked so a recycled checkbox reports the restored state
		// to this position, not its previous one.
		holder.mbtn_tag
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isCheckedlist.set(position, isChecked);
							imglist.add(dataList.get(position).getImagePath());
						} else {

							try {
								isCheckedlist.set(position, false);
								imglist.remove(dataList.get(position)
										.getImagePath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		holder.mbtn_tag.setChecked(isCheckedlist.get(position).booleanValue());

		// Rebound on every getView; each listener reports the same live imglist.
		mbtn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(imglist);
				}
			}
		});

		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	private class ViewHolder {
		ImageView imageView;

		CheckBox mbtn_tag;
	}

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// The first param is compared with the view's current tag; a mismatch means the
				// view now shows another image.
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);

				} else {
					Log.e("bell", "callback, bmp not match");
				}
			} else {
				Log.e("bell", "callback, bmp null");
			}

		}
	};

}
