/*
 * Builds a guide pager in the given activity: replaces its content with the pager layout, makes
 * one full-bleed page per image id, appends the caller's last page, adds one dot per page, and
 * keeps only the current page's dot selected as the user swipes.
 */
package com.dalvilix.mybus.guide;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：每张图片一页，最后一页为自定义布局，底部圆点标出当前页
 */
public class GuideContoler {
	private Activity activity;

	public GuideContoler(Activity activity) {
		this.activity = activity;
	}

	public void init(int[] imgIds, View lastPage) {
		// Must run before the findViewById calls below, which look up views in this layout.
		activity.setContentView(R.layout.viewpager_main);
		final List<View> pages = new ArrayList<View>();
		for (int id : imgIds) {
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(id);
			pages.add(image);
		}
		// lastPage must not already have a parent, since the pager adds it to its own container
		// and a view with a parent cannot be added again.
		pages.add(lastPage);
		final LinearLayout dots = (LinearLayout) activity.findViewById(R.id.indicatorGroup_lib);
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(activity);
			dot.setImageResource(R.drawable.dot);
			dot.setPadding(6, 6, 6, 6);
			// Dot appearance relies on the drawable reacting to the selected state; the first page
			// starts selected.
			dot.setSelected(i == 0);
			dots.addView(dot);
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_lib);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.getChildCount(); i++) {
					dots.getChildAt(i).setSelected(i == position);
				}
			}
		});
	}
}
