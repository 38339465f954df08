/*
 * Binds a list of key-value maps to rows that show a car thumbnail, a series name and a price.
 * getView inflates the row layout only when no reused view is passed in, keeps the child views in
 * a ViewHolder stored as the view's tag, and takes them back from the tag on reuse. Every call
 * then fills the row from the map at that position: "thumb" is appended to a fixed site prefix for
 * the image, "series" becomes the title and "cankaojia" the price.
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
 * 品牌在售车型的Adapter
 * @FileName BrandSallingAdapter.java
 *
 */
public class BrandSallingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	
	public BrandSallingAdapter(List<HashMap<String, Object>> data, Context con) {
		super();
		this.list = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The screen width is read on every call because the image box is sized from it, e.g. 1080
		// gives 270 by 180 (width/4 by width/6); Glide is told to decode to the same size below.
		int width = ScreenUtils.getWidth(context);
		if(convertView == null){
			// The sizing is applied only to freshly inflated rows; reused rows already carry these
			// layout params.
			convertView = inflater.inflate(R.layout.listitem_brand_issaling, null);
			holder = new ViewHolder();
			holder.img_car = (ImageView) convertView.findViewById(R.id.img_brand_isSaling);
			holder.title = (TextView) convertView.findViewById(R.id.txt_brand_isSaling_name);
			holder.price = (TextView) convertView.findViewById(R.id.txt_brand_isSaling_price);
			ViewGroup.LayoutParams lp = holder.img_car.getLayoutParams();
			lp.width = width/4;
			lp.height = width/6;
			holder.img_car.setLayoutParams(lp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(list!=null && !list.isEmpty()){
			HashMap<String, Object> obj = list.get(position);
			// The placeholder shows while the image loads, SOURCE disk caching keeps the
			// downloaded original, and centerCrop fills the box, cutting off whatever overflows
			// it.
			Glide.with(context)
				.load("http://www.carsite.example/"+obj.get("thumb").toString())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.drawable.default_pic)
				.override(width/4, width/6)
				.centerCrop()
				.into(holder.img_car);
			holder.title.setText(obj.get("series").toString());
			// An empty "cankaojia" value shows the fixed fallback text instead of a blank price,
			// which also replaces a price left from a reused row.
			holder.price.setText(TextUtils.isEmpty(obj.get("cankaojia").toString())?"暂无":obj.get("cankaojia").toString());
		}
		return convertView;
	}

	class ViewHolder{
		ImageView img_car;
		TextView title;
		TextView price;
	}
}
