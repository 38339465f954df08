/*
 * Pager adapter over a caller-owned Fragment list. Each new list gets a fresh block of item ids,
 * so the base adapter, which finds existing fragments by id, does not return fragments left over
 * from an earlier list.
 */
package com.melnetia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 页面适配器：保留所给的Fragment实例。每组Fragment有自己的编号，
 * 同一个FragmentManager上换了新的一组时不会取回旧的Fragment。
 */
public class FragmentMainAdapter extends FragmentPagerAdapter {
    /**
     * Shared by all instances. Each new list takes the next block of 1000 ids; for example, the
     * first list uses 0 to 999 and the second 1000 to 1999.
     */
    private static long nextBase = 0;
    private ArrayList<Fragment> fragments;
    private long base;

    public FragmentMainAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        setFragments(fragments);
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        // Passing the same list again keeps its ids, so the existing fragments are reused after
        // in-place changes.
        if (fragments != this.fragments) {
            base = nextBase;
            nextBase += 1000;
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return base + position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        // Fragments no longer in the list report POSITION_NONE, so the pager drops them.
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
