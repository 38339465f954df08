/*
 * Keeps its touch gestures from being taken by its parent and reports taps. Each down and move
 * event asks the parent not to intercept. An up event that stays within the system touch slop of
 * the down point calls the single-touch listener, and normal paging then runs.
 */
package com.melnetia.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * 嵌在列表中的ViewPager：横向滑动不交给父控件，单击时通知监听者
 */
public class ChildViewPager extends ViewPager {
    private final PointF down = new PointF();
    private final int touchSlop;
    private OnSingleTouchListener onSingleTouchListener;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // touchSlop is the scaled distance in pixels the platform allows before a touch counts as
        // a move.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down.set(ev.getX(), ev.getY());
                // The request is repeated on every move because a scrolling parent could otherwise
                // intercept once the finger starts moving.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop. With a slop of 24 px, a finger that moves 10
                // px right and 5 px down is a tap, while a 30 px move is not.
                if (Math.abs(ev.getX() - down.x) < touchSlop && Math.abs(ev.getY() - down.y) < touchSlop
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
        }
        // The event is always passed on, so a tap also goes through ViewPager's own handling.
        return super.onTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.onSingleTouchListener = listener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
