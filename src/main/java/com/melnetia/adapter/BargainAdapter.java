/*
 * Adapts a list of maps to the rows of the bargain filter popup. Each row shows the map's
 * "spin_name" value as text, and the row id is just the position.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetia.R;

import java.util.HashMap;
import java.util.List;

/**
 * 特价车筛选弹窗的列表（品牌、车系、车型、经销商），每行显示 "spin_name"
 */
public class BargainAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;

	public BargainAdapter(Context context, List<HashMap<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused without a holder, so each bind looks up the text view again and
		// resets only its text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_pop_tejia, null);
		}
		((TextView) convertView.findViewById(R.id.txt_spin_name))
				.setText(list.get(position).get("spin_name").toString());
		return convertView;
	}
}
