/*
 * Inflates a row layout holding a name text, an address text and a button. It styles both texts as
 * bold, centred single lines and returns the row detached, with params for a LinearLayout.
 */
package com.melnetia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

public class CheckedTextView {
		public static View createCheckedTextView(Context context,String dealername, String dealeraddress){
			int width=ScreenUtils.getWidth(context);
			// Full width and a height of a quarter of the screen width, so a 1080 pixel screen
			// gives rows 270 pixels tall.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width/4);
	        LayoutInflater inflater=LayoutInflater.from(context);  
	        // With a null root the layout's own root params are dropped, which is why params are
	        // set explicitly on the next line.
	        View cktv=inflater.inflate(R.layout.item_dealer,null);
	        cktv.setLayoutParams(params);
	        TextView dealer_name=(TextView) cktv.findViewById(R.id.txt_dealer_name);
			dealer_name.setSingleLine();
			dealer_name.setGravity(Gravity.CENTER);    
			dealer_name.setTypeface(Typeface.DEFAULT_BOLD);
			dealer_name.setText(dealername);
			TextView dealer_address=(TextView) cktv.findViewById(R.id.txt_dealer_address);
			dealer_address.setSingleLine();
			dealer_address.setGravity(Gravity.CENTER);    
			dealer_address.setTypeface(Typeface.DEFAULT_BOLD);
			dealer_address.setText(dealeraddress);
			final Button imgrbo=(Button) cktv.findViewById(R.id.img_rbo_ischeck);
			imgrbo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			return cktv;
		}
}
