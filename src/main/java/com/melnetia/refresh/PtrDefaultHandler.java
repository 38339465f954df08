/*
 * Allows a pull to start only when the content cannot scroll further up, that is, when it is at
 * its top; subclasses still provide the refresh action.
 */
package com.melnetia.refresh;

import android.view.View;

/**
 * 默认的下拉判断：内容已滚到顶部时才可下拉刷新
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // A negative direction asks about scrolling up; false means the content already shows its
        // first pixels.
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
