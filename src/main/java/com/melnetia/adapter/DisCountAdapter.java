/*
 * Binds discounted car models, held as key-value maps, to rows with a thumbnail, a title, the
 * current price, a struck-through guide price and the price drop. getView builds a row and its
 * ViewHolder only when no reused view is given, then on every call reads "thumb", "series",
 * "model", "price" and "zhidaojia" from the map at that position. The drop is computed from the
 * two price strings, with an empty value treated as 0.00, and formatted to two decimals. The image
 * box and the Glide decode size both come from the screen width.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.graphics.Paint;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 降价优惠车型的Adapter
 * @FileName DisCountAdapter.java
 *
 */
public class DisCountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	
	public DisCountAdapter(List<HashMap<String, Object>> data, Context con){
		this.list = data;
		this.context = con;
		this.inflater = LayoutInflater.from(context);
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
		// With a 1080-pixel screen the box is 1080/4+50 = 320 wide and 1280/6 = 213 high, the
		// fraction dropped by integer division.
		int width = ScreenUtils.getWidth(context);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listitem_bargain, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_bargain);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_bargain_title);
			holder.txt_newprice = (TextView) convertView.findViewById(R.id.txt_bargain_newprice);
			holder.txt_oldprice = (TextView) convertView.findViewById(R.id.txt_bargain_oldprice);
			holder.txt_range = (TextView) convertView.findViewById(R.id.txt_bargain_range);
			ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
			lp.width = width/4+50;
			lp.height = (width+200)/6;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(list!=null && !list.isEmpty()){
			HashMap<String, Object> obj = list.get(position);
			Glide.with(context)
				.load("http://www.carsite.example"+obj.get("thumb").toString())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.drawable.default_pic)
				.override(width/4+50, (width+200)/6)
				.centerCrop()
				.into(holder.img);
			// The title joins the series and model values with a space.
			holder.txt_title.setText(obj.get("series").toString()+" "+obj.get("model").toString());
			// An empty price shows "0.00" with no unit suffix, since the suffix is appended only
			// in the non-empty branch; the same holds for the guide price below.
			holder.txt_newprice.setText(TextUtils.isEmpty(obj.get("price").toString())?"0.00":obj.get("price").toString()+"万");
			// The colours are set on every bind, not only when the row is created.
			holder.txt_newprice.setTextColor(context.getResources().getColorStateList(R.color.red));
			holder.txt_oldprice.setText(TextUtils.isEmpty(obj.get("zhidaojia").toString())?"0.00":obj.get("zhidaojia").toString()+"万");
			// An empty value is replaced by "0.00" so the parse always gets text; non-numeric text
			// makes Double.valueOf throw NumberFormatException.
			double price = Double.valueOf(TextUtils.isEmpty(obj.get("price").toString())?"0.00":obj.get("price").toString());
			double zhiDaoJia = Double.valueOf(TextUtils.isEmpty(obj.get("zhidaojia").toString())?"0.00":obj.get("zhidaojia").toString());
			// The drop is guide price minus current price: zhidaojia "15.80" and price "12.30"
			// give 3.50, shown as a drop of 3.50 with the unit suffix; a price above the guide
			// price gives a negative number.
			double discount = zhiDaoJia-price;
			// The pattern always prints two decimals, so 3.5 becomes "3.50" and 0 becomes "0.00".
			DecimalFormat df = new DecimalFormat("0.00");
			holder.txt_range.setText("降"+df.format(discount)+"万");
			holder.txt_range.setTextColor(context.getResources().getColorStateList(R.color.light_green));
			// Draws the guide price with a line through it, marking it as the old price.
			holder.txt_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		return convertView;
	}

	class ViewHolder{
		ImageView img;
		TextView txt_title;
		TextView txt_newprice;
		TextView txt_oldprice;
		TextView txt_range;
	}
}
