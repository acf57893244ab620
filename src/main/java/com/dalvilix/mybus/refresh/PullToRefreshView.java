/*
 * Vertical LinearLayout that wraps inflated children with a hidden header and footer text view. It
 * intercepts a drag only once direction reports a pull past the threshold at a list edge, then on
 * ACTION_UP shows the matching hint and calls the listener. The listener must call
 * onHeaderRefreshComplete or onFooterRefreshComplete when done to hide the hint; the header call
 * also records the time shown on the next pull.
 */
package com.dalvilix.mybus.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住列表的下拉刷新、上拉加载布局：列表在顶部时下拉、在底部时上拉，松手后通知监听
 */
public class PullToRefreshView extends LinearLayout {
	/** 触发刷新需要拖动的距离(像素) */
	private static final int PULL_DISTANCE = 60;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private TextView header;
	private TextView footer;
	private float downY;
	/**
	 * Empty until the first refresh completes, so the first pull shows only the refreshing line.
	 */
	private String lastUpdated = "";

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = hint(context);
		footer = hint(context);
	}

	private TextView hint(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		tv.setVisibility(View.GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so the header lands before, and the footer after, the children
		// declared in XML; a view built in code without inflation gets neither.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete(CharSequence time) {
		// Kept for the next pull, e.g. time "12:30" shows as 最后更新：12:30 under the refreshing text.
		lastUpdated = "最后更新：" + time;
		header.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Down is never intercepted, so the list gets the gesture until a qualifying pull
			// appears.
			return false;
		}
		// Once this returns true the list receives ACTION_CANCEL and the rest of the gesture comes
		// to onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && direction(ev.getY() - downY) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only reached when no child handled the down, such as a touch on the header or empty
			// space.
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int direction = direction(ev.getY() - downY);
			if (direction > 0 && headerListener != null) {
				header.setText("正在刷新...\n" + lastUpdated);
				header.setVisibility(View.VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (direction < 0 && footerListener != null) {
				footer.setText("正在加载...");
				footer.setVisibility(View.VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		// Consumes every event so the gesture stays with this view once it has it.
		return true;
	}

	/** 1 下拉且列表在顶部，-1 上拉且列表在底部，0 其他 */
	private int direction(float dy) {
		AbsListView list = null;
		// Uses the last AbsListView child found; with none, no pull is recognised.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				list = (AbsListView) getChildAt(i);
			}
		}
		if (list == null) {
			return 0;
		}
		// canScrollVertically(-1) false means the list is at its top, e.g. an 80 px downward drag
		// there returns 1, while 50 px returns 0.
		if (dy > PULL_DISTANCE && !list.canScrollVertically(-1)) {
			return 1;
		}
		// Same for the bottom: more than 60 px upward with no room left to scroll down returns -1.
		if (dy < -PULL_DISTANCE && !list.canScrollVertically(1)) {
			return -1;
		}
		return 0;
	}
}
