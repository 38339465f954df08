/*
 * Hosts two swipeable pages, a brand page and a filter page, in a ViewPager. Above them sit two
 * text tabs, each with an underline view. Tapping a tab only moves the pager. The page-change
 * listener then recolors both tabs, so the highlight follows taps and swipes alike. A search
 * image, sized from the screen width, opens SearchActivity.
 */
package com.melnetia.fragment.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnetia.R;
import com.melnetia.activity.SearchActivity;
import com.melnetia.adapter.FragmentMainAdapter;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.utils.TextToolUtils;

import java.util.ArrayList;

public class Fragment_findcar extends Fragment implements View.OnClickListener {
	private ImageView img_search;
	private TextView brand, filter;
	private View brand_img, filter_img;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	private Fragment Fragment_findcar_brand, Fragment_findcar_filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_findcar, null);
		brand = (TextView) v.findViewById(R.id.txt_findcar_tab1);
		brand_img = v.findViewById(R.id.view_tab_bottom1);
		filter = (TextView) v.findViewById(R.id.txt_findcar_tab2);
		filter_img = v.findViewById(R.id.view_tab_bottom2);
		pager = (ViewPager) v.findViewById(R.id.viewpager);

		// The search image scales with screen width; on a 1080-pixel-wide screen it becomes 216 by
		// 135 pixels.
		int deviceWidth = ScreenUtils.getWidth(getActivity());
		img_search = (ImageView) v.findViewById(R.id.img_search);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_search
				.getLayoutParams();
		layoutParams.width = deviceWidth / 5;
		layoutParams.height = deviceWidth / 8;
		img_search.setLayoutParams(layoutParams);
		img_search.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Each side gets 5 sp of padding converted to pixels, and FIT_CENTER scales the picture to
		// fit inside what remains.
		img_search.setPadding(TextToolUtils.sp2px(getActivity(), 5),
				TextToolUtils.sp2px(getActivity(), 5),
				TextToolUtils.sp2px(getActivity(), 5),
				TextToolUtils.sp2px(getActivity(), 5));
		img_search.setOnClickListener(this);

		brand.setOnClickListener(this);
		filter.setOnClickListener(this);

		// The order of adding sets the page indexes: brand is 0 and filter is 1, which onClick and
		// onPageSelected both rely on.
		fragments = new ArrayList<>();
		Fragment_findcar_brand = new Fragment_findcar_brand();
		fragments.add(Fragment_findcar_brand);
		Fragment_findcar_filter = new Fragment_findcar_filter();
		fragments.add(Fragment_findcar_filter);

		// The child fragment manager is used because the pages live inside this fragment.
		FragmentMainAdapter adapter = new FragmentMainAdapter(
				getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		adapter.setFragments(fragments);
		pager.setCurrentItem(0);
		// The listener is attached after the first page is selected, so the starting tab colors
		// are not set by it.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The selected tab gets the theme color for its text and underline. The other tab
				// gets the unchecked text color and a gray underline. Positions other than 0 and 1
				// change nothing.
				if (position == 0) {
					brand.setTextColor(getResources().getColorStateList(
							R.color.theme_color));
					brand_img
							.setBackgroundColor(getResources()
									.getColor(
											R.color.theme_color));
					filter.setTextColor(getResources().getColorStateList(
							R.color.txt_nav_uncheck));
					filter_img.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				} else if (position == 1) {
					brand.setTextColor(getResources().getColorStateList(
							R.color.txt_nav_uncheck));
					brand_img.setBackgroundColor(getResources().getColor(R.color.bg_gray));
					filter.setTextColor(getResources().getColorStateList(
							R.color.theme_color));
					filter_img
							.setBackgroundColor(getResources()
									.getColor(
											R.color.theme_color));
				}
			}

			// Only the settled page drives the tab colors, so scroll progress and scroll state are
			// ignored.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public void onClick(View v) {
		// Tab taps only change the pager page; the recoloring then happens in onPageSelected.
		switch (v.getId()) {
		case R.id.txt_findcar_tab1:
			pager.setCurrentItem(0);
			break;
		case R.id.txt_findcar_tab2:
			pager.setCurrentItem(1);
			break;
		case R.id.img_search:
			Intent intent_search = new Intent(getActivity(),
					SearchActivity.class);
			// SearchActivity receives "pageType" set to "cars".
			intent_search.putExtra("pageType", "cars");
			startActivity(intent_search);
			break;
		}
	}
}
