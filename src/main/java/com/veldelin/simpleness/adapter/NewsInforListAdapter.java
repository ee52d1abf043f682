/*
 * Renders news posts in two row layouts: one with a picture when the post has a photo flag and a
 * non-empty photo URL, and one with only title and time. getItemViewType makes that choice, and
 * getViewTypeCount tells the list there are two kinds, so a recycled row is only handed back to
 * the same kind. getView inflates or reuses the matching layout, then fills the title colour, the
 * title, the formatted publish time and, for the picture layout, the image. The shared ImageLoader
 * instance is initialized on first use if no other code has done so.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.NewsINforList;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class NewsInforListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NewsINforList.OrgPostDTOs.Detail> list;

    public NewsInforListAdapter(Context context, ArrayList<NewsINforList.OrgPostDTOs.Detail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        NewsINforList.OrgPostDTOs.Detail detail = list.get(position);
        boolean hasPhoto = detail.hasPhoto;
        String photoUrl = detail.photoUrl;
        // Both conditions must hold. A post with hasPhoto true but an empty URL, or with a URL but
        // hasPhoto false, gets type 1 and a row with no image view.
        if (hasPhoto && !StringUtils.isEmpty(photoUrl)) {
            return 0;
        } else {
            return 1;
        }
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
        IMGViewHolder imgHolder = null;
        NOIMGViewHolder noImgHolder = null;

        // The type is computed once and used for both the inflate-or-reuse step and the binding
        // step, so the holder that is cast or created always matches the chosen layout.
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_news_type1, parent, false);
                    imgHolder = new IMGViewHolder(convertView);
                    convertView.setTag(imgHolder);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_news_type2, parent, false);
                    noImgHolder = new NOIMGViewHolder(convertView);
                    convertView.setTag(noImgHolder);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    // Recycling is keyed by view type, so a convertView reaching this branch
                    // carries the holder class that was set when it was inflated for this type.
                    imgHolder = (IMGViewHolder) convertView.getTag();
                    break;
                case 1:
                    noImgHolder = (NOIMGViewHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case 0:
                // The colour is set in both branches because a recycled row keeps the colour of
                // the post it showed before.
                if (list.get(position).markRed) {
                    imgHolder.title.setTextColor(context.getResources().getColor(R.color.red_color));
                } else {
                    imgHolder.title.setTextColor(context.getResources().getColor(R.color.font_title_color));

                }
                imgHolder.title.setText(list.get(position).titleName);
                imgHolder.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
                // The options are rebuilt on every bind of a picture row. They use the school
                // placeholder for loading, an empty URL and a failure, with memory and disk
                // caching on.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.default_load_school_ico)
                        .showImageForEmptyUri(R.drawable.default_load_school_ico)
                        .showImageOnFail(R.drawable.default_load_school_ico)
                        .cacheInMemory(true)
                        .cacheOnDisc(true).build();
                //加载图片
                ImageLoader imageLoader = ImageLoader.getInstance();
                //判断加载图片配置是否初始化
                if(!imageLoader.isInited()){
                    // ImageLoader is a process-wide singleton, so once it is initialized, later
                    // binds see isInited as true and skip this.
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                }
                // Reaching the type-0 branch means photoUrl was non-empty, and imgHolder was set
                // by one of the two steps above.
                ImageLoader.getInstance().displayImage(list.get(position).photoUrl,imgHolder.img,options);
                break;
            case 1:
                if (list.get(position).markRed) {
                    noImgHolder.title.setTextColor(context.getResources().getColor(R.color.red_color));
                } else {
                    noImgHolder.title.setTextColor(context.getResources().getColor(R.color.font_title_color));

                }
                noImgHolder.title.setText(list.get(position).titleName);
                noImgHolder.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holds the picture layout's three views, looked up once for each inflated row.
     */
    class IMGViewHolder {
        TextView title, time;
        ImageView img;

        public IMGViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            img = (ImageView) view.findViewById(R.id.img);
            time = (TextView) view.findViewById(R.id.time);

        }
    }

    class NOIMGViewHolder {
        TextView title, time;

        public NOIMGViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
        }
    }


}
