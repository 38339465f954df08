/*
 * Shows a car series' pictures under category tabs. onCreate opens a progress dialog, and init
 * runs getCarPic on a new thread. getCarPic posts BrandID and SeriesID as JSON and turns each key
 * of the reply's "data" object into one entry of toolsList. mHandler cancels the progress dialog.
 * On code "200" it builds a scrollable column of tab views and a ViewPager whose ShopAdapter makes
 * one Fragment_carpic per key; otherwise it shows the reply message. Taps on tabs and swipes both
 * go through onPageSelected, which keeps the highlighted tab, the tab scroll position and
 * currentItem in step.
 */
package com.melnetia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetia.R;
import com.melnetia.fragment.findcar.Fragment_carpic;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.ProgressBarUtils;

import java.util.Iterator;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class CarPicActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView img_title_left;
	private TextView txt_title_left;
	private TextView txt_title;

	private String pinpai_id="";
	private String chexi_id="";
	private String chexi_name="";
	private JSONObject data;
	private ShopAdapter shopAdapter;
	private ViewPager shop_pager;// 页卡内容
	/**
	 * The index of the last selected page. onPageSelected compares against it so that recoloring
	 * and scrolling run only on a real change.
	 */
	private int currentItem = 0;// 当前页卡编号
	private ScrollView scrollView; 

	private LayoutInflater inflater;
	/**
	 * This array and views are parallel and indexed by tab position, which is also each tab view's
	 * id.
	 */
	private TextView[] toolsTextViews;// 管理容器中的textView
	private View[] views;

	/**
	 * 0 means not yet measured. Both values are filled lazily on the first centering scroll.
	 */
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;

	private String[] toolsList;

	/**
	 * Written on the worker thread's callback and read by mHandler. message holds the server text
	 * or the fallback failure text.
	 */
	private String recode = "", message = "";
	/**
	 * Created on the main thread. what 0 builds the tabs and pager; what 1 shows message. Both
	 * first cancel the progress dialog opened in onCreate.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			ProgressBarUtils.cancel();
			switch (msg.what) {
				case 0:
					// showToolsView runs first, so toolsTextViews exists before the pager listener
					// can call changeTextColor.
					showToolsView();
					initPager();
					break;
				case 1:
					Toast.makeText(CarPicActivity.this, message, Toast.LENGTH_SHORT).show();
					break;

			}

		};
	};

	//获取车系图片
	Runnable getCarPic=new Runnable() {
		@Override
		public void run() {
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("BrandID", pinpai_id);
				jsonObject.put("SeriesID", chexi_id);
				// Results reach the UI only through mHandler messages, so views are touched only
				// in handleMessage.
				OkHttpUtils.getInstance().PostWithJson("http://www.autodata.example/?m=app&c=app_car_data&a=app_series_images_list", jsonObject.toString(), new OkHttpUtils.MyCallBack() {
					@Override
					public void onSuccess(Response response) {
						try {
							String jsonString=response.body().string();
							JSONObject jsonObject=new JSONObject(jsonString);
							recode=jsonObject.getString("code");
							message=jsonObject.getString("message");
							data=jsonObject.getJSONObject("data");
							// toolsList is built before the code is checked. With two keys it
							// grows from length 0 to 1 to 2, in the order data.keys() returns
							// them.
							toolsList=new String[]{};
							Iterator<String> sIterator=data.keys();
							while(sIterator.hasNext()){
								//获取key
								String key= sIterator.next()+"";
								toolsList=insert(toolsList,key);
							}

							if ("200".equals(recode)){
								mHandler.obtainMessage(0,message).sendToTarget();
							}else {
								mHandler.obtainMessage(1,message).sendToTarget();
							}
						} catch (Exception e) {
							// A reply without data, or not JSON at all, still ends the loading
							if ("".equals(message)) {
								// A message parsed before the exception is kept. Only an empty one
								// is replaced with the generic failure text.
								message = "获取数据失败！请重试……";
							}
							mHandler.obtainMessage(1, message).sendToTarget();
						}
					}

					@Override
					public void onLoadingBefore(Request request) {

					}

					@Override
					public void onFailure(Request request, Exception e) {
						message = "获取数据失败！请重试……";
						mHandler.obtainMessage(1, message).sendToTarget();
					}

					@Override
					public void onError(Response response) {
						// An error response is handled exactly like a network failure.
						onFailure(null, null);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpic);
		intent=getIntent();
		pinpai_id=intent.getStringExtra("pinpai_id");
		chexi_id=intent.getStringExtra("chexi_id");
		chexi_name=intent.getStringExtra("chexi_name");
		// The dialog stays up until mHandler handles either message.
		ProgressBarUtils.create(this, "加载中……", true);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
		case R.id.txt_title_left:
			this.finish();
			break;
		default:
			break;
		}

	}

	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		img_title_left.setFocusable(true);
		img_title_left.setFocusableInTouchMode(true);
		img_title_left.requestFocus();
		img_title_left.requestFocusFromTouch();
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		txt_title=(TextView)findViewById(R.id.txt_title);
		txt_title.setText(chexi_name);

		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);

		shopAdapter = new ShopAdapter(getSupportFragmentManager());

		inflater = LayoutInflater.from(this);
		
		try {
			// The request runs off the main thread; its result comes back through mHandler.
			new Thread(getCarPic).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new array one longer with str at the end, for example {"a"} plus "b" gives
	 * {"a","b"}. The input array is not modified.
	 */
	private static String[] insert(String[] arr, String str)
	{
		int size = arr.length;//获取原数组长度

		String[] tmp = new String[size + 1];//新建临时字符串数组

		System.arraycopy(arr, 0, tmp, 0, size);//先把原数组的内容复制到临时数组里

		tmp[size] = str;//把需要插入的字符串内容加入到临时数组末尾

		return tmp;
	}

	/**
	 * 初始化标题
	 */
	private void showToolsView() {
		LinearLayout tools_container = (LinearLayout) findViewById(R.id.tools);
		views = new View[toolsList.length];
		toolsTextViews = new TextView[toolsList.length];
		for (int i = 0; i < toolsList.length; i++) {
			View itemView = inflater.inflate(R.layout.listitem_carpic, null);
			// The id is the tab index. toolsItemListener reads it back as the page number to
			// select.
			itemView.setId(i);
			itemView.setOnClickListener(toolsItemListener);
			TextView textView = (TextView) itemView.findViewById(R.id.text);
			textView.setText(toolsList[i]);
			tools_container.addView(itemView);
			toolsTextViews[i] = textView;
			views[i] = itemView;
		}
		
		// The first tab starts highlighted, matching currentItem = 0; data without keys has no tab.
		if (toolsList.length > 0) {
			changeTextColor(0);
		}
	}

	/**
	 * viewpager 事件监听listener
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int i) {
			// 判断操作的是哪个viewpage，通过判断viewpager的当前状态即可
			if (shop_pager.getCurrentItem() != i) {
				shop_pager.setCurrentItem(i);//通过viewpager的当前编号设置当前页卡编号
			}
			// Recoloring and recentering are skipped when the selected page has not changed.
			if (currentItem != i) {
				changeTextColor(i);
				changeTextLocation(i);
			}
			currentItem = i;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * 初始化标题的监听listener
	 */
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			// Only the pager is moved here. Its onPageSelected callback then does the highlighting
			// and scrolling.
			shop_pager.setCurrentItem(i);
		}
	};

	/**
	 * 设置当前选中字体变色和背景
	 */
	private void changeTextColor(int clickPosition) {
		// All tabs except the selected one are reset to a transparent background and black text.
		// The selected tab then gets a white background and the highlight color.
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i == clickPosition) {
				continue;
			}
			toolsTextViews[i]
					.setBackgroundResource(android.R.color.transparent);
			toolsTextViews[i].setTextColor(Color.BLACK);
		}
		toolsTextViews[clickPosition]
				.setBackgroundResource(android.R.color.white);
		toolsTextViews[clickPosition].setTextColor(0xffea9513);

	}

	/**
	 * 改变scrollview的滚动位置使选中标题居中
	 */
	private void changeTextLocation(int clickPosition) {
		// Scrolls so the tab's centre sits mid-view. Example: tab top 400, scroll view height 600
		// (middle 300), tab height 80 gives y = 400 − 300 + 40 = 140.
		int y = views[clickPosition].getTop() - getScrollViewMiddle()
				+ getViewheight(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(0, y);
	}

	/**
	 * 初始化水平方向的ViewPager
	 */
	private void initPager() {
		shop_pager = (ViewPager) findViewById(R.id.goods_pager);

		shop_pager.setAdapter(shopAdapter);// 设置shopAdapter
		shop_pager.setOnPageChangeListener(onPageChangeListener);// 设置监听
	}

	/**
	 * 计算scrollview的中点
	 */
	private int getScrollViewMiddle() {
		// Cached after the first nonzero measurement; a result of 0 is measured again on the next
		// call.
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	/**
	 * 获得scrollview的高度
	 */
	private int getScrollViewheight() {
		// scrollViewHeight caches the scroll view's height. It is recomputed while it is 0.
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	/**
	 * 获取view的高度
	 */
	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}

	private class ShopAdapter extends FragmentPagerAdapter {
		public ShopAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Each page's fragment gets its own key plus the whole data object as a string.
			Fragment fragment = new Fragment_carpic();
			Bundle bundle = new Bundle();
			bundle.putString("typename", toolsList[i]);
			bundle.putString("data", data.toString());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per key in data, so empty data gives no pages.
			return toolsList.length;
		}

	}

	
}
