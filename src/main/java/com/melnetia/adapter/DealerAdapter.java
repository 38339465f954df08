/*
 * Binds dealer maps to list rows showing name, address and sales phone. The text views are cached
 * in a ViewHolder stored in each row's tag.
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
 * 经销商列表：名称、地址、销售电话
 */
public class DealerAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;

	public DealerAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.listitem_dealer, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_dealer_name);
			holder.txt_address = (TextView) convertView.findViewById(R.id.txt_dealer_address);
			holder.txt_tel = (TextView) convertView.findViewById(R.id.txt_dealer_tel);
			// The tag holds the holder, so recycled rows skip the three lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "name", "address" and "xstel" are all required, since each is read with toString and a
		// missing key throws.
		HashMap<String, Object> map = list.get(position);
		holder.txt_name.setText(map.get("name").toString());
		holder.txt_address.setText(map.get("address").toString());
		// The phone number is shown after a fixed sales-phone label.
		holder.txt_tel.setText("销售电话：" + map.get("xstel").toString());
		return convertView;
	}

	class ViewHolder {
		TextView txt_name;
		TextView txt_address;
		TextView txt_tel;
	}
}
