/*
 * Binds maps of review articles to rows with a thumbnail, title, date and hit count, recycling
 * rows through a ViewHolder stored as the view tag. Only the first call for a row inflates the
 * layout, sizes the image from the screen width and hides the hit count. Later calls fetch the
 * holder from the tag and rebind. Glide loads each "thumb" path appended to the site root, decodes
 * it to the view's size and shows a placeholder until it arrives.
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

/**
 * Lint's InflateParams warning is suppressed because inflate is passed a null root.
 */
@SuppressLint("InflateParams")
public class PingceAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater inflater;

	public PingceAdapter(List<HashMap<String, Object>> list, Context context) {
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
		ViewHolder holder = null;
		// The width feeds both the image's layout size on inflation and Glide's decode size on
		// every bind; 1440 gives 1440 / 4 + 50 = 410 by (1440 + 200) / 6 = 273.
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_pingce, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.img_pingce);
			holder.title = (TextView) convertView
					.findViewById(R.id.txt_pingce_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.txt_pingce_date);
			holder.comment = (TextView) convertView
					.findViewById(R.id.txt_pingce_comment);

			holder.comment.setVisibility(View.INVISIBLE);

			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			lp.width = width / 4 + 50;
			lp.height = (width + 200) / 6;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getCount returns 0 for an empty list, so a list view asks for no rows then and this
		// branch is normally entered with a valid position.
		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> users = list.get(position);
			// 使用Glide加载网络图片
			Glide.with(context)
					.load("http://www.carportal.example" + users.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.override(width / 4 + 50, (width + 200) / 6)
					.placeholder(R.drawable.default_pic_32).into(holder.img);
			holder.title.setText(users.get("title").toString());
			holder.date.setText(users.get("date").toString());
			// The text is set even though the view is invisible, so "hits" must still be present,
			// or its toString call throws.
			holder.comment.setText("浏览量："
					+ users.get("hits").toString());
		}
		return convertView;
	}

	// 用于保存View的引用
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView comment;
	}
}
