/*
 * Feeds a grid with Type items. Each cell loads the item's thumbnail with Glide from a fixed image
 * host and shows its title. A ViewHolder stored in the view tag saves repeated view lookups when
 * cells are recycled.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.R;
import com.melnetia.model.Type;

import java.util.ArrayList;

/**
 * 车系图片网格：缩略图和标题
 */
public class CarpicAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Type> list;
	private LayoutInflater inflater;

	public CarpicAdapter(Context context, ArrayList<Type> list) {
		this.context = context;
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
			convertView = inflater.inflate(R.layout.griditem_carpic, null);
			holder = new ViewHolder();
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img_carpic);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_carpic_title);
			// The tag carries the holder, so recycled cells skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loading into the holder's ImageView replaces any request that view still had for its
		// previous item. The placeholder shows until the new image arrives, and SOURCE caching
		// keeps the original download on disk.
		Type type = list.get(position);
		// 图片路径不带"/"，拼在图片域名后
		Glide.with(context)
				.load("http://www.autopics.example/" + type.getThumb())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.drawable.default_pic)
				.into(holder.img_pic);
		holder.txt_title.setText(type.getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView img_pic;
		TextView txt_title;
	}
}
