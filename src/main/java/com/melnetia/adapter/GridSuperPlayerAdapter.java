/*
 * Adapter that reports zero items, so a list or grid bound to it shows no rows; the constructor
 * stores neither argument, and getView returns the recycled view it is given unchanged.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class GridSuperPlayerAdapter extends BaseAdapter {

	public GridSuperPlayerAdapter(Context context,
			List<Map<String, Object>> data_list) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
