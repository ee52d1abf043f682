/*
 * Shows purchased courses with a picture, a title and, unless the adapter was built with type 2, a
 * study-progress bar and a percentage label. The constructor initializes the shared ImageLoader if
 * needed and builds one set of image options. getView reuses or inflates the row, loads the
 * picture, then chooses the progress branch from the fixed type.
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

public class PurchaseCourseAdapter extends BaseAdapter {
    private List<Myclass> listData;
    private LayoutInflater mInflater;
    private final ImageLoader imageLoader;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Display mode, fixed at construction. The value 2 hides the progress views on every row.
     */
    private int type;
    public PurchaseCourseAdapter(Context context,List<Myclass> list,int type){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.listData = list;
        this.type = type;
        imageLoader = ImageLoader.getInstance();
        // Initializes the process-wide loader only if no earlier code has done so, so creating
        // several adapters does not initialize it again.
        if(!imageLoader.isInited()){
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // Built once and shared by all rows: one course placeholder for loading, an empty URL and
        // a failure, exact scaling, RGB_565 bitmaps and both caches.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_default_load_course)
                .showImageForEmptyUri(R.drawable.img_default_load_course)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.img_default_load_course)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_course_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img_course_picture = (ImageView) convertView.findViewById(R.id.img_course_picture);
            viewHolder.txt_course_title = (TextView) convertView.findViewById(R.id.txt_course_title);
            viewHolder.txt_complete_progress = (TextView) convertView.findViewById(R.id.txt_complete_progress);
            viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.seekBar);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(listData.get(position).coursePhotoUrl, viewHolder.img_course_picture, options);
        viewHolder.txt_course_title.setText(listData.get(position).courseTitle);
        // Because type never changes after construction, every row takes the same branch, so the
        // else branch never has to show views that this branch hid.
        if (type == 2) {
            viewHolder.txt_complete_progress.setVisibility(View.GONE);
            viewHolder.seekBar.setVisibility(View.GONE);
        } else {
            // A progress of exactly "0" gets the content colour and any other value the green
            // accent. The colour is set on every bind because a recycled row keeps its last
            // colour.
            if ("0".equals(listData.get(position).studyProgress)) {
                viewHolder.txt_complete_progress.setTextColor(context.getResources().getColor(R.color.font_content_color));
            } else {
                viewHolder.txt_complete_progress.setTextColor(context.getResources().getColor(R.color.auxiliary_green));
            }
            // studyProgress must be an integer string. For example, "45" sets the bar to 45 and
            // the label to 进度45%, while a null or non-numeric value makes parseInt throw
            // NumberFormatException.
            viewHolder.seekBar.setProgress(Integer.parseInt(listData.get(position).studyProgress));
            viewHolder.txt_complete_progress.setText("进度" + listData.get(position).studyProgress + "%");
        }
        return convertView;
    }

    private class ViewHolder{
        ImageView img_course_picture;
        TextView txt_course_title;
        TextView txt_complete_progress;
        SeekBar seekBar;
    }
}
