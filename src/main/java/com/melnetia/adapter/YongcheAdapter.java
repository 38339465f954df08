/*
 * Builds vehicle-news rows from a list of maps: a small thumbnail, a title and a date, with the
 * hit-count label hidden. getView inflates and sizes a row only when none is recycled, keeps its
 * child views in a ViewHolder tag, then binds the map at the position on every call. The image
 * address is the relative "thumb" path after a fixed host. The caller's list is kept by reference,
 * passed before the context.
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

public class YongcheAdapter extends BaseAdapter{
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;

	public YongcheAdapter(List<HashMap<String, Object>> arrayList, Context context) {
		this.list = arrayList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		if(list.size()>0){
			return list.size();
		}else{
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
		ViewHolder vh;
		int deviceWidth =ScreenUtils.getWidth(context);
		if(view==null){
			view=inflater.inflate(R.layout.listitem_vehicle, null);
			vh=new ViewHolder();
			vh.img=(ImageView) view.findViewById(R.id.img_vehicle);
			vh.title=(TextView) view.findViewById(R.id.txt_vehicle_title);
			vh.date=(TextView) view.findViewById(R.id.txt_vehicle_date);
			vh.hits=(TextView) view.findViewById(R.id.txt_vehicle_comment);
			// INVISIBLE keeps the label's space, so row height matches a row that showed the
			// count.
			vh.hits.setVisibility(View.INVISIBLE);
			//根据屏幕分辨率设置图片大小
			ViewGroup.LayoutParams params=vh.img.getLayoutParams();
			// With a width of 1080: 1080/4+50 = 320 wide, and (1080+200)/6 = 213 high after
			// integer division.
			params.width=(deviceWidth)/4+50;
			params.height=(deviceWidth+200)/6;
			vh.img.setLayoutParams(params);
			view.setTag(vh);
		}else{
			vh=(ViewHolder) view.getTag();
		}
		
    	if(list!=null && !list.isEmpty()){
    		HashMap<String, Object> map = list.get(position);
			// The decode size passed to override equals the view's box. The keys "thumb", "title",
			// "date" and "hits" must be non-null in each shown map for the toString calls.
			Glide.with(context)
					.load("http://www.autonews.example" +
							map.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override((deviceWidth) / 4  + 50, (deviceWidth + 200) / 6)
					.into(vh.img);
    		vh.title.setText(map.get("title").toString());
    		vh.date.setText(map.get("date").toString());
    		vh.hits.setText("浏览量：" +map.get("hits").toString());
		}

		return view;
	}


	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView hits;
	}


}
