/*
 * ListView that wraps the caller's adapter: every row is built fresh as a horizontal layout of the
 * caller's row plus a menu from the creator, with the menu shown only at openPosition. A
 * horizontal swipe seen on ACTION_UP sets or clears openPosition and rebuilds the rows; a menu
 * click clears it and reports row, menu and item index. Changes in the caller's adapter reach the
 * wrapper through a registered observer and close any open menu.
 */
package com.dalvilix.mybus.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可左滑出菜单的列表：每行右侧是SwipeMenuCreator建的菜单，向左滑一行打开其菜单，向右滑关闭，点菜单项回调
 */
public class SwipeMenuListView extends ListView {
	/** 触发滑动需要的横向距离(像素) */
	private static final int SWIPE_DISTANCE = 60;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Where the current gesture started, compared on ACTION_UP to classify it.
	 */
	private float downX, downY;
	/**
	 * Row under the finger at ACTION_DOWN; the swipe applies to this row even if the finger ends
	 * over another.
	 */
	private int downPosition;
	/** 打开菜单的行，-1表示没有 */
	private int openPosition = -1;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// A new adapter means old positions no longer match, so any open menu is closed.
		openPosition = -1;
		final BaseAdapter rows = new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored and the inner adapter gets null, so every call builds a
				// new row and a new inner view.
				LinearLayout row = new LinearLayout(getContext());
				// Width 0 with weight 1 gives the content all space left after the menu.
				row.addView(adapter.getView(position, null, row),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				row.addView(menu(position), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				return row;
			}
		};
		// Without this observer, notifyDataSetChanged on the caller's adapter would not reach the
		// wrapper the ListView actually watches.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				openPosition = -1;
				rows.notifyDataSetChanged();
			}
		});
		super.setAdapter(rows);
	}

	private View menu(final int position) {
		LinearLayout view = new LinearLayout(getContext());
		// Built for every row but visible only for the open one, so opening a menu needs only a
		// notify.
		view.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
		if (menuCreator == null) {
			return view;
		}
		final SwipeMenu menu = new SwipeMenu();
		// The creator runs on every row build, so it should add the same items each time for the
		// reported index to mean the same item.
		menuCreator.create(menu);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			ImageView icon = new ImageView(getContext());
			icon.setBackgroundDrawable(item.background);
			icon.setImageResource(item.icon);
			icon.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only clears the state; the menu hides when rows are next rebuilt, for
					// example after the listener changes the data.
					openPosition = -1;
					if (onMenuItemClickListener != null) {
						onMenuItemClickListener.onMenuItemClick(position, menu, index);
					}
				}
			});
			view.addView(icon, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		return view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// INVALID_POSITION when the touch starts outside any row, which later blocks the
			// swipe.
			downPosition = pointToPosition((int) downX, (int) downY);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// A swipe needs more than 60 px horizontally and more horizontal than vertical travel,
			// e.g. dx -80, dy 20 counts; dx -80, dy 100 does not.
			if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& downPosition != INVALID_POSITION) {
				// A left swipe (negative dx) opens that row's menu, closing any other; a right
				// swipe closes whatever is open.
				openPosition = dx < 0 ? downPosition : -1;
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
				// The up event is consumed, so the ListView never sees it and does not also treat
				// it as a click.
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
