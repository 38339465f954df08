/*
 * Builds a single-line, centred radio button with a bordered background, 12 sp text and
 * state-dependent text colour, sized from the screen width.
 */
package com.melnetia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

public class CreateRadioButton {
	public static RadioButton createRadioButton(Context mContext,
			String mTextString) {
		int width = ScreenUtils.getWidth(mContext);
		// Width is a quarter of the screen less 20 px and height a thirteenth, so a 1080-px-wide
		// screen gives 250 by 83 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 4 - 20, width / 13);
		RadioButton mRadioButton = new RadioButton(mContext);
		mRadioButton.setPadding(5, 7, 5, 7);
		mRadioButton.setBackgroundResource(R.drawable.bg_white_border_gray);
		mRadioButton.setLayoutParams(params);
		mRadioButton.setEllipsize(TextUtils.TruncateAt.END);
		mRadioButton.setSingleLine();
		mRadioButton.setGravity(Gravity.CENTER);
		mRadioButton.setTypeface(Typeface.DEFAULT);
		mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mRadioButton.setTextColor(mContext.getResources().getColorStateList(
				R.drawable.main_nav_txt_color));
		mRadioButton.setText(mTextString);
		return mRadioButton;
	}
}
