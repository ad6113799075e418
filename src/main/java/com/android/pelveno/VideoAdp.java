/*
 * Adapter for a grid of teaching-video covers. Each cell shows one PicAndVedioModle's cover,
 * loaded through the shared BitmapUtils, and a delete mark that shows only while flag is 1. The
 * owner switches delete mode with setFlag and swaps data with setList, then refreshes the grid
 * itself.
 */
package com.android.pelveno;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.modle.PicAndVedioModle;
import com.android.util.BitmapHelp;

import java.util.List;

/**
 * 教学视频 grid: the cover of each video, with a delete mark in delete mode
 */
public class VideoAdp extends BaseAdapter {

	private Context mContext;
	private List<PicAndVedioModle> list;
	// 0 = normal, 1 = delete mode
	private int flag = 0;

	public VideoAdp(Context context, List<PicAndVedioModle> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Only replaces the reference; the grid shows the new rows once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setList(List<PicAndVedioModle> list) {
		this.list = list;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Takes effect on the next getView pass, so the caller refreshes the grid after changing it.
	 * Any value other than 1 hides the marks.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new view is inflated only when none is offered, and its two image
		// views are kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.video_item, null);
			holder.miv_img = (ImageView) convertView.findViewById(R.id.videoitem_img);
			holder.miv_delete = (ImageView) convertView.findViewById(R.id.videoitem_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BitmapHelp.getBitmapUtils(mContext).display(holder.miv_img, list.get(position).getCover());
		// Set on every call because a recycled row still carries the visibility from its last
		// item.
		holder.miv_delete.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView miv_img;
		ImageView miv_delete;
	}
}
