/*
 * Binds a list of MyNetSchoolInfo entries to rows that show a logo and a company name. The
 * constructor fixes the data list, the inflater and one DisplayImageOptions set. getView then
 * reuses or inflates a row, keeps its child views in a ViewHolder tag, asks the caller's
 * ImageLoader to fetch the logo and sets the name text. The list is read live, so changes to it
 * appear once the adapter is notified.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class MyNetSchoolAdapter extends BaseAdapter {

    private List<MyNetSchoolInfo> listData;
    private LayoutInflater mInflater;
    private final ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * The ImageLoader comes from the caller and is never initialized here, so it must be ready
     * before the first getView.
     */
    public MyNetSchoolAdapter(Context context,ImageLoader imageLoader,List<MyNetSchoolInfo> list) {
        this.listData = list;
        mInflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        // One placeholder drawable covers loading, an empty URL and a failed load. RGB_565 stores
        // two bytes per pixel instead of four, and both memory and disk caching are on.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_load_school_ico)
                .showImageForEmptyUri(R.drawable.default_load_school_ico)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.default_load_school_ico)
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
        // A null convertView means no row is available for reuse, so the layout is inflated
        // against parent without attaching it, and its views are looked up once and kept in the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mynetschool_item,parent,false);
            viewHolder.netschool_logo = (ImageView) convertView.findViewById(R.id.netschool_logo);
            viewHolder.netschool_name = (TextView) convertView.findViewById(R.id.netschool_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        imageLoader.displayImage(listData.get(position).getLogoUrl(),viewHolder.netschool_logo,options);
        viewHolder.netschool_name.setText(listData.get(position).getCompanyName());

        return convertView;
    }

    private class ViewHolder {
        ImageView netschool_logo;
        TextView netschool_name;
    }
}
