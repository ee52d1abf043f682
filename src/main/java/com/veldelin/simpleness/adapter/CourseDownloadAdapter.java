/*
 * Builds the rows of a download list from three parallel lists read at the same position:
 * CourseContent entries, checkbox states and downloaded flags. Each getView inflates a fresh row,
 * sets the check state and title, and for downloaded entries shows a status label and dims the
 * title and checkbox to half opacity. The lists are kept by reference, so changes a caller makes
 * to them appear once the adapter is notified.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldelin.simpleness.entity.CourseContent;
import com.huishijiaoyu.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * 下载界面列表适配器
 */
public class CourseDownloadAdapter extends BaseAdapter{
	private final LayoutInflater   mInflater;
	private final ArrayList<CourseContent> mcourseDownList;
	private final ArrayList<Boolean>   checkStatus;
	private final ArrayList<Boolean>   downloadCheckStatus;
	/**
	 * checkStatus and downloadCheckStatus need at least as many entries as courseDownList, because
	 * getView reads all three at each position up to getCount.
	 */
	public CourseDownloadAdapter(Context context,ArrayList<CourseContent> courseDownList,
			ArrayList<Boolean> checkStatus,ArrayList<Boolean> downloadCheckStatus) {
		mInflater = LayoutInflater.from(context);
		mcourseDownList=courseDownList;
		this.downloadCheckStatus=downloadCheckStatus;
		this.checkStatus = checkStatus;
	}

	@Override
	public int getCount() {
		// A null content list counts as empty.
		return mcourseDownList == null ? 0 : mcourseDownList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		// The holder is created on every call and never stored as a tag; it only groups the view
		// lookups for this row.
		viewHolder = new ViewHolder();
		convertView=mInflater.inflate(R.layout.coursedetail_download_item, parent, false);
		viewHolder.checkbox = (CheckBox) convertView
				.findViewById(R.id.checkbox);
		viewHolder.downLoadStatus = (TextView) convertView
				.findViewById(R.id.downLoadStatus);
		viewHolder.courseTitle = (TextView) convertView
				.findViewById(R.id.courseTitle);
			
			viewHolder.checkbox.setChecked(checkStatus.get(position));
			viewHolder.courseTitle.setText(mcourseDownList.get(position).getContentTitle());
			// Because each row is freshly inflated, rows that are not downloaded start with the
			// layout's defaults and need no reset here.
			if (downloadCheckStatus.get(position)) {
				viewHolder.downLoadStatus.setVisibility(View.VISIBLE);
				// A downloaded entry with getTimesLeft() of 0 gets the exhausted-authorisation
				// text; any other value gets the downloaded text.
				if (mcourseDownList.get(position).getTimesLeft()==0) {
					viewHolder.downLoadStatus.setText("授权用尽");
				}else {
					viewHolder.downLoadStatus.setText("已下载");
				}
				ViewHelper.setAlpha(viewHolder.courseTitle, 0.5f);
				ViewHelper.setAlpha(viewHolder.checkbox, 0.5f);
		}

		return convertView;
	}
	
	static class ViewHolder {
        CheckBox checkbox;
        TextView downLoadStatus;
        TextView courseTitle;
    }
}
