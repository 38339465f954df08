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
import com.melnetia.fragment.main.Fragment_main_allvideo;
import com.melnetia.fragment.main.Fragment_main_live;
import com.melnetia.fragment.main.Fragment_main_video_chezhan;
import com.melnetia.fragment.main.Fragment_main_video_fangtan;
import com.melnetia.fragment.main.Fragment_main_video_jijin;
import com.melnetia.fragment.main.Fragment_main_video_yuanchuang;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 视频专题页：与文章页同一布局，按专题打开对应的视频栏目
 */
public class VideoActivity extends FragmentActivity implements OnClickListener {
	private ViewPager pager;
	private String[] navStr = new String[] { "全部", "原创测评", "视频集锦", "直击车展", "高层访谈", "现场直播" };
	private ArrayList<Fragment> fragments;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private int mScreenWidth;
	private ImageView mImageView;
	private int item_width;
	private boolean isEnd;
	private int endPosition;
	private int currentFragmentIndex;
	private int beginPosition;
	private Boolean isJump = true;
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
		item_width = (int) (mScreenWidth / 5.0 + 0.5);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);// 获取控件
		RelativeLayout.LayoutParams params_hsv = (RelativeLayout.LayoutParams) mHorizontalScrollView
				.getLayoutParams();
		params_hsv.width = mScreenWidth;
		params_hsv.height = params_hsv.width / 8;
		mHorizontalScrollView.setLayoutParams(params_hsv);// 设置控件参数
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		pager = (ViewPager) findViewById(R.id.viewpager);
		mImageView.getLayoutParams().width = item_width;

		for (int i = 0; i < navStr.length; i++) {
			RelativeLayout rl = new RelativeLayout(this);
			TextView tv = new TextView(this);
			tv.setText(navStr[i]);
			tv.setTextColor(getResources().getColorStateList(
					R.drawable.main_nav_txt_color));
			tv.setTextSize(17);
			tv.setGravity(Gravity.CENTER);

			LayoutParams params_linear = new LayoutParams(
					LayoutParams.FILL_PARENT, mScreenWidth / 9 + 5);
			params_linear.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(tv, params_linear);

			mLinearLayout.addView(rl, (int) (mScreenWidth / 5 + 0.5f),
					mScreenWidth / 9 + 5);

			rl.setOnClickListener(this);
			rl.setTag(i);
		}
		((TextView) ((RelativeLayout) mLinearLayout.getChildAt(0)).getChildAt(0))
				.setTextColor(getResources().getColorStateList(R.color.theme_color));

		initViewPager();
	}

	/** ID点击事件 **/
	@Override
	public void onClick(View v) {
		pager.setCurrentItem((Integer) v.getTag());
	}

	/** 初始化ViewPager **/
	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new Fragment_main_allvideo());
		fragments.add(new Fragment_main_video_yuanchuang());
		fragments.add(new Fragment_main_video_jijin());
		fragments.add(new Fragment_main_video_chezhan());
		fragments.add(new Fragment_main_video_fangtan());
		fragments.add(new Fragment_main_live());
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		FragmentMainAdapter adapter = new FragmentMainAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		adapter.setFragments(fragments);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 专题不在列表中（或没有专题）时停在“全部”
		int index = Arrays.asList(navStr).indexOf(topic);
		if (index > 0) {
			pager.setCurrentItem(index);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pager.getChildCount() >= 0) {
			mHorizontalScrollView.smoothScrollTo((pager.getCurrentItem() - 1)
					* item_width, 0);
		}
	}

	/** viewpager页面切换 **/
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}
				Animation animation = new TranslateAnimation(beginPosition,
						endPosition, 0f, 0f);
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
				if (isJump) {
					mHorizontalScrollView.smoothScrollTo((pager
							.getCurrentItem() - 1) * item_width, 0);
					isJump = false;
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = new TranslateAnimation(endPosition,
					item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(0);
			mImageView.startAnimation(animation);
			mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1)
					* item_width, 0);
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
			case 1:// viewpager左滑或右滑时
				isEnd = false;
				break;
			case 2:// 页面正在归位
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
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
