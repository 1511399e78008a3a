/*
 * Pages a fixed list of prebuilt views for a ViewPager. The page count is the list size.
 * Instantiating a position adds that view to the container and returns the view itself as the page
 * key, so isViewFromObject compares by identity, and destroying removes the same view.
 */
package com.soldaTo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tab页面适配器,每页是一个子Activity的视图
 */
public class ViewPagerTabAdapter extends PagerAdapter {

	private List<View> listViews;

	public ViewPagerTabAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewGroup) container).addView(listViews.get(position), 0);
		return listViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView(listViews.get(position));
	}
}
