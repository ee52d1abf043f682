/*
 * Pager for the search screen; page order is the order of the given fragment list.
 */
package com.veldelin.simpleness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 搜索页课程/报班两个子页面的适配器
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public SearchPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
