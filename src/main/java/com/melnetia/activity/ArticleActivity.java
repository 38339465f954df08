/*
 * Shows a horizontally scrolling strip of seven section tabs above a ViewPager of seven fragments,
 * and keeps the two in step. init measures the screen, sizes the strip, builds one clickable tab
 * per navStr entry, then initViewPager fills the pager and opens the page whose label matches the
 * "topic" extra. Tapping a tab moves the pager by the tab's index tag, and the page listener
 * slides the underline image, recolors the labels and scrolls the strip. The listener callbacks
 * share indicator state through beginPosition, endPosition, currentFragmentIndex and isEnd.
 */
package com.melnetia.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.melnetia.R;
import com.melnetia.adapter.FragmentMainAdapter;
import com.melnetia.fragment.main.Fragment_main_all;
import com.melnetia.fragment.main.Fragment_main_evaluating;
import com.melnetia.fragment.main.Fragment_main_exhibition;
import com.melnetia.fragment.main.Fragment_main_guide;
import com.melnetia.fragment.main.Fragment_main_information;
import com.melnetia.fragment.main.Fragment_main_newcar;
import com.melnetia.fragment.main.Fragment_main_vehicle;

import java.util.ArrayList;

public class ArticleActivity extends FragmentActivity implements OnClickListener {
	protected ViewPager pager;
	/**
	 * Tab labels; index i must match the fragment added at i in addPages and the page numbers
	 * chosen from topic in initViewPager.
	 */
	protected String[] navStr = new String[] { "全部", "新闻", "新车", "评测", "导购", "用车", "车展" };
	private ArrayList<Fragment> fragments;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private int mScreenWidth;
	private ImageView mImageView;
	private int item_width;
	/**
	 * Set while the pager settles so onPageScrolled stops moving the indicator; cleared again when
	 * a drag starts.
	 */
	private boolean isEnd;
	private int endPosition;
	private int currentFragmentIndex;
	private int beginPosition;
	/**
	 * Lets the first onPageScrolled call scroll the strip to the page opened from topic, then is
	 * turned off.
	 */
	private Boolean isJump = true;
	private int offset = 0;
	private int scrollViewWidth = 0;
	private TextView txt_title_left;
	private ImageView img_title_left;
	private String topic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		topic = getIntent().getStringExtra("topic");
		init();
	}

	/** 初始化布局 **/
	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Each tab is a fifth of the screen, rounded; at 1080 px wide this gives (int)(216.0 +
		// 0.5) = 216, so five tabs fit and the seven tabs need scrolling.
		item_width = (int) (mScreenWidth / 5.0 + 0.5);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);// 获取控件
		RelativeLayout.LayoutParams params_hsv = (RelativeLayout.LayoutParams) mHorizontalScrollView
				.getLayoutParams();
		params_hsv.width = mScreenWidth;
		// Strip height is an eighth of the width, 135 px at 1080 px.
		params_hsv.height = params_hsv.width / 8;
		mHorizontalScrollView.setLayoutParams(params_hsv);// 设置控件参数
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		pager = (ViewPager) findViewById(R.id.viewpager);
		// The underline image is one tab wide, so moving it by item_width per page lines it up
		// under each tab.
		mImageView.getLayoutParams().width = item_width;

		for (int i = 0; i < navStr.length; i++) {
			RelativeLayout rl = new RelativeLayout(this);
			TextView tv = new TextView(this);
			tv.setText(navStr[i]);
			tv.setTextColor(getResources().getColorStateList(
					R.drawable.main_nav_txt_color));
			tv.setTextSize(17);
			tv.setGravity(Gravity.CENTER);

			// Tab height grows with screen width: 1080 / 9 + 5 = 125 px.
			LayoutParams params_linear = new LayoutParams(
					LayoutParams.FILL_PARENT, mScreenWidth / 9 + 5);
			params_linear.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(tv, params_linear);

			mLinearLayout.addView(rl, (int) (mScreenWidth / 5 + 0.5f),
					mScreenWidth / 9 + 5);

			rl.setOnClickListener(this);
			// The tag holds the tab's index, which onClick reads back as the pager page number.
			rl.setTag(i);
		}
		((TextView) ((RelativeLayout) mLinearLayout.getChildAt(0)).getChildAt(0))
				.setTextColor(getResources().getColorStateList(R.color.theme_color));

		initViewPager();
	}

	/** ID点击事件 **/
	@Override
	public void onClick(View v) {
		// Changing the page triggers onPageSelected, which moves the indicator and recolors the
		// labels.
		pager.setCurrentItem((Integer) v.getTag());
	}

	/** 初始化ViewPager **/
	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		addPages(fragments);
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		FragmentMainAdapter adapter = new FragmentMainAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		adapter.setFragments(fragments);
		// The listener is attached before the topic jump below, so jumping to a page runs the same
		// selection code as a tap.
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A topic matching none of these labels leaves the pager on page 0.
		if (topic.equals("新闻")) {
			pager.setCurrentItem(1);
		} else if (topic.equals("新车")) {
			pager.setCurrentItem(2);
		} else if (topic.equals("评测")) {
			pager.setCurrentItem(3);
		} else if (topic.equals("导购")) {
			pager.setCurrentItem(4);
		} else if (topic.equals("用车")) {
			pager.setCurrentItem(5);
		} else if (topic.equals("车展")) {
			pager.setCurrentItem(6);
		}
	}

	/** 各栏目的页面，与 navStr 一一对应 **/
	protected void addPages(ArrayList<Fragment> fragments) {
		for (int i = 0; i < navStr.length; i++) {
			if (i == 0) {
				Fragment_main_all mFragment = new Fragment_main_all();
				fragments.add(mFragment);
			} else if (i == 1) {
				Fragment_main_information mFragment = new Fragment_main_information();
				fragments.add(mFragment);
			} else if (i == 2) {
				Fragment_main_newcar mFragment = new Fragment_main_newcar();
				fragments.add(mFragment);
			} else if (i == 3) {
				Fragment_main_evaluating mFragment = new Fragment_main_evaluating();
				fragments.add(mFragment);
			} else if (i == 4) {
				Fragment_main_guide mFragment = new Fragment_main_guide();
				fragments.add(mFragment);
			} else if (i == 5) {
				Fragment_main_vehicle mFragment = new Fragment_main_vehicle();
				fragments.add(mFragment);
			} else if (i == 6) {
				Fragment_main_exhibition mFragment = new Fragment_main_exhibition();
				fragments.add(mFragment);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pager.getChildCount() >= 0) {
			// Scrolls the strip so the current tab sits second from the left, one item_width in
			// from the edge.
			mHorizontalScrollView.smoothScrollTo((pager.getCurrentItem() - 1)
					* item_width, 0);
		}
	}

	/** viewpager页面切换 **/
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// position is the page at the left edge of the visible area, so one of the two checks
			// below tells which way the user is dragging.
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					// Dragging forward from tab 2 with offset 0.25 and item_width 216 gives 432 +
					// 54 = 486.
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					// Dragging back from tab 2 (position 1, offset 0.75) gives 432 - (int) (216 *
					// 0.25) = 432 - 54 = 378.
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}
				// A zero-length animation with fillAfter jumps the underline to endPosition and
				// leaves it there; beginPosition then carries this spot to the next call.
				Animation animation = new TranslateAnimation(beginPosition,
						endPosition, 0f, 0f);
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
				if (isJump) {
					// The first page move after the topic jump also brings its tab into view on
					// the strip.
					mHorizontalScrollView.smoothScrollTo((pager
							.getCurrentItem() - 1) * item_width, 0);
					isJump = false;
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Snaps the underline from wherever dragging left it to the exact left edge of the
			// selected tab.
			Animation animation = new TranslateAnimation(endPosition,
					item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(0);
			mImageView.startAnimation(animation);
			mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1)
					* item_width, 0);
			// Only the selected tab gets the theme color; every other tab is reset to the
			// unchecked color.
			for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
				RelativeLayout rl = (RelativeLayout) mLinearLayout.getChildAt(i);
				TextView tv = (TextView) rl.getChildAt(0);
				if (currentFragmentIndex == i) {
					tv.setTextColor(getResources().getColorStateList(
							R.color.theme_color));
				} else {
					tv.setTextColor(getResources().getColorStateList(
							R.color.txt_nav_uncheck));
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// viewpager左滑或右滑时
				// A new drag lets onPageScrolled track the finger again.
				isEnd = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 页面正在归位
				// From here onPageSelected or the snap-back below sets the final spot, so tracking
				// stops.
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// The page did not change, so the drag was let go before the switch; the underline
				// returns from endPosition to the current tab over 1 ms.
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0f, 0f);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
				break;
			}
		}
	}
}
