/*
 * Lists car types as rows with a name and a checkbox, backed by CarTypeEntity objects. Each bind
 * writes the entity's Ischecked into the checkbox and then installs a listener that reports later
 * changes to callBackInterface.setSelect with the row position and the new state. The adapter
 * never writes Ischecked itself, so a change stays in the entities only if the callback stores it
 * there.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.entity.CarTypeEntity;

import java.util.List;

/**
 * 车型对比的Adapter
 * @FileName ComparisonAdapter.java
 *
 */
public class ComparisonAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private callBackInterface caBackInterface;
	private List<CarTypeEntity> list;
	private Context context;
	private ViewHolder holder = null;
	private int number;
	
	public ComparisonAdapter(int number ,List<CarTypeEntity> data, Context con, callBackInterface callBack){
		this.number = number;
		this.list = data;
		this.caBackInterface = callBack;
		this.context = con;
		this.inflater = LayoutInflater.from(con);
	}
	
	@Override
	public int getCount() {
		return list.size() <= 0 ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no reused view is given; otherwise the holder comes back
		// from the view's tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_comparison, null);
			holder = new ViewHolder();
			holder.chk_select_type = (CheckBox) convertView.findViewById(R.id.img_rbo_ischeck);
			holder.txt_car_type = (TextView) convertView.findViewById(R.id.txt_car_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list!=null && !list.isEmpty()){
			final CarTypeEntity obj = list.get(position);
			// The row label comes from the entity's chexi_chengxing_name.
			holder.txt_car_type.setText(obj.chexi_chengxing_name);
			// The state is taken from the entity each time, since a recycled checkbox keeps the
			// state of its previous row. The old listener is dropped first, or setting the state
			// would report it for the previous row's position.
			holder.chk_select_type.setOnCheckedChangeListener(null);
			if(obj.Ischecked){
				holder.chk_select_type.setChecked(true);
			}else{
				holder.chk_select_type.setChecked(false);
			}
			// The listener captures this bind's final position; both branches pass the position
			// and new state through unchanged, so the callback sees every check and uncheck.
			holder.chk_select_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(!isChecked){
						caBackInterface.setSelect(position, isChecked);
					}else{
						caBackInterface.setSelect(position, isChecked);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		CheckBox chk_select_type;
		TextView txt_car_type;
	}
	/**
	 * Implemented by the caller to record which car types are selected.
	 */
	public interface callBackInterface{
		public void setSelect(int position, boolean selected);
	}
}
