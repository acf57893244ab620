/*
 * Turns five NumberPickers found in a given view into a date-time wheel. The constructor binds the
 * pickers and hides hour and minute when no time is wanted. initDateTimePicker sets their ranges
 * and starting values, and hooks year and month to updateDays so the day picker's upper bound
 * follows the chosen month. getTime reads the pickers back as text.
 */
package com.dalvilix.mybus.time;

import android.view.View;
import android.widget.NumberPicker;

import com.dalvilix.mybus.R;

import java.util.Calendar;

/**
 * 日期时间滚轮：年、月、日与(hasSelectTime时)时、分，getTime返回如"2015-7-6 9:5"的"日期 时:分"
 */
public class WheelMain {
	/** 屏幕高度，由调用方设置 */
	public int screenheight;
	private boolean hasSelectTime;
	private NumberPicker year, month, day, hour, min;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		hour = (NumberPicker) view.findViewById(R.id.hour);
		min = (NumberPicker) view.findViewById(R.id.min);
		// Hidden pickers still get ranges and values in initDateTimePicker; getTime just leaves
		// them out.
		hour.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
		min.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param month 从0开始的月份
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		this.year.setMinValue(year);
		// Years run from the given year to ten after it, so no earlier year can be picked.
		this.year.setMaxValue(year + 10);
		this.year.setValue(year);
		this.month.setMinValue(1);
		this.month.setMaxValue(12);
		this.month.setValue(month + 1);
		this.day.setMinValue(1);
		// Must come after the year and month values are set, because updateDays reads both, and
		// before setValue(day), so the day's range already fits that month.
		updateDays();
		this.day.setValue(day);
		this.hour.setMinValue(0);
		this.hour.setMaxValue(23);
		this.hour.setValue(hour);
		this.min.setMinValue(0);
		this.min.setMaxValue(59);
		this.min.setValue(minute);
		NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// Only year and month changes can alter the month length, so the day picker needs no
		// listener.
		this.year.setOnValueChangedListener(days);
		this.month.setOnValueChangedListener(days);
	}

	/** 按所选年月限定日的范围 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the current time, and day 1 keeps set() from rolling into the next month;
		// in a leap year, month picker 2 gives set(year, 1, 1) and a maximum of 29.
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		String date = year.getValue() + "-" + month.getValue() + "-" + day.getValue();
		return hasSelectTime ? date + " " + hour.getValue() + ":" + min.getValue() : date;
	}
}
