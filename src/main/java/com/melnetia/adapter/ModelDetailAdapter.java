/*
 * Lists car models with a name, basic specs, a guide price and an ask-for-price button that opens
 * AskForPriceActivity. getView caches child views in a ViewHolder, held both as the row tag and in
 * an adapter field. On each bind it attaches a fresh listener to the button that carries the row
 * position. On click, the listener checks network availability, then reads the model id and name
 * from the list at that position. It passes them as intent extras, together with
 * ModelDetailActivity.cityLocation.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.activity.AskForPriceActivity;
import com.melnetia.activity.ModelDetailActivity;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelDetailAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * This field is overwritten on every getView call, so it refers to whichever row was bound
	 * last; the listener uses it only to read the button id.
	 */
	private ViewHolder holder = null;

	public ModelDetailAdapter(List<HashMap<String, Object>> list,
			Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (list.size() > 0) {
			return list.size();
		}
		return 0;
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
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_model, null);
			holder = new ViewHolder();
			holder.txt_car_name = (TextView) convertView
					.findViewById(R.id.txt_model_name);
			holder.txt_jibencanshu = (TextView) convertView
					.findViewById(R.id.txt_jibencanshu);
			holder.txt_website_price = (TextView) convertView
					.findViewById(R.id.txt_model_Price);
			holder.btn_ask = (Button) convertView
					.findViewById(R.id.btn_AskForPrice);

			ViewGroup.LayoutParams lp = holder.btn_ask.getLayoutParams();
			// The button takes half the screen width, so 540 on a 1080-wide screen.
			lp.width = width / 2;
			holder.btn_ask.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> map = list.get(position);

			holder.txt_car_name.setText(map.get("model").toString());
			holder.txt_jibencanshu.setText(map.get("jibencanshu").toString());
			// The price is shown with the "万" suffix unless it is null, empty or exactly the
			// string "0.00"; a value of "12.98" displays as "12.98万".
			Object webPrice = map.get("zhidaojia");
			if (webPrice != null && !"".equals(map.get("zhidaojia"))
					&& !"0.00".equals(map.get("zhidaojia"))) {
				holder.txt_website_price.setText(map.get("zhidaojia")
						+ "万");
			} else {
				holder.txt_website_price.setText("暂无");
			}

			holder.car_id = map.get("id").toString();
			// A new listener is created on each bind, so a recycled button always reports the
			// position of the item it now shows.
			holder.btn_ask.setOnClickListener(new btnOnClickListener(position));
		}
		return convertView;
	}

	//用于保存View的引用
	class ViewHolder {
		TextView txt_car_name;
		TextView txt_jibencanshu;
		TextView txt_website_price;
		Button btn_ask;

		String car_id;
	}

	//询价按钮事件
	class btnOnClickListener implements View.OnClickListener {
		private int position;

		btnOnClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Without a network the click only shows a toast, and nothing is launched.
			if (!NetWorkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				// Every row inflates the same layout, so this id equals the clicked button's id
				// whichever row the shared holder currently refers to.
				if (v.getId() == holder.btn_ask.getId()) {
					String chexingID = list.get(position).get("id").toString();
					String modelName = list.get(position).get("model").toString();

					Intent intent = new Intent(context,
							AskForPriceActivity.class);
					intent.putExtra("chexing_id", chexingID);
					intent.putExtra("modelName", modelName);
					// cityLocation is read from a static field of ModelDetailActivity at click
					// time, so it carries that field's value at the moment the button is pressed.
					intent.putExtra("cityLocation", ModelDetailActivity.cityLocation);
					context.startActivity(intent);

				}

			}
		}
	}
}
