/*
 * Frame holding a ViewPager over the page list plus a row of dots over its bottom edge. addView is
 * repurposed to append a page and a matching dot, while removeAllViews clears both and installs a
 * fresh adapter. A self-reposting runnable on the handler advances the pager, and each page
 * selection repaints the dots with the two bitmaps given at construction. The runnable keeps
 * rescheduling itself until stopPlay removes it.
 */
package com.dalvilix.mybus.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvilix.mybus.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：addView加入的每一页可左右滑动，startPlay后每3秒自动翻页，底部圆点标出当前页，点击一页回调其位置
 */
public class AbSlidingPlayView extends FrameLayout {
	private static final int PLAY_DELAY = 3000;
	/**
	 * Backing list shared with the pager adapter, which reads it directly.
	 */
	private final List<View> pages = new ArrayList<View>();
	private final ViewPager pager;
	private final LinearLayout nav;
	private final Bitmap navOn;
	private final Bitmap navOff;
	/**
	 * Handler on the thread that built the view, so the runnable can touch the pager.
	 */
	private final Handler handler = new Handler();
	private AbOnItemClickListener onItemClickListener;

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With one page or none there is nothing to advance, yet the runnable still reposts
			// itself so play continues once more pages are added.
			if (pages.size() > 1) {
				// Modulo wraps from the last page to the first, e.g. page 2 of 3 goes to (2+1)%3 =
				// 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
			}
			handler.postDelayed(this, PLAY_DELAY);
		}
	};

	public AbSlidingPlayView(Context context, Bitmap navOn, Bitmap navOff) {
		super(context);
		this.navOn = navOn;
		this.navOff = navOff;
		pager = new ViewPager(context);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNav(position);
			}
		});
		nav = new LinearLayout(context);
		// super.addView bypasses the overridden addView below, which would treat the pager and dot
		// row as slides; the pager goes first so the dots draw on top.
		super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		super.addView(nav, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/** 加入一页 */
	@Override
	public void addView(View page) {
		// Captures the index this page will have, so its click reports that slot, e.g. the third
		// page added reports 2.
		final int position = pages.size();
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onClick(position);
				}
			}
		});
		pages.add(page);
		ImageView dot = new ImageView(getContext());
		dot.setPadding(4, 4, 4, 4);
		nav.addView(dot);
		// Notify so the pager picks up the new page, then repaint the dots since the new dot
		// starts without a bitmap.
		pager.getAdapter().notifyDataSetChanged();
		showNav(pager.getCurrentItem());
	}

	/** 清空所有页，重新加入的页从第一页开始显示 */
	@Override
	public void removeAllViews() {
		pages.clear();
		nav.removeAllViews();
		// A new adapter rather than a notify resets the current item to the first page.
		pager.setAdapter(new ViewPagerAdapter(pages));
	}

	/**
	 * Paints the dot at position with navOn and all others with navOff; a position past the last
	 * dot lights none.
	 */
	private void showNav(int position) {
		for (int i = 0; i < nav.getChildCount(); i++) {
			((ImageView) nav.getChildAt(i)).setImageBitmap(i == position ? navOn : navOff);
		}
	}

	public void setNavHorizontalGravity(int gravity) {
		nav.setGravity(gravity);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void startPlay() {
		// Removing any pending run first keeps repeated calls from stacking several timers.
		stopPlay();
		handler.postDelayed(next, PLAY_DELAY);
	}

	public void stopPlay() {
		handler.removeCallbacks(next);
	}
}
