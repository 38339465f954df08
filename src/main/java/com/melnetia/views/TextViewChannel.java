/*
 * Builds a square tile from the hot brand layout. The tile shows a bold, centred label in black
 * and an image that Glide loads from the given string. The image is resized to a fixed square and
 * centre-cropped.
 */
package com.melnetia.views;

import android.content.Context;
import android.graphics.Typeface;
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

public class TextViewChannel {
	
	public static View createHotView(Context context, String  label,String  img){
		int width=ScreenUtils.getWidth(context);
		// The tile side is two ninths of the screen width: 240 pixels on a 1080 pixel screen.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width*2/9, width*2/9);
        LayoutInflater inflater=LayoutInflater.from(context);  
        // With a null root the layout's root params are dropped, so the tile params are applied
        // explicitly.
        View hotView=inflater.inflate(R.layout.item_hotbrand,null);
        hotView.setLayoutParams(params);
        TextView name=(TextView) hotView.findViewById(R.id.txt_hotbrand);
		name.setSingleLine();
		name.setGravity(Gravity.CENTER);    
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setText(label);
		name.setTextColor(context.getResources().getColorStateList(R.color.black));
		ImageView iv= (ImageView) hotView.findViewById(R.id.img_hotbrand);
		ViewGroup.LayoutParams l = iv.getLayoutParams();  
        //将图片显示控件固定为一个宽高:    
        l.width = width*2/13; 
        // The image side is 2/13 of the width: 2160/13 truncates to 166 pixels on a 1080 pixel
        // screen.
        l.height = width*2/13; 
        iv.setLayoutParams(l);
        // Glide decodes to the same 166 pixel square and caches the source on disk. It shows the
        // placeholder while loading, then centre-crops to fill the view.
        Glide.with(context)
		.load(img)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.override(width*2/13, width*2/13)
		.placeholder(R.drawable.default_pic_1)
		.centerCrop()
		.into(iv);
		return hotView;
	}
}
