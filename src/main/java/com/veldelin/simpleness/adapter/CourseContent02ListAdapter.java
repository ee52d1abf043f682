/*
 * Lists ChildrenCourse rows in a ListView and fetches each row's photo through ImageLoader. The
 * constructor installs a scroll listener on the list: touch scrolling or flinging locks the
 * loader, and going idle calls loadImage, which passes the visible position range to the loader
 * and unlocks it. getView gives each freshly inflated row its position as view id, so the load
 * callback can find that row with findViewById and set its icon, or drop the image if the row is
 * gone.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.utils.ImageLoader;
import com.huishijiaoyu.R;

import java.util.List;

public class CourseContent02ListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<ChildrenCourse> mChildrenCourse;
	ListView mCourseContent;
	ImageLoader imageLoader;
	/**
	 * courseContent must be the ListView this adapter is set on, since both the scroll listener
	 * and the image callback look rows up in it.
	 */
	public CourseContent02ListAdapter(Context context,List<ChildrenCourse> childrenCourse,ListView courseContent){
		mInflater =LayoutInflater.from(context);
		this.mChildrenCourse = childrenCourse;
		this.mCourseContent = courseContent;
		courseContent.setOnScrollListener(onScrollListener);
		this.imageLoader = new ImageLoader();
	}
	@Override
	public int getCount() {
		return mChildrenCourse.size() ;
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
		// A new row is inflated on every call and convertView is not reused, so each row's id is
		// always the position it was built for.
		convertView =mInflater.inflate(R.layout.activity_course_detail_content_layout_lv_item02, null);
		// the position serves as the view id so the image callback can find this row
		convertView.setId(position);
		TextView course_name_tv = (TextView)  convertView.findViewById(R.id.course_name_tv);
			course_name_tv.setText(mChildrenCourse.get(position).getCourseTitle());
		TextView course_content_tv = (TextView) convertView.findViewById(R.id.course_content_tv);
		Log.i("getDescription",  mChildrenCourse.get(position).getDescription());
		// getDescription must not return null, as equals is called on it; the text "null" and the
		// empty string both hide the content view, anything else is rendered as HTML.
		if(mChildrenCourse.get(position).getDescription().equals("null")||mChildrenCourse.get(position).getDescription().equals("")){
			course_content_tv.setVisibility(View.GONE);
		}else{
			course_content_tv.setText(Html.fromHtml(mChildrenCourse.get(position).getDescription()));
		}
		// The position is passed along so OnImageLoad can map the finished drawable back to the
		// row carrying that id.
		imageLoader.loadImage(position, mChildrenCourse.get(position).getPhotoUrl(), imageLoadListener);
			
			return convertView;
	}
	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {

		@Override
		public void OnImageLoad(Integer position, Drawable drawable) {

			// findViewById searches the list's current children, so it returns null once the row
			// for this position has scrolled away, and the drawable is then not shown.
			View view = mCourseContent.findViewById(position);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.course_icon_iv02);
				iv.setImageDrawable(drawable);
			}

		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading pauses while the user drags or flings and resumes when scrolling stops, so
			// only rows left on screen are requested.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				loadImage();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

				imageLoader.lock();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

				imageLoader.lock();
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
	
	public void loadImage() {
		int start = mCourseContent.getFirstVisiblePosition();
		int end = mCourseContent.getLastVisiblePosition();
		// getLastVisiblePosition can run past the data, for example onto a footer; with 5 items
		// and a last visible position of 6, end is clamped to 4.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		imageLoader.setLoadLimit(start, end);

		imageLoader.unlock();

	}
}
