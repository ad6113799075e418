/*
 * Backs a list of official messages, where each row shows a message's content and a date line
 * built from its creation time. Rows are inflated once and then recycled. A ViewHolder kept in the
 * row's tag lets later binds skip the view lookups. The list passed in, or set later, is read
 * directly, so the caller must notify the adapter after changing it.
 */
package com.android.pelveno;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.modle.OfficialMessageModle;
import com.android.util.TimeUtils;

import java.util.List;

/***
 * @描述:官方消息
 ***/

public class OfficialMessageAdp extends BaseAdapter {

	private Context mContext;
	private List<OfficialMessageModle> data;
	
	public List<OfficialMessageModle> getData() {
		return data;
	}

	public void setData(List<OfficialMessageModle> data) {
		this.data = data;
	}

	public OfficialMessageAdp(Context context, List<OfficialMessageModle> data) {
		this.mContext = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives zero rows.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not follow an item when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.officialmessage_item, null);
			viewHolder.mtv_content = (TextView) convertView.findViewById(R.id.offiaialmsg_item_tv);
			viewHolder.mtv_date = (TextView) convertView.findViewById(R.id.offiaialmsg_item_date);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mtv_content.setText(data.get(position).getContent());
		try {
			// createTime arrives as a numeric string. If it does not parse, the date view is
			// emptied, so a recycled row shows no other item's date.
			long createtime = Long.parseLong(data.get(position).getCreateTime());
			// Both formatted parts come from the same parsed value and are joined by two spaces.
			viewHolder.mtv_date.setText(TimeUtils.paserTime(createtime)+"  "+ TimeUtils.paserTimeLM(createtime));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			viewHolder.mtv_date.setText("");
		}
		return convertView;
	}

	class ViewHolder{
		TextView mtv_date;
		TextView mtv_content;
	}
}
