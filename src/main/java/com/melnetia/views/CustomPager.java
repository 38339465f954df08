/*
 * Sets a ViewPager's height from one registered page. Pages are registered by position with
 * setObjectForPosition, and resetHeight selects a position and requests layout. onMeasure then
 * measures that page with unbounded height and fixes the pager to the result. With no page
 * registered at the current position, the incoming height spec is used unchanged.
 */
package com.melnetia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * 高度随当前页变化的ViewPager：每页把自己的View按位置登记，测量时取当前位置那一页的高度
 */
public class CustomPager extends ViewPager {
	private HashMap<Integer, View> mChildrenViews = new HashMap<Integer, View>();
	private int mCurrent = 0;

	public CustomPager(Context context) {
		super(context);
	}

	public CustomPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = mChildrenViews.get(mCurrent);
		if (child != null) {
			// Measuring with UNSPECIFIED lets the page report its full content height, which then
			// becomes an EXACTLY spec for the pager.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 切换到某页后按该页的高度重新布局 */
	public void resetHeight(int position) {
		mCurrent = position;
		requestLayout();
	}

	/** 登记某一位置的页面View */
	public void setObjectForPosition(View view, int position) {
		mChildrenViews.put(position, view);
	}
}
