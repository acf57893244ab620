/*
 * Base for the list adapters: it owns the item list and row layout, inflates a row only when the
 * ListView offers no recycled view, and hands each row with its item to the subclass's bind, so
 * subclasses only map fields to views.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器的公共部分：持有数据集合，setData后刷新；每行由子类填充
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;
	/**
	 * Layout resource inflated for each new row.
	 */
	private int layout;

	public BaseListAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	/**
	 * Replaces the list reference rather than copying it, then notifies so the ListView re-queries
	 * getCount and rebinds visible rows.
	 */
	public void setData(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so bind must set every view it touches or the row keeps the
		// previous item's values.
		if (convertView == null) {
			// attachToRoot false: the ListView adds the row itself; parent only supplies layout
			// params.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		bind(convertView, list.get(position));
		return convertView;
	}

	/** 用一条数据填充一行 */
	protected abstract void bind(View view, T item);

	/**
	 * The view with this id must be a TextView inside the row, or the cast fails.
	 */
	protected static void text(View view, int id, CharSequence text) {
		((TextView) view.findViewById(id)).setText(text);
	}
}
