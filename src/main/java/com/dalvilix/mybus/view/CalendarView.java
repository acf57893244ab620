/*
 * Shows one month as a Sunday-first grid of day cells, with blank cells before the 1st.
 * setCalendarData rebuilds the cells for a month, and the month buttons step the shown month.
 * setSendDateList names the day numbers that may be tapped. Taps update downDate, the selected
 * dates, which is kept across month changes. The adapter subclass redraws each cell's visibility,
 * enabled and selected state from these fields, and the listener gets the first and last selected
 * dates along with the whole list.
 */
package com.dalvilix.mybus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvilix.mybus.adapter.CalenderAdapter;
import com.dalvilix.mybus.model.CalenderModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 按月显示的日历：只有有班次的日子(setSendDateList)可选，多选时最多选setNumber天
 */
public class CalendarView extends GridView implements AdapterView.OnItemClickListener {
	/** 当前显示的月份(该月1号) */
	private Calendar month = Calendar.getInstance();
	private List<CalenderModel> cells = new ArrayList<CalenderModel>();
	/**
	 * Day-of-month numbers, not dates, so the same list applies to whichever month is shown;
	 * setSendDateList keeps the caller's list itself.
	 */
	private List<Integer> sendDateList = new ArrayList<Integer>();
	/**
	 * Dates in tap order, compared with Date.equals, so each must be midnight of its day as dateOf
	 * builds it.
	 */
	private List<Date> downDate = new ArrayList<Date>();
	private boolean selectMore;
	private int number = 1;
	private OnItemClickListener onItemClickListener;
	private CalenderAdapter adapter;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, List<Date> downDate);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		adapter = new CalenderAdapter(this, context, cells) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = super.getView(position, convertView, parent);
				int day = cells.get(position).getDay();
				cell.setVisibility(day == 0 ? View.INVISIBLE : View.VISIBLE);
				cell.setEnabled(sendDateList.contains(day));
				cell.setSelected(downDate.contains(dateOf(day)));
				return cell;
			}
		};
		setAdapter(adapter);
		// super is needed here: this class's own setOnItemClickListener takes the custom listener
		// type and only stores it.
		super.setOnItemClickListener(this);
		// Runs last because it calls adapter.setData on the adapter made above.
		setCalendarData(new Date());
	}

	public void setCalendarData(Date date) {
		month.setTime(date);
		// Zeroing the day and time makes dateOf return equal Dates for the same day, whatever time
		// the given date carried.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		cells.clear();
		// DAY_OF_WEEK counts Sunday as 1, and the code treats day 0 as a blank cell; a month
		// starting on Wednesday (4) gets 3 blanks and, with 31 days, 34 cells in all.
		for (int i = 1; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			cells.add(new CalenderModel());
		}
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			CalenderModel cell = new CalenderModel();
			cell.setDay(day);
			cells.add(cell);
		}
		adapter.setData(cells);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public void setSendDateList(List<Integer> sendDateList) {
		this.sendDateList = sendDateList;
		adapter.notifyDataSetChanged();
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public Date getCurDate() {
		return month.getTime();
	}

	/** 当前月份，如"2015-7" */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public String clickRightMonth() {
		// month sits on day 1, so adding a month never spills into the month after;
		// setCalendarData then rebuilds the grid.
		month.add(Calendar.MONTH, 1);
		setCalendarData(month.getTime());
		return getYearAndmonth();
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		setCalendarData(month.getTime());
		return getYearAndmonth();
	}

	private Date dateOf(int day) {
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int day = cells.get(position).getDay();
		if (day == 0 || !sendDateList.contains(day)) {
			return;
		}
		Date date = dateOf(day);
		// A tap on a selected date unselects it. Otherwise single mode replaces the selection, and
		// multi mode adds the date until number dates are chosen, then ignores further taps.
		if (downDate.contains(date)) {
			downDate.remove(date);
		} else if (!selectMore) {
			downDate.clear();
			downDate.add(date);
		} else if (downDate.size() < number) {
			downDate.add(date);
		}
		adapter.notifyDataSetChanged();
		if (onItemClickListener != null) {
			// Start and end are first and last in tap order, not sorted: with number 3, taps on
			// days 10, 5 and 12 report 10 and 12. An empty selection reports two nulls.
			onItemClickListener.OnItemClick(downDate.isEmpty() ? null : downDate.get(0),
					downDate.isEmpty() ? null : downDate.get(downDate.size() - 1), downDate);
		}
	}
}
