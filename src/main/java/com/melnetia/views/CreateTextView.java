/*
 * Builds a single-line, centred 14 sp text cell on a white background, sized from the screen
 * width.
 */
package com.melnetia.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

public class CreateTextView {
	public static TextView createTextView(Context mContext, String mTextString) {
		int width = ScreenUtils.getWidth(mContext);
		// Each cell is a third of the screen less 20 px wide. With 10-px side margins a 1080-px
		// screen gives 340 + 20 = 360 px per cell, so three cells fill a row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3 - 20, width / 12);
		params.setMargins(10, 10, 10, 10);
		TextView mTextView = new TextView(mContext);
		mTextView.setSingleLine();
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setLayoutParams(params);
		mTextView.setBackgroundResource(R.color.white);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTextView.setText(mTextString);
		return mTextView;
	}
}
