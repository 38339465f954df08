/*
 * Builds a bold, centred, single-line CheckedTextView on a white background, sized from the screen
 * for placement in a LinearLayout.
 */
package com.melnetia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

public class CheckTextView {
	
	public static android.widget.CheckedTextView createTextView(Context context, String  label){
		int width=ScreenUtils.getWidth(context);
		int heigth=ScreenUtils.getHeigth(context);
		// Integer division: on a 1080 by 1920 screen this gives 240 by 64 pixels, with a 10 pixel
		// margin on every side.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width*2/9, heigth/30);
		params.setMargins(10, 10, 10, 10);
		android.widget.CheckedTextView cktv=new android.widget.CheckedTextView(context);
		// A label too long for the width is cut on one line with an ellipsis at the end.
		cktv.setEllipsize( TextUtils.TruncateAt.END);
		cktv.setSingleLine();
		cktv.setGravity(Gravity.CENTER);    
		cktv.setLayoutParams(params);
		cktv.setTypeface(Typeface.DEFAULT_BOLD);
		cktv.setBackgroundResource(R.color.white);
		cktv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cktv.setTextColor(context.getResources().getColor(R.color.black));
		cktv.setText(label);
		return cktv;
	}
}
