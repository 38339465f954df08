/*
 * Shows article rows from a list of maps: a small thumbnail, a title and a date. On first inflate
 * getView sizes the thumbnail from the screen width, hides the hit-count label, and stores the
 * child views in a ViewHolder tag. Every call then binds the map at the position, building the
 * image address by putting a fixed host before the relative "thumb" path. The constructor takes
 * the list before the context and keeps the list by reference.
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

public class WenZhangAdapter extends BaseAdapter{
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater;
	private Context context;

	public WenZhangAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context) ;

	}

	@Override
	public int getCount() {
		if (list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		int deviceWidth =ScreenUtils.getWidth(context);
		if(view==null){
			view=inflater.inflate(R.layout.listitem_wenzhang, null);
			holder = new ViewHolder();
			holder.img_wenzhang = (ImageView) view.findViewById(R.id.img_wenzhang);
			holder.txt_wenzhang_title = (TextView) view.findViewById(R.id.txt_wenzhang_title);
			holder.txt_wenzhang_date = (TextView) view.findViewById(R.id.txt_wenzhang_date);
			holder.txt_wenzhang_hits = (TextView) view.findViewById(R.id.txt_wenzhang_hits);
			// INVISIBLE still takes up layout space, so rows keep the height they would have with
			// the count shown; the text set below is filled but never seen.
			holder.txt_wenzhang_hits.setVisibility(View.INVISIBLE);
			// Example: a width of 1080 gives 1080/4+50 = 320 wide and (1080+200)/6 = 213 high,
			// with integer division.
			ViewGroup.LayoutParams Layoutparams = holder.img_wenzhang.getLayoutParams();
			Layoutparams.width = (deviceWidth) / 4  + 50;
			Layoutparams.height = (deviceWidth  + 200) / 6;
			holder.img_wenzhang.setLayoutParams(Layoutparams);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

		if(list!=null && !list.isEmpty()){
			HashMap<String, Object> map = list.get(position);
			// The override repeats the box sizes from above, so the decoded bitmap matches the
			// view. Each map shown must hold non-null "thumb", "title", "date" and "hits" values.
			Glide.with(context)
					.load("http://www.autonews.example" +
							map.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override((deviceWidth) / 4  + 50, (deviceWidth + 200) / 6)
					.into(holder.img_wenzhang);

			holder.txt_wenzhang_title.setText(map.get("title").toString());
			holder.txt_wenzhang_date.setText(map.get("date").toString());
			holder.txt_wenzhang_hits.setText("浏览量：" + map.get("hits").toString());
		}
		return view;
	}
	class ViewHolder{
		ImageView img_wenzhang;
		TextView txt_wenzhang_title;
		TextView txt_wenzhang_date;
		TextView txt_wenzhang_hits;
	}
}
