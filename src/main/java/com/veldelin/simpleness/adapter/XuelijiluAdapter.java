/*
 * Shows study-record rows with three text fields each, reusing rows through a ViewHolder stored in
 * each view's tag. The inflater is fetched once in the constructor instead of on every getView
 * call.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.Xuelijilu;
import com.huishijiaoyu.R;

import java.util.List;

/**
 * 学习记录列表：标题、学习时长、最后学习时间。
 */
public class XuelijiluAdapter extends BaseAdapter {
	private List<Xuelijilu> list;
	private LayoutInflater mInflater;

	public XuelijiluAdapter(Context context, List<Xuelijilu> list) {
		this.list = list;
		// Only the inflater is kept, not the context, because getView needs nothing else from it.
		mInflater = LayoutInflater.from(context);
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
		ViewHolder viewHolder = null;
		// A new row is inflated and its three TextViews are looked up once; recycled rows take
		// them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.xuexijilu_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_record_title = (TextView) convertView.findViewById(R.id.txt_record_title);
			viewHolder.txt_study_length = (TextView) convertView.findViewById(R.id.txt_study_length);
			viewHolder.txt_end_time = (TextView) convertView.findViewById(R.id.txt_end_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Xuelijilu record = list.get(position);
		viewHolder.txt_record_title.setText(record.title);
		// The duration is shown as received after a fixed label; for example, a study length of 45
		// reads 学习时长：45.
		viewHolder.txt_study_length.setText("学习时长：" + record.studylength);
		viewHolder.txt_end_time.setText(record.endtime);
		return convertView;
	}

	private class ViewHolder {
		TextView txt_record_title;
		TextView txt_study_length;
		TextView txt_end_time;
	}
}
