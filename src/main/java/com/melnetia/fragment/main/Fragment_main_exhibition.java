/*
 * Reuses the column list screen for another column, setting its column id and image host in the
 * constructor and supplying a different row adapter.
 */
package com.melnetia.fragment.main;

import android.widget.BaseAdapter;

import com.melnetia.adapter.ChezhanAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 文章页车展的fragment：与评测页相同，栏目、图片地址和列表行不同
 */
public class Fragment_main_exhibition extends Fragment_main_evaluating {

	public Fragment_main_exhibition() {
		cid = 9;
		imgHost = "http://www.carsite.example";
	}

	@Override
	protected BaseAdapter createAdapter(List<HashMap<String, Object>> list) {
		return new ChezhanAdapter(list, getActivity());
	}
}
