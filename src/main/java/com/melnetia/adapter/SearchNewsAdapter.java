/*
 * Reuses the deal-news row layout and binding of SituationAdapter for news search results,
 * changing only the host put before each thumbnail path.
 */
package com.melnetia.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 新闻搜索结果的Adapter：与降价资讯同样的行，图片取自 www.carportal.example
 */
public class SearchNewsAdapter extends SituationAdapter {

	/**
	 * The argument order is list then context, the reverse of the parent's constructors.
	 */
	public SearchNewsAdapter(List<HashMap<String, Object>> list, Context context) {
		super(context, list, "http://www.carportal.example");
	}
}
