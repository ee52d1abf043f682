/*
 * Shows Myclass entries as rows with a picture, a title and, unless type is 3, a read-only
 * progress bar with a percentage label. The constructor initialises the shared Universal Image
 * Loader singleton with its default configuration only if nothing has done so yet, and builds one
 * set of display options: a placeholder for loading, empty URLs and failures, caching in memory
 * and on disk, and RGB_565 bitmaps. getView recycles rows through a ViewHolder tag and then
 * rebinds every field from listData at that position.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.simpleness.entity.Myclass;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class CustomizedCoursesAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private List<Myclass> listData;

	//类型为3时不显示学习进度
	private int type;
	private DisplayImageOptions options;

	private final ImageLoader imageLoader;

	public CustomizedCoursesAdapter(Context context, List<Myclass> listData,int type) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.type = type;
		this.imageLoader = ImageLoader.getInstance();
		// The loader is an app-wide singleton; checking isInited keeps any configuration set up
		// elsewhere and only falls back to the default one.
		if (!(this.imageLoader.isInited())) {
			this.imageLoader
					.init(ImageLoaderConfiguration.createDefault(context));
		}

		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
		// alpha.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.img_default_load_course)
				.displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.build();
	}

	public int getCount() {
		return this.listData.size();
	}

	public Object getItem(int position) {
		return this.listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder made on first inflation is kept as the row's tag and read back whenever the
		// list passes the row in again as convertView.
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.customer_course_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.img_course_picture = ((ImageView) convertView
					.findViewById(R.id.img_course_picture));
			viewHolder.txt_course_title = ((TextView) convertView
					.findViewById(R.id.txt_course_title));
			viewHolder.txt_complete_progress = ((TextView) convertView
					.findViewById(R.id.txt_complete_progress));
			viewHolder.seekBar = ((SeekBar) convertView
					.findViewById(R.id.seekBar));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Every shown field is set on each call, since a recycled row still carries the values of
		// the position it last displayed.
		this.imageLoader.displayImage(
				this.listData.get(position).coursePhotoUrl,
				viewHolder.img_course_picture, this.options);
		viewHolder.txt_course_title
				.setText(this.listData.get(position).courseTitle);
		// type is only set in the constructor, so a row hidden here never needs its progress views
		// made visible again.
		if(type == 3){
			viewHolder.txt_complete_progress.setVisibility(View.GONE);
			viewHolder.seekBar.setVisibility(View.GONE);
		}else{
			// studyProgress must be an integer string because parseInt below throws
			// NumberFormatException otherwise; for "45" the label gets the green colour, the bar
			// is set to 45 and the text reads 进度45%, while "0" keeps the content colour.
			if(("0".equals(this.listData.get(position).studyProgress))){
				viewHolder.txt_complete_progress.setTextColor(context.getResources().getColor(R.color.font_content_color));
			}else{
				viewHolder.txt_complete_progress.setTextColor(context.getResources().getColor(R.color.auxiliary_green));
			}
			viewHolder.seekBar.setProgress(Integer.parseInt(this.listData.get(position).studyProgress));
			// Disabled so the bar only displays progress and cannot be dragged.
			viewHolder.seekBar.setEnabled(false);
			viewHolder.txt_complete_progress
					.setText("进度" + this.listData.get(position).studyProgress + "%");
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img_course_picture;
		TextView txt_course_title;
		TextView txt_complete_progress;
		SeekBar seekBar;
	}
}
