/*
 * Shows the home page's article tab: a row of topic buttons that open the article screen for a
 * topic, and a paged list of all articles with pull-to-refresh and load-more. The network callback
 * parses each page and appends it to the shared list. A handler message then reveals the views,
 * notifies the adapter and ends the refresh or load-more state. The loading frame is created once
 * and reused when the view is recreated, so the list and page number last as long as the fragment
 * instance.
 */
package com.melnetia.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.ArticleActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.AllAdapter;
import com.melnetia.views.CreateTextView;
import com.melnetia.views.FlowLayout;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页 资讯：文章专题 + 全部文章列表
 */
@SuppressLint("HandlerLeak")
public class Fragment_main_article extends Fragment {
	private XListView listView;
	private AllAdapter adapter;
	private List<HashMap<String, Object>> list;
	private int pageNum = 1;
	private Intent intent;
	private LinearLayout lay_topic;
	private FlowLayout layout_hot; // 文章专题
	private String[] navStr = {"新闻", "新车", "评测", "导购", "用车", "车展"};
	private LoadingFramelayout mLoadingFramelayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only once per fragment instance; later calls return the same
		// frame, so the loaded items stay in place.
		if (mLoadingFramelayout == null) {
			// 加载中视图
			mLoadingFramelayout = new LoadingFramelayout(getActivity(), R.layout.fragment_main_article);
			pageNum = 1;
			initView(mLoadingFramelayout);
		}
		// A reused frame may still be attached to the old container; detaching it avoids the
		// child-already-has-a-parent exception when the fragment is shown again.
		ViewGroup vg = (ViewGroup) mLoadingFramelayout.getParent();
		if (vg != null) {
			vg.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; it acts only on what == 1,
	 * which is sent after a page is parsed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 数据加载完成后刷新列表
			if (msg.what == 1) {
				lay_topic.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				// Disabling transcript mode keeps the list from jumping to the bottom when new
				// pages are appended.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	};

	// 初始化布局
	private void initView(View v) {
		listView = (XListView) v.findViewById(R.id.list_article);
		lay_topic = (LinearLayout) v.findViewById(R.id.lay_topic);
		layout_hot = (FlowLayout) v.findViewById(R.id.layout_hot);
		listView.setPullLoadEnable(true);
		list = new ArrayList<>();
		adapter = new AllAdapter(list, getActivity());
		listView.setAdapter(adapter);
		// 子项点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Uses the row id as the index into list, which holds only while the adapter's ids
				// are list positions.
				String url = list.get((int) arg3).get("link").toString();
				// The thumbnail path is relative, so the image host is put before it and the
				// result is passed to the web view screen.
				String img_url = "http://www.carportal.example" + list.get((int) arg3).get("thumb").toString();
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("id", list.get((int) arg3).get("id").toString());
				intent.putExtra("url", url);
				intent.putExtra("img_url", img_url);
				startActivity(intent);
			}
		});
		// 加载数据
		getListData(pageNum);
		// 下拉刷新与加载更多的监听
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing and notifying before the request empties the list on screen at once;
				// the first page then refills it.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// pageNum advances before the request is sent; the reload path after a failure
				// sets it back to 1.
				pageNum++;
				getListData(pageNum);
			}
		});
		// 专题：打开文章页的对应栏目
		for (int i = 0; i < navStr.length; i++) {
			// Each button sends its own label as the topic extra, so the label text is the value
			// the article screen receives.
			final TextView tv = CreateTextView.createTextView(getActivity(), navStr[i]);
			tv.setTextColor(getResources().getColorStateList(R.color.black));
			tv.setBackgroundResource(R.drawable.rounded_edittext);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					intent = new Intent(getActivity(), ArticleActivity.class);
					intent.putExtra("topic", tv.getText().toString());
					startActivity(intent);
				}
			});
			tv.setClickable(true);
			layout_hot.addView(tv);
		}
	}

	// 获取全部文章
	private void getListData(int pagenum) {
		// Pages start at 1 and each page's items are appended, so page 3 lands after the items of
		// pages 1 and 2.
		String url = "http://www.carportal.example/?m=app&c=app_news_data&a=app_news_all&page=" + pagenum;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failure on any page, including a load-more, switches the whole frame to its
				// failed state; reload restarts at page 1.
				mLoadingFramelayout.loadingFailed();
				// 连接失败时允许重新加载
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						pageNum = 1;
						getListData(pageNum);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The loading view is cleared before parsing, so a response that fails to parse
				// still hides it; only a fully parsed page reaches the handler.
				mLoadingFramelayout.completeLoading();
				try {
					JSONArray arr = new JSONObject(arg0.result).getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json = arr.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", json.getString("id"));
						map.put("title", json.getString("title"));
						map.put("thumb", json.getString("thumb"));
						map.put("link", json.getString("link"));
						map.put("hits", json.getString("hits"));
						map.put("date", json.getString("date"));
						list.add(map);
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
