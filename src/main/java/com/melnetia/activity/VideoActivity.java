/*
 * Reuses the inherited article screen's tabbed pager with six video tabs. An optional "topic"
 * extra selects the tab shown first.
 */
package com.melnetia.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melnetia.fragment.main.Fragment_main_allvideo;
import com.melnetia.fragment.main.Fragment_main_live;
import com.melnetia.fragment.main.Fragment_main_video_chezhan;
import com.melnetia.fragment.main.Fragment_main_video_fangtan;
import com.melnetia.fragment.main.Fragment_main_video_jijin;
import com.melnetia.fragment.main.Fragment_main_video_yuanchuang;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 视频专题页：文章页的标签栏和页面，换成视频栏目，按专题打开对应的栏目
 */
public class VideoActivity extends ArticleActivity {

	{
		// Set in the instance initializer, so the titles are in place before any lifecycle call.
		// The index of each title must match the page order in addPages.
		navStr = new String[] { "全部", "原创测评", "视频集锦", "直击车展", "高层访谈", "现场直播" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 没有专题时停在“全部”
		if (getIntent().getStringExtra("topic") == null) {
			getIntent().putExtra("topic", "全部");
		}
		super.onCreate(savedInstanceState);
		// Finds the topic's tab; for example, "直击车展" gives 3. An unknown topic gives -1, and index
		// 0 needs no move, so both cases leave the pager on its current item.
		int index = Arrays.asList(navStr).indexOf(getIntent().getStringExtra("topic"));
		if (index > 0) {
			pager.setCurrentItem(index);
		}
	}

	@Override
	protected void addPages(ArrayList<Fragment> fragments) {
		fragments.add(new Fragment_main_allvideo());
		fragments.add(new Fragment_main_video_yuanchuang());
		fragments.add(new Fragment_main_video_jijin());
		fragments.add(new Fragment_main_video_chezhan());
		fragments.add(new Fragment_main_video_fangtan());
		fragments.add(new Fragment_main_live());
	}
}
