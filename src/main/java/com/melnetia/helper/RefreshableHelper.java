/*
 * Callbacks that supply a refresh header view, receive its state changes and accept a height.
 */
package com.melnetia.helper;

import android.view.View;

public interface RefreshableHelper {
    View onInitRefreshHeaderView();

    void onRefreshStateChanged(View headerView, int state);

    boolean onInitRefreshHeight(int height);
}
