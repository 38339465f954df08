/*
 * Binds maps describing live streams to full-width rows with a cover image, a live badge, a title,
 * a type, a time and a host name. A row is inflated only when the list gives no recycled view. Its
 * six child views are cached in a ViewHolder set as the tag and rebound on each call. The badge is
 * shown when the map's "vuid" value is empty and hidden otherwise. Unlike the other row images in
 * these adapters, the cover URL is used as given rather than appended to a site root, and no
 * override size is passed to Glide.
 */
package com.melnetia.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("InflateParams")
public class LiveListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater;
	private Context context;

	public LiveListAdapter(Context context, List<HashMap<String, Object>> list) {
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
			convertView = inflater.inflate(R.layout.listitem_live, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_live);
			holder.img_liveing = (ImageView) convertView
					.findViewById(R.id.img_liveing);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_live_title);
			holder.txt_type = (TextView) convertView
					.findViewById(R.id.txt_live_type);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.txt_live_date);
			holder.txt_host = (TextView) convertView
					.findViewById(R.id.txt_live_host);

			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			lp.width = width;
			// The cover spans the screen width with a 3:2 shape, so a 1080-wide screen gives 1080
			// by 720.
			lp.height = width * 2 / 3;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && !list.isEmpty()) {
			Glide.with(context).load(list.get(position).get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic).into(holder.img);
			holder.txt_title.setText(list.get(position).get("title").toString());
			holder.txt_type.setText(list.get(position).get("type_name")
					.toString());
			holder.txt_date.setText(list.get(position).get("time").toString());
			holder.txt_host.setText("主播："
					+ list.get(position).get("nickname").toString());

			// Both branches set visibility, which matters because a recycled row may arrive with
			// the badge state of a different item.
			if (TextUtils.isEmpty(list.get(position).get("vuid").toString())) {
				// 没有回放id时显示正在直播图标
				holder.img_liveing.setVisibility(View.VISIBLE);
			} else {
				holder.img_liveing.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private ImageView img_liveing;
		private TextView txt_title;
		private TextView txt_type;
		private TextView txt_date;
		private TextView txt_host;
	}

}
