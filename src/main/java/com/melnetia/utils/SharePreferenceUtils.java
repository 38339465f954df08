/*
 * Opens private SharedPreferences files and reads or writes booleans in them. Writes use commit,
 * which saves synchronously, and a missing key reads as false.
 */
package com.melnetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
	
	public static final SharedPreferences newInstance(Context context,String filename){
		return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}
	
	public static final void putBoolean(SharedPreferences sp,String key,boolean value){
		sp.edit().putBoolean(key, value).commit();
	}
	
	public static final boolean getBoolean(SharedPreferences sp,String key){
		return sp.getBoolean(key, false);
	}
	
}
