/*
 * Car-search history adapter that reads and filters entries stored under "search_historyforcar";
 * the listener argument is ignored.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.View;

/**
 * 找车搜索历史的Adapter，历史存在"search_historyforcar"里
 */
public class SearchAutoForCarAdapter extends SearchAutoAdapter {

	public SearchAutoForCarAdapter(Context context, int maxMatch, View.OnClickListener listener) {
		super(context, maxMatch, "search_historyforcar");
	}
}
