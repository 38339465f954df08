/*
 * Binds exhibition news items, held as key-value maps, to rows with a thumbnail, a title, a date
 * and a view-count line. getView builds a row and its ViewHolder only when no reused view is
 * given, storing the holder as the view's tag. Every call then loads "thumb" after a fixed site
 * prefix into the image and fills the texts from "title", "date" and "hits". The image box and the
 * Glide target size are both derived from the screen width, so they always match.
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
import com.melnetia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车展资讯的Adapter
 * @FileName ChezhanAdapter.java
 *
 */
public class ChezhanAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	
	public ChezhanAdapter(List<HashMap<String, Object>> data, Context con) {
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
		// The screen width is read on every call, so the box and the Glide size below always use
		// the same value.
		int width = ScreenUtils.getWidth(context);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_chezhan, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_chezhan);
			holder.title = (TextView) convertView.findViewById(R.id.txt_chezhan_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_chezhan_date);
			holder.comment = (TextView) convertView.findViewById(R.id.txt_chezhan_comment);
			// Hidden once when the row is created; the view count is still written into it on
			// every bind but stays invisible.
			holder.comment.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			// With a 1080-pixel screen the box is 1080/4+50 = 320 wide and (1080+200)/6 = 213
			// high, the fraction dropped by integer division.
			lp.width = width/4+50;
			lp.height = (width+200)/6;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(list!=null && !list.isEmpty()){
			HashMap<String, Object> obj = list.get(position);
			// The decode size repeats the box formula so the loaded bitmap matches the layout; a
			// different placeholder from the other adapters is shown while it loads.
			Glide.with(context)
				.load("http://www.carsite.example"+obj.get("thumb").toString())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.override(width/4+50, (width+200)/6)
				.placeholder(R.drawable.default_pic_32)
				.into(holder.img);
			holder.title.setText(obj.get("title").toString());
			holder.date.setText(obj.get("date").toString());
			// The "hits" value is shown after a fixed label.
			holder.comment.setText("浏览量："+obj.get("hits").toString());
		}
		return convertView;
	}

	class ViewHolder{
		ImageView img;
		TextView title;
		TextView date;
		TextView comment;
	}
}
