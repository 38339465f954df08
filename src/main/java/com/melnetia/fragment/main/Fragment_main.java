/*
 * Lays out the main screen's top navigation: a horizontal strip of five tappable labels next to a
 * search icon, above a ViewPager holding one child fragment per label. onCreateView sizes
 * everything from the screen width, builds the label cells, then calls initViewPager, which
 * attaches the adapter and the page listener. A tap on a label sets the pager's page from the
 * cell's tag. The listener's three callbacks then move an underline image with zero-length
 * translate animations, scroll the strip and recolour the labels. They share beginPosition,
 * endPosition, currentFragmentIndex and isEnd to carry the underline's offset from one call to the
 * next.
 */
package com.melnetia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnetia.R;
import com.melnetia.activity.SearchActivity;
import com.melnetia.adapter.FragmentMainAdapter;
import com.melnetia.utils.TextToolUtils;

import java.util.ArrayList;

/**
 * 第一级 主页面的导航栏 推介
 */
public class Fragment_main extends Fragment implements View.OnClickListener{

    //声明和初始化成员变量
    private int item_width ;
    private ViewPager pager;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mImageView;
    private ImageView imgSearch;
    private LinearLayout mLinearLayout;

    /**
     * Index of the selected page, written only by onPageSelected; the scroll callbacks compare it
     * with the pager's position to tell which way a drag is heading.
     */
    private int currentFragmentIndex;
    private String [] navStr =
            {
                    "推荐","资讯","视频","新车","导购"
            };
    /**
     * Underline x offset in pixels where the next translate animation starts; onPageScrolled
     * chains it to endPosition so each zero-length animation begins where the last one ended.
     */
    private int beginPosition ;
    private int endPosition;
    /**
     * Set while the pager is settling so that onPageScrolled stops moving the underline, and
     * cleared again when a new drag begins.
     */
    private boolean isEnd;

    private int mScreenWidth;

    private ArrayList<Fragment> fragments;

    private Intent intent;



    //处理界面显示
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main,null);

        //新建DisplayMetrics对象
        DisplayMetrics dm = new DisplayMetrics();
        //获取窗口信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取分辨率信息
        this.mScreenWidth = dm.widthPixels;

        // One fifth of the screen width, rounded: at 1080 px this is (int)(216.0 + 0.5) = 216, the
        // width of each tab, of the underline and of one scroll step.
        item_width = (int) ( this.mScreenWidth /5.0 + 0.5f );

        //自定义滚动条
        this.mHorizontalScrollView = view.findViewById(R.id.hsv_view);
        //设置容器高度为顶部的1/8
        RelativeLayout.LayoutParams layoutParam1 = (RelativeLayout.LayoutParams)mHorizontalScrollView.getLayoutParams();
        // The strip takes four fifths of the width and the search icon the remaining fifth; at
        // 1080 px that is 864 px and 216 px, both 135 px tall.
        layoutParam1.width = mScreenWidth-mScreenWidth/5;
        layoutParam1.height = mScreenWidth/8;
        mHorizontalScrollView.setLayoutParams(layoutParam1);

        //自定义滚动条的内容容器
        this.mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content);
        //自定义滚动条的底部下划线
        this.mImageView = (ImageView) view.findViewById(R.id.img1);
        //主页面ViewPager
        this.pager = (ViewPager) view.findViewById(R.id.viewpager);
        //设置底部下划线的宽度
        mImageView.getLayoutParams().width = item_width;

        //自定义顶部的搜索框
        this.imgSearch = (ImageView) view.findViewById(R.id.img_main_search);
        //设置搜索框的宽度和高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imgSearch.getLayoutParams();
        lp.width = mScreenWidth/5;
        lp.height = mScreenWidth/8;
        imgSearch.setLayoutParams(lp);
        imgSearch.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgSearch.setPadding(
                TextToolUtils.sp2px(getActivity(), 5),
                TextToolUtils.sp2px(getActivity(), 5),
                TextToolUtils.sp2px(getActivity(), 5),
                TextToolUtils.sp2px(getActivity(), 5));


        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), SearchActivity.class);
                // The pageType extra is news whichever tab is showing.
                intent.putExtra("pageType","news");
                startActivity(intent);
            }
        });



        // Builds one clickable cell per label; the cell's tag is its index, which onClick hands to
        // the pager, and the TextView is its only child, which the colouring code reaches with
        // getChildAt(0).
        for (int i = 0;i<navStr.length;i++){
            RelativeLayout r1 = new RelativeLayout(view.getContext());

            TextView textView = new TextView(view.getContext());
            textView.setText(navStr[i] );
            textView.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            textView.setTextSize(17);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mScreenWidth/9+5);
            layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            r1.addView(textView, layoutParam);

            // Each cell is a fifth of the screen wide, like item_width, and mScreenWidth/9+5 tall,
            // e.g. 125 px at 1080 px, the same height given to its text.
            mLinearLayout.addView(r1, (int)( mScreenWidth / 5 + 0.5f ) , mScreenWidth/9+5);
            r1.setOnClickListener(this);
            r1.setTag(i);
        }

        ((TextView)((RelativeLayout)mLinearLayout.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColorStateList(R.color.theme_color));
        initViewPager();
        return view;
    }

    private void initViewPager(){
        fragments = new ArrayList<>();
        // The branch order must match navStr, since page i of the pager sits under label i; a
        // label past index 4 would get no page.
        for(int i = 0;i<navStr.length;i++){
            if(i==0) {
                fragments.add(new Fragment_main_recommended());
            }else if(i==1){
                    fragments.add(new Fragment_main_article());
            }else if (i==2){
                fragments.add(new Fragment_main_video());
            }else if (i==3){
                fragments.add(new Fragment_main_newcar());
            }else if (i==4){
                fragments.add(new Fragment_main_guide());
            }
        }

        FragmentMainAdapter fragmentMainAdapter = new FragmentMainAdapter(getChildFragmentManager(),fragments);
        pager.setAdapter(fragmentMainAdapter);
        fragmentMainAdapter.setFragments(fragments);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Page 0 is already current on a new pager, so this does not fire onPageSelected; the
        // first label's highlight comes from the colour set directly in onCreateView.
        pager.setCurrentItem(0);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(final int position) {
            // Jumps the underline from where the drag left it to the selected slot, e.g. position
            // 2 with 216 px tabs puts it at 432 px; zero duration with fill-after makes the jump
            // instant and keeps it there.
            Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
            beginPosition = item_width * position;
            currentFragmentIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(0);
            mImageView.startAnimation(animation);

            //中间三个索引居滚动条中央(viewPager切换界面的时候)
            mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);

            // Only the selected label gets the theme colour and every other one is reset, so the
            // highlight follows the pager's page.
            for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                TextView item = (TextView) ((RelativeLayout) mLinearLayout.getChildAt(i)).getChildAt(0);
                if (currentFragmentIndex== i) {
                    item.setTextColor(getResources().getColorStateList(R.color.theme_color));
                } else {
                    item.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
                }
            }

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // While dragging, the underline follows the finger: position equals the current index
            // when the next page comes in from the right, and is one less when moving left.
            if (!isEnd) {
                if (currentFragmentIndex == position) {
                    // E.g. on page 1 with 216 px tabs and offset 0.5, the underline sits at 216 +
                    // 108 = 324.
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
                }
                if (currentFragmentIndex == position + 1) {
                    // E.g. on page 1 dragging back toward page 0 with offset 0.25, the underline
                    // sits at 216 - (int)(216 * 0.75) = 216 - 162 = 54.
                    endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
                }
                Animation animation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(0);
                mImageView.startAnimation(animation);
                mHorizontalScrollView.invalidate();
                // The next call's animation starts from here, so consecutive calls move the
                // underline continuously.
                beginPosition = endPosition;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The idle state leaves isEnd unchanged.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isEnd = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // Locks out onPageScrolled so the settling motion no longer moves the underline,
                // and resets the start point to the current slot.
                isEnd = true;
                beginPosition = currentFragmentIndex * (item_width);
                // When the pager's item equals the stored index, as after a drag released back
                // onto the same page, the underline is snapped from the last drag offset to that
                // slot over 1 ms and the slot becomes endPosition.
                if (pager.getCurrentItem() == currentFragmentIndex) {
                    mImageView.clearAnimation();
                    Animation animation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    mImageView.startAnimation(animation);
                    mHorizontalScrollView.invalidate();
                    endPosition = currentFragmentIndex * item_width;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the page index set when the cell was built; the pager reports the change
        // through onPageSelected, which moves the underline and recolours the labels.
        pager.setCurrentItem((Integer) view.getTag());

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pager.getChildCount() >= 0) {
            // Scrolls the strip so the current tab sits one slot from the left edge, as
            // onPageSelected does, e.g. page 3 with 216 px tabs scrolls to 432 px.
            mHorizontalScrollView.smoothScrollTo((pager.getCurrentItem() - 1) * item_width, 0);
        }
    }
}
