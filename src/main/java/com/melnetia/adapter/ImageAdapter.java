/*
 * Pager adapter over a caller-supplied list of prebuilt RelativeLayouts. Each layout object is
 * itself the page key, so isViewFromObject is an identity test.
 */
package com.melnetia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 图片轮播/大图浏览的页面适配器
 */
public class ImageAdapter extends PagerAdapter {
    private List<RelativeLayout> pages;

    public ImageAdapter(List<RelativeLayout> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A page can still be attached from an earlier bind, and addView throws for a view that
        // already has a parent, so the page is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
