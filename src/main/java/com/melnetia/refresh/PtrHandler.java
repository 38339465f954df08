package com.melnetia.refresh;

import android.view.View;

public interface PtrHandler {

    /**
     * 检查是否可以下拉刷新，由于在这个View中，有可能包含的是AbsListView之类的控件，而他们
     * 可能没有滚动到头部，所以如果此时下拉会造成下拉刷新和View本身的滚动效果冲突。
     * 此方法就是判断如果View是否可以下拉刷新。
     *
     * @param frame
     * @param content
     * @param header
     * @return
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * Called to start the refresh work once a pull has been accepted.
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}
