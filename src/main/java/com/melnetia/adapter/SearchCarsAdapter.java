/*
 * Binds car-series search results to rows. Each row shows a center-cropped thumbnail sized from
 * the screen width, the series name, and the reference price, or 暂无 when the price is empty. A
 * ViewHolder in each row's tag caches the three views.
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

/**
 * 车系搜索结果的Adapter，每项需有"thumb"、"series"、"cankaojia"
 */
public class SearchCarsAdapter extends BaseAdapter {
	/**
	 * The initial empty list is replaced in the constructor, so the rows always read the caller's
	 * list.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater inflater;

	public SearchCarsAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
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
		// For example, a 1080-pixel-wide screen gives a 270×180 thumbnail. The same size is passed
		// to Glide's override, so the image is decoded at view size.
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_search_cars, null);
			holder = new ViewHolder();
			holder.img_car = (ImageView) convertView.findViewById(R.id.img_search_cars);
			holder.title = (TextView) convertView.findViewById(R.id.txt_search_cars_name);
			holder.price = (TextView) convertView.findViewById(R.id.txt_search_cars_price);
			ViewGroup.LayoutParams lp = holder.img_car.getLayoutParams();
			lp.width = width / 4;
			lp.height = width / 6;
			holder.img_car.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "thumb", "series" and "cankaojia" are all read with toString, so a missing key throws.
		HashMap<String, Object> obj = list.get(position);
		// thumb不带开头的"/"
		Glide.with(context)
				.load("http://www.carportal.example/" + obj.get("thumb").toString())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.drawable.default_pic)
				.override(width / 4, width / 6)
				.centerCrop()
				.into(holder.img_car);
		holder.title.setText(obj.get("series").toString());
		// An empty "cankaojia" shows 暂无; otherwise the price text is shown unchanged.
		holder.price.setText(TextUtils.isEmpty(obj.get("cankaojia").toString()) ? "暂无" : obj.get("cankaojia").toString());
		return convertView;
	}

	class ViewHolder {
		ImageView img_car;
		TextView title;
		TextView price;
	}
}
