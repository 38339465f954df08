/*
 * Implements pull-to-refresh by laying out a header above the content and shifting both down by a
 * current offset. Touch dispatch detects a downward drag when the handler allows it, moves the
 * offset at half the finger's travel, and on release either starts loading with the header fully
 * shown or snaps back. Status goes from init to prepare to loading, then through complete back to
 * init. The owner must call refreshComplete to leave loading, because touches pass straight
 * through while loading. If the header is a UI handler, it is told of each step.
 */
package com.melnetia.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新的容器：顶部一个头部视图，下面一个内容视图（布局中唯一的子视图）。
 * 下拉前问PtrHandler能否刷新，松手时超过头部高度就开始刷新，refreshComplete()后收回。
 */
public class PtrFrameLayout extends ViewGroup {
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private PtrUIHandler mPtrUIHandler;
    private byte mStatus = PTR_STATUS_INIT;
    /**
     * Offset in pixels of the content below its resting place; never negative, and equal to the
     * header's height while loading.
     */
    private int mCurrentPos = 0;
    private float mLastY;
    /**
     * True from the first qualifying downward move until the finger lifts; while it is set, move
     * events are consumed instead of reaching the content.
     */
    private boolean mPulling;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 设置头部视图；头部实现了PtrUIHandler时由它显示下拉的各个状态 */
    protected void setHeaderView(View header) {
        mHeaderView = header;
        if (header instanceof PtrUIHandler) {
            mPtrUIHandler = (PtrUIHandler) header;
        }
        addView(header);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /** 刷新完成，收回头部 */
    public void refreshComplete() {
        // Ignored unless a refresh is running, so stray or repeated calls do nothing.
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        if (mPtrUIHandler != null) {
            mPtrUIHandler.onUIRefreshComplete(this);
        }
        // The header is hidden at once without animation, and the status passes through complete
        // straight back to init.
        moveTo(0, false);
        reset();
    }

    private void reset() {
        mStatus = PTR_STATUS_INIT;
        if (mPtrUIHandler != null) {
            mPtrUIHandler.onUIReset(this);
        }
    }

    private int headerHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private void moveTo(int pos, boolean underTouch) {
        int last = mCurrentPos;
        // Clamping at 0 keeps an upward drag from pushing the content above its resting place.
        // Example: at 10 with a finger move of -60, the step is -30 and the offset becomes 0, not
        // -20.
        mCurrentPos = Math.max(0, pos);
        if (mPtrUIHandler != null) {
            mPtrUIHandler.onUIPositionChange(this, underTouch, mStatus, mCurrentPos, last,
                    mContent == null ? 0 : mContent.getTop(), mHeaderView == null ? 0 : mHeaderView.getTop());
        }
        // onLayout positions the children from mCurrentPos, so requesting a layout is what
        // actually moves the views.
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any child that is not the header becomes the content; with several such children, the
        // last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                mContent = getChildAt(i);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no content or handler, or while loading, events go straight to the children and no
        // pull can start.
        if (mContent == null || mPtrHandler == null || mStatus == PTR_STATUS_LOADING) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // A pull starts only on a downward move and only if the handler agrees; the check
                // repeats on each move until the pull starts.
                if (!mPulling && dy > 0 && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                    mPulling = true;
                    mStatus = PTR_STATUS_PREPARE;
                    if (mPtrUIHandler != null) {
                        mPtrUIHandler.onUIRefreshPrepare(this);
                    }
                }
                if (mPulling) {
                    // 阻尼：手指移动两个像素，头部移动一个像素
                    moveTo(mCurrentPos + (int) (dy / 2), true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // The release threshold is the header's measured height, and the extra > 0
                    // check stops a missing or zero-height header from refreshing on a release at
                    // offset 0. Example: with a 120 px header, a release at 130 starts loading and
                    // snaps to 120, while a release at 90 goes back to 0.
                    if (mCurrentPos >= headerHeight() && mCurrentPos > 0) {
                        mStatus = PTR_STATUS_LOADING;
                        moveTo(headerHeight(), false);
                        if (mPtrUIHandler != null) {
                            mPtrUIHandler.onUIRefreshBegin(this);
                        }
                        // The handler is told last, after the header already shows the loading
                        // text; it must later call refreshComplete.
                        mPtrHandler.onRefreshBegin(this);
                    } else {
                        moveTo(0, false);
                        reset();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured against the container's own specs, so the content can be as
            // tall as the container.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mHeaderView != null) {
            // The header sits just above the top edge, offset by its own height: at offset 0 it is
            // fully off-screen, and at an offset equal to its height it is fully visible.
            mHeaderView.layout(0, mCurrentPos - headerHeight(), mHeaderView.getMeasuredWidth(), mCurrentPos);
        }
        if (mContent != null) {
            mContent.layout(0, mCurrentPos, mContent.getMeasuredWidth(), mCurrentPos + mContent.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Margin params are required because onMeasure uses measureChildWithMargins, which casts
        // each child's params to MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }
}
