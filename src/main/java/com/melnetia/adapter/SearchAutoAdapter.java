/*
 * Holds search history read from SharedPreferences and shows the entries that match the current
 * input. initSearchHistory parses the stored comma-joined string into mHistory. performFiltering
 * copies matching entries into mList, up to mMaxMatch, and mList backs the rows. Subclasses choose
 * the preference file and key by passing a history name.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.model.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻搜索历史的Adapter。历史存在SharedPreferences里，以","分隔，最新的在前。
 */
public class SearchAutoAdapter extends BaseAdapter {
	private Context mContext;
	private String mHistoryName;
	// 最多显示的条数，-1为不限
	private int mMaxMatch;
	/**
	 * All stored entries in their stored order; mList is the filtered subset that is shown.
	 */
	private List<SearchAutoData> mHistory = new ArrayList<SearchAutoData>();
	private List<SearchAutoData> mList = new ArrayList<SearchAutoData>();

	// 点击事件由列表的OnItemClickListener处理，listener不再使用
	public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener listener) {
		this(context, maxMatch, "search_history");
	}

	protected SearchAutoAdapter(Context context, int maxMatch, String historyName) {
		this.mContext = context;
		this.mMaxMatch = maxMatch;
		this.mHistoryName = historyName;
		initSearchHistory();
	}

	// 读取搜索历史
	public void initSearchHistory() {
		// The same name is used as both the preference file name and the key inside it.
		String history = mContext.getSharedPreferences(mHistoryName, Context.MODE_PRIVATE).getString(mHistoryName, "");
		mHistory.clear();
		// For example, "a,,b" gives entries a and b. Empty pieces are skipped, so an empty stored
		// value gives no entries.
		for (String s : history.split(",")) {
			if (!s.equals("")) {
				mHistory.add(new SearchAutoData(s));
			}
		}
		// Null is treated as an empty key, so every entry is shown up to the limit.
		performFiltering(null);
	}

	// 只保留包含输入文字的历史
	public void performFiltering(CharSequence text) {
		String key = text == null ? "" : text.toString().trim();
		mList.clear();
		for (SearchAutoData data : mHistory) {
			// A case-sensitive substring test. With mMaxMatch 2 and entries "bmw x5", "bmw x3" and
			// "audi", the input "bmw" keeps the first two.
			if (data.getContent().contains(key) && (mMaxMatch < 0 || mList.size() < mMaxMatch)) {
				mList.add(data);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_search_history, null);
		}
		((TextView) convertView.findViewById(R.id.txt_search_history)).setText(mList.get(position).getContent());
		return convertView;
	}
}
