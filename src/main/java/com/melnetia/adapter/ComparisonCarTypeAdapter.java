/*
 * Binds car-model maps to comparison rows. Each row shows "model" and the guide price from
 * "zhidaojia" with a 万 suffix, or 暂无 when that price is absent, empty or "0.00".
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
 * 对比选车：车系下车型的Adapter（车型名称和指导价）
 */
public class ComparisonCarTypeAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;

	public ComparisonCarTypeAdapter(List<HashMap<String, Object>> list, Context context) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_comparisoncartype, null);
			holder = new ViewHolder();
			holder.txt_car_name = (TextView) convertView.findViewById(R.id.txt_model_name);
			holder.txt_website_price = (TextView) convertView.findViewById(R.id.txt_model_Price);
			// The holder is kept in the tag, so recycled rows reuse their two text views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		// "model" is required; a missing key throws on toString.
		holder.txt_car_name.setText(map.get("model").toString());
		// 指导价为空或 0.00 时显示“暂无”
		Object webPrice = map.get("zhidaojia");
		// The comparisons match String values. For example, "12.98" shows "12.98万", while "0.00"
		// or "" show 暂无. Every branch sets the text, so recycled rows never keep an old price.
		if (webPrice != null && !"".equals(webPrice) && !"0.00".equals(webPrice)) {
			holder.txt_website_price.setText(webPrice + "万");
		} else {
			holder.txt_website_price.setText("暂无");
		}
		return convertView;
	}

	class ViewHolder {
		TextView txt_car_name;
		TextView txt_website_price;
	}
}
