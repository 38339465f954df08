/*
 * Binds a list of string-keyed maps to rows that show a thumbnail, a series name and a price range
 * for filter results. getView inflates a row only when the list passes in no recycled view. On
 * that first call it sizes the image from the screen width once and caches the child views in a
 * ViewHolder stored as the row's tag; later calls reuse that holder and only rebind data. Each map
 * must hold "thumb", "series" and "zhidaojia", plus "price1" and "price2" when "zhidaojia" is
 * non-empty, because toString is called on each value directly.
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

public class FilterResultAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LayoutInflater inflater;

	public FilterResultAdapter(List<HashMap<String, Object>> list,
			Context context) {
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
		// The screen width sets both the image's layout size and Glide's decode size, so the two
		// match; with a width of 1080 the image is 1080 / 4 + 50 = 320 wide and (1080 + 200) / 6 =
		// 213 high after integer division.
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_filter_result,
					null);
			holder = new ViewHolder();
			holder.img_filter = (ImageView) convertView
					.findViewById(R.id.img_filter_result);
			holder.car_name = (TextView) convertView
					.findViewById(R.id.txt_filter_name);
			holder.car_price = (TextView) convertView
					.findViewById(R.id.txt_filter_price);

			ViewGroup.LayoutParams lp = holder.img_filter.getLayoutParams();
			lp.width = width / 4 + 50;

			lp.height = (width + 200) / 6;

			holder.img_filter.setLayoutParams(lp);

			// Storing the holder as the tag is what lets the else branch skip findViewById on
			// recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> map = list.get(position);
			// 使用Glide加载网络图片

			Glide.with(context)
					.load("http://www.carportal.example" + map.get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic_32)
					.override(width / 4 + 50, (width + 200) / 6)
					.into(holder.img_filter);
			holder.car_name.setText(map.get("series").toString());
			// An empty "zhidaojia" shows the fallback text instead of a price; otherwise the range
			// is built from price1 and price2, so 10.5 and 15.8 give "参考价：10.5-15.8万".
			String suggest_price = map.get("zhidaojia").toString();
			// 判断建议价格是否为空
			if (TextUtils.isEmpty(suggest_price)) {
				holder.car_price.setText("暂无");
			} else {
				holder.car_price.setText("参考价："
						+ map.get("price1").toString() + "-"
						+ map.get("price2").toString() + "万");
			}
		}
		return convertView;
	}

	// 用于保存View的引用
	class ViewHolder {
		ImageView img_filter;
		TextView car_name;
		TextView car_price;
	}

}
