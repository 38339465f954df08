/*
 * Binds maps of new-car articles to rows with a thumbnail, title, date and a view-count line.
 * getView inflates a row only when no recycled view comes in. It finds the child views once,
 * stores them in a ViewHolder tag, and afterwards only rebinds text and image. The image's layout
 * size and Glide's decode size are both derived from the screen width. The keys read are "imgUrl",
 * "title", "date" and "comment"; a missing key makes its toString call throw a
 * NullPointerException.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class NewCarListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater;
	private Context context;

	public NewCarListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder = null;
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_newcar, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_newcar);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_newcar_title);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.txt_newcar_date);
			holder.txt_comment = (TextView) convertView
					.findViewById(R.id.txt_newcar_comment);

			// The count view is made invisible once at inflation; its text is still set below, but
			// it stays hidden while keeping its space in the layout.
			holder.txt_comment.setVisibility(View.INVISIBLE);

			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			// A 720-wide screen gives 720 / 4 + 50 = 230 by (720 + 200) / 6 = 153, the same values
			// passed to Glide's override, so the bitmap is decoded at the view's size.
			lp.width = width / 4 + 50;
			lp.height = (width + 200) / 6;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && !list.isEmpty()) {
			// 使用Glide加载网络图片
			Glide.with(context)
					.load("http://www.carportal.example"
									+ list.get(position).get("imgUrl").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.override(width / 4 + 50, (width + 200) / 6)
					.placeholder(R.drawable.default_pic_32).into(holder.img);
			holder.txt_title
					.setText(list.get(position).get("title").toString());
			holder.txt_date.setText(list.get(position).get("date").toString());
			// The "comment" value is shown after the view-count label.
			holder.txt_comment
					.setText("浏览量："
							+ list.get(position).get("comment").toString());
		}
		return convertView;
	}

	// 用于保存View的引用
	class ViewHolder {
		private ImageView img;
		private TextView txt_title;
		private TextView txt_date;
		private TextView txt_comment;
	}
}
