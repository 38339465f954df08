/*
 * Shows dealers as rows with a checkbox, a name and an address, and caps how many may be checked
 * at number. Both the box and the whole row report changes to the caller through
 * callBackInterface.setSelect with the row position. The cap is tested by isSatisfy, which counts
 * the Ischecked flags in the list; the adapter never writes Ischecked itself, so the count
 * reflects only what the caller stores after setSelect.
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
import com.melnetia.entity.DealerEntity;
import com.melnetia.utils.ToastCustom;

import java.util.List;

/**
 * 询价的adapter
 */
public class AskForPriceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DealerEntity> list;
	// 用于回调的唯一方法
	private callBackInterface caBackInterface;
	/**
	 * Maximum count of checked dealers, also shown in the limit toast.
	 */
	private int number;
	private Context context;

	public AskForPriceAdapter(int number, List<DealerEntity> list,
			Context context, callBackInterface callbackInterface) {
		this.number = number;
		this.list = list;
		this.caBackInterface = callbackInterface;

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (list.size() > 0) ? list.size() : 0;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dealer, null);
		}
		final CheckBox rbo = ViewHolder.get(convertView, R.id.img_rbo_ischeck);
		final TextView txt_dealer_name = ViewHolder.get(convertView,
				R.id.txt_dealer_name);
		final TextView txt_dealer_address = ViewHolder.get(convertView,
				R.id.txt_dealer_address);

		// A recycled box shows this dealer's state; the old listener is dropped first so that it
		// reports nothing for the row it was set for.
		rbo.setOnCheckedChangeListener(null);
		rbo.setChecked(list.get(position).Ischecked);
		rbo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Unchecking is always reported; checking is refused and the box reset once
				// isSatisfy finds the cap reached, and that reset fires this listener again with
				// false, which is reported.
				if (!arg1) {
					caBackInterface.setSelect(position, arg1);
				} else {
					if (isSatisfy(number)) {
						rbo.setChecked(false);
						ToastCustom.showToast(context, "不能超过" + number + "个",
								1900);
					} else {
						caBackInterface.setSelect(position, arg1);
					}
				}

			}
		});
		// 设置控件的值
		txt_dealer_name.setText(list.get(position).name);
		txt_dealer_address.setText(list.get(position).address);
		// 点击条目 实现分发事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap reports the box's current state and then toggles it, which fires the
				// box listener as well; the cap test here runs only when the box is already
				// checked.
				if (!rbo.isChecked()) {
					caBackInterface.setSelect(position, rbo.isChecked());
					rbo.setChecked(!rbo.isChecked());
				} else {
					
					if (isSatisfy(number)) {
						rbo.setChecked(false);
						ToastCustom.showToast(context, "不能超过" + number + "个",
								1900);
					} else {
						caBackInterface.setSelect(position, rbo.isChecked());
						rbo.setChecked(!rbo.isChecked());
					}
				}
			}
		});
		return convertView;
	}

	// 判断是否满足限制条件
	private boolean isSatisfy(int number) {
		// Returns true as soon as the running count of checked entries equals number: with number
		// 2 and entries 0 and 3 checked it returns true at index 3; with number 0 and a non-empty
		// list it returns true at index 0; an empty list gives false.
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).Ischecked) {
				count++;
			}
			if (number == count) {
				return true;
			}
		}
		return false;
	}

	// 用于回调的接口，唯一的一个方法，用于判断checkbox是否被点击
	public interface callBackInterface {
		/**
		 * Receives the row position and the checked state being reported for it.
		 */
		void setSelect(int position, boolean ischecked);
	}
}
