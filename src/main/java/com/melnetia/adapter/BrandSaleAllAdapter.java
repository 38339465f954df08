/*
 * Adapts a list of maps into rows with a car image, a series name and a reference price. getView
 * reuses a recycled row through its ViewHolder tag, sizes the image from the screen width, and
 * binds thumb, series and cankaojia from the map at the position. Each of those keys needs a
 * non-null value, since toString is called on it.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandSaleAllAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private Context context;

	public BrandSaleAllAdapter(List<HashMap<String, Object>> list,
			Context context) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		 int width= ScreenUtils.getWidth(context);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_brand_issaling,
					null);
			holder = new ViewHolder();
			holder.img_car = (ImageView) convertView
					.findViewById(R.id.img_brand_isSaling);
			holder.title = (TextView) convertView
					.findViewById(R.id.txt_brand_isSaling_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.txt_brand_isSaling_price);
			ViewGroup.LayoutParams lp=holder.img_car.getLayoutParams();
			// For a 1080-pixel screen the image is 270 by 180, and Glide decodes at the same size,
			// with centerCrop filling it.
			lp.width=width / 4;
			lp.height=width / 6;
			holder.img_car.setLayoutParams(lp);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With an empty list no data is bound, and a recycled row keeps whatever it showed before.
		if (this.list != null && !this.list.isEmpty()) {
			HashMap<String, Object> map = this.list.get(position);
			// A slash is placed between the host and thumb, so thumb is expected without a leading
			// one.
			Glide.with(context)
					.load("http://www.autoportal.example/" + map.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic)
					.override(width / 4, width / 6).centerCrop()
					.into(holder.img_car);
			holder.title.setText(map.get("series").toString());
			// An empty reference price shows "暂无"; otherwise the raw string is shown with no unit
			// added.
			holder.price.setText(TextUtils.isEmpty(map.get("cankaojia")
					.toString()) ? "暂无" : map.get("cankaojia").toString());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_car;
		TextView title;
		TextView price;
	}
}
