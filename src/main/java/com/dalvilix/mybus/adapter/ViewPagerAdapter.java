/*
 * Pager adapter over a caller-owned list of ready-made views: each page is added to the container
 * when the pager needs it and removed when dropped.
 */
package com.dalvilix.mybus.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个View的翻页适配器，页面集合变化后notifyDataSetChanged重建全部页
 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Shared with the caller, not copied; changes take effect on the next notifyDataSetChanged.
	 */
	private List<View> pages;

	public ViewPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, so identity comparison suffices.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page stale, so on notify the pager destroys and
		// reinstantiates them all.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
