/*
 * Builds a brand cell from a layout: a single-line, centred black name and a picture loaded from a
 * URL by Glide, both sized from the screen width.
 */
package com.melnetia.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

public class TextViewChannelForCar {
	public static View createHotView(Context mContext, String mBrandName,
			String carImageUrl) {
		int width = ScreenUtils.getWidth(mContext);
		// The cell is a third of the screen wide with a 75:46 aspect, computed left to right in
		// integers, so on a 1080-px screen 360 * 46 / 75 gives a height of 220.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width / 3, width / 3 * 46 / 75);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_hotbrand, null);
		view.setLayoutParams(params);
		TextView tv = (TextView) view.findViewById(R.id.txt_hotbrand);
		tv.setSingleLine();
		tv.setGravity(Gravity.CENTER);
		tv.setText(mBrandName);
		tv.setTextColor(mContext.getResources()
				.getColorStateList(R.color.black));

		ImageView iv = (ImageView) view.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		// The image is a quarter of the screen, 270 by 165 px on a 1080-px screen, and Glide is
		// asked to load it at that same size.
		layoutParams.width = width / 4;
		layoutParams.height = width / 4 * 46 / 75;
		iv.setLayoutParams(layoutParams);
		// 加载图片
		Glide.with(mContext).load(carImageUrl)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)// 保存图片
				.override(width / 4, width / 4 * 46 / 75)
				.placeholder(R.drawable.default_pic_32).centerCrop()
				.into(iv);

		return view;
	}

}
