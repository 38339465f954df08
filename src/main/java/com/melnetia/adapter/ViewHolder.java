/*
 * Caches child views per row in a SparseArray stored as the row view's tag, so findViewById runs
 * once per id for each row view and later lookups come from the array.
 */
package com.melnetia.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用的控件缓存：把子控件存在convertView的tag里，避免重复findViewById
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The tag must be unset or this SparseArray; a row whose tag holds anything else fails
		// this cast.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
