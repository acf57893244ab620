/*
 * Adapter that gives a GridView one cell per CalenderModel, each cell showing that model's day in
 * a TextView. Cells are recycled through a ViewHolder stored as the view's tag. setData replaces
 * the list and tells the grid to redraw.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.CalenderModel;

import java.util.List;

public class CalenderAdapter extends BaseAdapter{
	private GridView gridView;
	private Context context;
	private LayoutInflater inflater;
	private List<CalenderModel> totalList;

	public CalenderAdapter(GridView gridView,Context context, List<CalenderModel> totalList) {
		this.gridView = gridView;
		this.context = context;
		this.totalList = totalList;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<CalenderModel> arr) {
		this.totalList = arr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so the grid shows no cells instead of
		// failing.
		return (null == totalList || totalList.size() <= 0) ? 0 : totalList.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns null for a null or empty list; otherwise a position out of range still
		// throws from List.get.
		return (null == totalList || totalList.size() <= 0) ? null : totalList.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// The layout is inflated and tv_day looked up only for a new cell; a recycled view brings
		// its holder back through getTag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_calendar_item, null);
			
			mHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The day is set as text; a bare int passed to setText would be read as a resource id.
		mHolder.tv_day.setText(String.valueOf(totalList.get(position).getDay()));
		return convertView;
	}

	class ViewHolder {
		TextView tv_day;
	}
}
