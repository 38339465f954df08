/*
 * Makes a pull-to-refresh container that always has a text header, installed by each constructor.
 * The header is also the container's UI handler, so the parent calls it as a pull is prepared,
 * moves, starts refreshing, completes and resets. It changes its prompt text at each of these
 * steps.
 */
package com.melnetia.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带默认头部（文字提示）的下拉刷新容器
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
        init();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs inside the constructor, before inflated children are added, so the header is the first
     * child; the parent's onFinishInflate then takes another child as the content.
     */
    private void init() {
        setHeaderView(new ClassicHeader(getContext()));
    }

    /** 默认头部：按下拉的状态显示提示文字 */
    private static class ClassicHeader extends TextView implements PtrUIHandler {

        ClassicHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(0, 40, 0, 40);
            setText("下拉刷新");
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            setText("下拉刷新");
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            setText("正在刷新...");
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            setText("刷新完成");
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            setText("下拉刷新");
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos,
                                       int lastPos, float oldContentTop, float oldHeaderTop) {
            // Reacts only while the finger is down during a pull. Once the header has come down
            // its full height, for example 100 px of a 100 px header, it prompts the user to
            // release, matching the parent's threshold for starting a refresh.
            if (isUnderTouch && status == PTR_STATUS_PREPARE) {
                setText(currentPos >= getHeight() ? "松开刷新" : "下拉刷新");
            }
        }
    }
}
