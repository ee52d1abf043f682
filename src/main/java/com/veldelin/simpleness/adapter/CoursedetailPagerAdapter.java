/*
 * Pages through a fixed list of views built beforehand. instantiateItem adds the listed view to
 * the container and destroyItem removes it again, so views are reused and never inflated here.
 */
package com.veldelin.simpleness.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 课程详情页的ViewPager适配器，每一页就是一个已经创建好的tab视图
 */
public class CoursedetailPagerAdapter extends PagerAdapter {
	private final LinkedList<View> tabViews;

	public CoursedetailPagerAdapter(LinkedList<View> tabViews) {
		this.tabViews = tabViews;
	}

	@Override
	public int getCount() {
		return tabViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = tabViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
