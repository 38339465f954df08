/*
 * Provides a centered text view for the bottom of a list, whose text follows one of three states:
 * idle prompts the user to pull up for more, loading shows progress text, and a network error asks
 * for a later retry. The owner reads and sets the state; setState both records it and updates the
 * text.
 */
package com.melnetia.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 列表底部的加载提示：空闲、加载中、网络错误
 */
public class LoadingFooter {

    public enum State {
        Idle, Loading, InvalidateNet
    }

    private final TextView mView;
    private State mState = State.Idle;

    public LoadingFooter(Context context) {
        mView = new TextView(context);
        mView.setGravity(Gravity.CENTER);
        // The 30-pixel top and bottom padding gives the footer its height, since the height is
        // wrap-content.
        mView.setPadding(0, 30, 0, 30);
        mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // 脚布局自己消费点击，不当作列表项
        mView.setClickable(true);
        setState(State.Idle);
    }

    public View getView() {
        return mView;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Loading:
                mView.setText("加载中...");
                break;
            case InvalidateNet:
                mView.setText("网络异常，请稍后重试");
                break;
            // Idle is handled by the default branch, so any state without its own case shows the
            // pull-up prompt.
            default:
                mView.setText("上拉加载更多");
                break;
        }
    }
}
