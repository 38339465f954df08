/*
 * Links several horizontal scroll views inside ComparisonDetailActivity. Touching one marks it as
 * the activity's mTouchView, and only that view forwards its scroll changes to the activity. The
 * constructor casts its context, so this view can only be inflated inside that activity.
 */
package com.melnetia.vhtable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.melnetia.activity.ComparisonDetailActivity;

/**
 * 对比表的横向滚动视图：被触摸的一个把滚动位置报给对比详情页，其余的跟着滚动
 */
public class CHScrollView2 extends HorizontalScrollView {
	private ComparisonDetailActivity activity;

	public CHScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (ComparisonDetailActivity) context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 记下当前触摸的视图，联动时跳过它
		activity.mTouchView = this;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 只有被触摸的视图通知页面，避免互相触发
		if (activity.mTouchView == this) {
			activity.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
