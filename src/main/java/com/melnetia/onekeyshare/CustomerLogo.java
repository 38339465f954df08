/*
 * Plain holder pairing a text label and a bitmap logo with the click listener to run.
 */
package com.melnetia.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
