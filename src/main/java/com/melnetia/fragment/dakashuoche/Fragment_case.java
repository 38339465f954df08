/*
 * Hosts two child fragments in a ViewPager with a two-tab header above it: the featured list on
 * page 0 and the topic list on page 1. The pages are switched either by swiping, which fires
 * onPageSelected, or by tapping a tab label, which moves the pager through onClick. onPageSelected
 * recolours both the labels and the underline bars. onClick recolours only the labels, and it
 * leaves the bars to the page-change callback that setCurrentItem fires when the page actually
 * changes.
 */
package com.melnetia.fragment.dakashuoche;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.adapter.FragmentMainAdapter;

import java.util.ArrayList;

/**
 * 大咖说车
 */
public class Fragment_case extends Fragment implements View.OnClickListener {
	/**
	 * 定义fragement数组
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * 筛选fragment
	 */
	private Fragment Fragment_case_select;
	/**
	 * 话题fragment
	 */
	private Fragment fragment_case_issue;
	/**
	 * 筛选文字
	 */
	private TextView select;
	/**
	 * 话题文字
	 */
	private TextView issue;
	/**
	 * 筛选条
	 */
	private View select_img;
	/**
	 * 话题条
	 */
	private View issue_img;
	// 用来取ViewPager
	private ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root.
		View view = inflater.inflate(R.layout.fragment_case, null);

		select = (TextView) view.findViewById(R.id.txt_findcar_tab1);
		select_img = (View) view.findViewById(R.id.view_tab_bottom1);

		issue = (TextView) view.findViewById(R.id.txt_findcar_tab2);
		issue_img = (View) view.findViewById(R.id.view_tab_bottom2);

		pager = (ViewPager) view.findViewById(R.id.viewpager);

		select.setOnClickListener(this);
		issue.setOnClickListener(this);

		// The order of insertion fixes the page indexes: select is index 0 and issue is index 1.
		// onPageSelected and onClick rely on exactly these two indexes.
		fragments = new ArrayList<Fragment>();

		Fragment_case_select = new Fragment_case_select();
		fragments.add(Fragment_case_select);

		fragment_case_issue = new Fragment_case_issue();
		fragments.add(fragment_case_issue);

		// The child fragment manager makes the two pages belong to this fragment rather than to
		// the activity.
		FragmentMainAdapter adapter = new FragmentMainAdapter(
				getChildFragmentManager(), fragments);

		pager.setAdapter(adapter);
		adapter.setFragments(fragments);
		pager.setCurrentItem(0);

		// The listener is attached after setCurrentItem(0), and page 0 is already current, so the
		// starting colours come from the layout and not from this callback.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// The selected tab gets the theme colour for its text and its bar. The other tab
				// gets the unchecked text colour and a white bar, so only one bar shows at a time.
				if (arg0 == 0) {
					select.setTextColor(getResources().getColorStateList(
							R.color.theme_color));
					select_img.setBackgroundColor(getResources().getColor(
							R.color.theme_color));

					issue.setTextColor(getResources().getColorStateList(
							R.color.txt_nav_uncheck));
					issue_img.setBackgroundColor(getResources().getColor(
							R.color.white));
				} else if (arg0 == 1) {
					select.setTextColor(getResources().getColorStateList(
							R.color.txt_nav_uncheck));
					select_img.setBackgroundColor(getResources().getColor(
							R.color.white));

					issue.setTextColor(getResources().getColorStateList(
							R.color.theme_color));
					issue_img.setBackgroundColor(getResources().getColor(
							R.color.theme_color));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 精选页
		case R.id.txt_findcar_tab1:
			// The label colours are set here at once. The bar colours follow only through
			// onPageSelected, which does not fire when the tapped tab is already current.
			pager.setCurrentItem(0);

			select.setTextColor(getResources().getColorStateList(
					R.color.theme_color));
			issue.setTextColor(getResources().getColorStateList(
					R.color.txt_nav_uncheck));
			break;
		// 话题页
		case R.id.txt_findcar_tab2:
			pager.setCurrentItem(1);
			
			select.setTextColor(getResources().getColorStateList(
					R.color.txt_nav_uncheck));
			issue.setTextColor(getResources().getColorStateList(
					R.color.theme_color));
			break;
		}

	}
}
