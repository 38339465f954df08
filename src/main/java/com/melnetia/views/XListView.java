/*
 * A ListView that adds a text header for pull-to-refresh and a text footer for load-more, and
 * reports both through IXListViewListener. onTouchEvent turns downward drags at the top of the
 * list into header height. A release past REFRESH_HEIGHT starts a refresh and pins the header at
 * that height. A footer tap, or a release with the last row showing, starts a load. The refreshing
 * and loading flags block a second refresh or load until the caller calls stopRefresh or
 * stopLoadMore.
 */
package com.melnetia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的ListView。表头和表尾不可选中，数据行的id即其下标。
 */
public class XListView extends ListView {
    private static final int REFRESH_HEIGHT = 120;
    private TextView header;
    private TextView footer;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    /**
     * -1 means no touch is being tracked; a MOVE that arrives with this value takes its own Y as
     * the start, so its delta is 0.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header starts at height 0, so it takes no space until it is pulled.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 30, 0, 30);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Hides the footer until the caller enables loading.
        setPullLoadEnable(false);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
        footer.setText("点击加载更多");
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        // refreshing is cleared first because setHeaderHeight picks its text from that flag, so
        // the header returns to "下拉刷新".
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("点击加载更多");
    }

    private void startLoadMore() {
        // A second tap while a load is running does nothing until stopLoadMore clears loading.
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Pushing up past the closed header gives a negative height, which is clamped to 0.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        header.setText(refreshing ? "正在刷新..." : height > REFRESH_HEIGHT ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                // Raw screen Y is used so that a delta is not thrown off as the list itself
                // scrolls.
                float delta = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (header.getLayoutParams().height > 0 || delta > 0)) {
                    // Drags are damped: a 90 px pull adds 50 px. From 100 px, a further 45 px pull
                    // gives 125, which is past 120, so the text becomes "松开刷新".
                    setHeaderHeight(header.getLayoutParams().height + (int) (delta / 1.8f));
                    // Consuming the move keeps the list from scrolling while the header is
                    // resized.
                    return true;
                }
                break;
            // Covers up, cancel and any other action code.
            default:
                lastY = -1;
                if (!refreshing && header.getLayoutParams().height > REFRESH_HEIGHT && listener != null) {
                    // refreshing is set before the resize so the pinned header reads "正在刷新...".
                    refreshing = true;
                    setHeaderHeight(REFRESH_HEIGHT);
                    listener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                // getCount includes the header and the footer. A list that fits on one screen has
                // first position 0 and never loads on release; its footer tap still works.
                if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1 && getFirstVisiblePosition() > 0) {
                    startLoadMore();
                }
                break;
        }
        // Events that are not captured still reach ListView for scrolling and item clicks.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
