/*
 * Shows configuration entries as key/value rows grouped under headers. A row shows its group name
 * and a fixed legend text only when it is the first row or its group name differs from the row
 * before it, so entries of one group must sit next to each other or a group gets several headers.
 * getView builds a row and its ViewHolder only when no reused view is given, and on every bind
 * sets the header views to visible or GONE, so a reused row never keeps a header from its earlier
 * position.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.entity.Configure;

import java.util.List;

public class ConfigAdapter extends BaseAdapter {

	private List<Configure> list = null;
	private Context context;
	
	public ConfigAdapter(List<Configure> data, Context con){
		this.list = data;
		this.context = con;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is not asked for any position.
		if(list!=null && !list.isEmpty()){
			return list.size();
		}else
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
		ViewHolder holder = null;
		View view = null;
		if(convertView == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_configure, null);
			holder.txt_key = (TextView) view.findViewById(R.id.txt_configure_key);
			holder.txt_value = (TextView) view.findViewById(R.id.txt_configure_value);
			holder.txt_name = (TextView) view.findViewById(R.id.catalog);
			holder.txt_nameRight = (TextView) view.findViewById(R.id.catalogRight);
			view.setTag(holder);
		}else{
			view = convertView;
			holder  = (ViewHolder) view.getTag();
		}
		if(list!=null && !list.isEmpty()){
			Configure con  = list.get(position);
			// With group names "A", "A", "B", rows 0 and 2 show a header and row 1 hides it.
			if(position == 0){
				holder.txt_name.setVisibility(View.VISIBLE);
				holder.txt_name.setText(con.getGroupName());
				holder.txt_nameRight.setVisibility(View.VISIBLE);
				holder.txt_nameRight.setText("●标配  ○选配  -无");
			}else{
				// The comparison needs the previous entry, which is why position 0 is handled on
				// its own above.
				String preCatalog = list.get(position-1).getGroupName();
				String curCatalog = con.getGroupName();
				if(curCatalog.equals(preCatalog)){
					holder.txt_name.setVisibility(View.GONE);
					holder.txt_nameRight.setVisibility(View.GONE);
				}else{
					holder.txt_name.setVisibility(View.VISIBLE);
					holder.txt_name.setText(con.getGroupName());
					holder.txt_nameRight.setVisibility(View.VISIBLE);
					holder.txt_nameRight.setText("●标配  ○选配  -无");
				}
			}
			// Key and value are set on every bind, whatever the header state.
			holder.txt_key.setText(list.get(position).getConfig_key());
			holder.txt_value.setText(list.get(position).getConfig_value());
		}
		return view;
	}
	class ViewHolder{
		TextView txt_name;
		TextView txt_nameRight;
		TextView txt_key;
		TextView txt_value;
	}
}
