/*
 * Lists City items for an index-bar city picker. getLetter takes the upper-cased first character
 * of each city's ename. getView shows a letter header only on the first row of each letter. The
 * SectionIndexer methods map letters to list positions using the letter's character code.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.entity.City;

import java.util.List;

/**
 * 城市列表（带首字母标题）。列表须已按拼音首字母排序（PinyinComparatorCity），
 * 同一字母的城市相邻，标题只出现一次。
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer {
	private List<City> list;
	private Context context;

	public CityAdapter(List<City> list, Context ctx) {
		this.list = list;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.listitem_city_index, null);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.tvName = (TextView) view.findViewById(R.id.txt_city_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String letter = getLetter(position);
		// 与上一项首字母相同则隐藏标题，否则认为是该首字母第一次出现
		if (position == 0 || !letter.equals(getLetter(position - 1))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(letter);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(list.get(position).getName());
		return view;
	}

	private String getLetter(int position) {
		String ename = list.get(position).getEname();
		// For example, "beijing" gives "B", while a null or empty ename gives "#".
		return ename == null || ename.equals("") ? "#" : ename.substring(0, 1).toUpperCase();
	}

	public int getSectionForPosition(int position) {
		// The section number is the letter's char code; for example, "B" gives 66, the same value
		// getPositionForSection expects.
		return getLetter(position).charAt(0);
	}

	/**
	 * 根据首字母的Char ascii值获取其第一次出现的位置。两个城市列表都有一行头部，
	 * 所以返回的列表位置是下标 + 1；没有该字母时返回 -1。
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getLetter(i).charAt(0) == section) {
				// For example, if the first "B" city is at index 5, this returns 6 to account for
				// the header row.
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section labels are offered; lookups work only through the char-code methods above.
		return null;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}
}
