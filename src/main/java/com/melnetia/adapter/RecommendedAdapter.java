/*
 * Binds recommendation maps to list rows. Each row loads "imgUrl", joined to a fixed host, into an
 * image sized from the screen width, and shows the title and date. A duration label appears only
 * for rows whose "tag" is "2". The holder caches the four views, and the image size is set once
 * per inflated row.
 */
package com.melnetia.adapter;

import android.annotation.SuppressLint;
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

import java.util.HashMap;
import java.util.List;

/**
 * 首页推荐列表：新闻行显示图片、标题、日期；tag为"2"的行是视频，另显示时长
 */
@SuppressLint("InflateParams")
public class RecommendedAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	private Context context;

	public RecommendedAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// Read on every bind; it is used for both the view size and the Glide override, so the
		// decoded bitmap matches the view.
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_recommend, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_recommend);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_recommend_title);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_recommend_date);
			holder.txt_video = (TextView) convertView.findViewById(R.id.txt_recommend_video);
			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			// For example, a 1080-pixel-wide screen gives 1080/4+50 = 320 wide and (1080+200)/6 =
			// 213 high, using integer division.
			lp.width = width / 4 + 50;
			lp.height = (width + 200) / 6;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The path is joined straight after the host with no "/" added. "imgUrl", "title", "date"
		// and "tag" are all read with toString, so each is required.
		HashMap<String, Object> map = list.get(position);
		Glide.with(context)
				.load("http://www.autonews.example" + map.get("imgUrl").toString())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.override(width / 4 + 50, (width + 200) / 6)
				.placeholder(R.drawable.default_pic_32).into(holder.img);
		holder.txt_title.setText(map.get("title").toString());
		holder.txt_date.setText(map.get("date").toString());
		// 视频行显示时长
		if ("2".equals(map.get("tag").toString())) {
			holder.txt_video.setText("视频 " + map.get("time_long").toString());
			holder.txt_video.setVisibility(View.VISIBLE);
		} else {
			holder.txt_video.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView txt_title;
		private TextView txt_date;
		private TextView txt_video;
	}
}
