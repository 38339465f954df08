/*
 * Shows a paged list of items fetched as JSON inside a LoadingFramelayout, and opens a tapped item
 * in WebViewActivity. onCreateView builds a new frame, list and adapter on every call, so each
 * view creation starts again at page 1 with a fresh request. initView binds the adapter to list
 * and issues the first getListData. Its callback appends one HashMap per JSON entry and posts
 * message 1 to handler, which refreshes the adapter and stops the refresh and load-more states.
 * pageNum is reset to 1 by refresh and reload, and incremented by load-more.
 */
package com.melnetia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.YongcheAdapter;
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
 *
 *	用车界面
 *
 **/
public class Fragment_main_vehicle extends Fragment {
	
	private XListView listView;
	private YongcheAdapter adapter;
	/**
	 * Each map keeps the JSON field names id, title, thumb, link, hits and date as its keys.
	 */
	private List<HashMap<String,Object>> list;
	private int pageNum = 1;
	private Intent intent;
	private LoadingFramelayout mLoadingFramelayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载中视图
		mLoadingFramelayout = new LoadingFramelayout(getActivity(),R.layout.fragment_main_vehicle);
		pageNum = 1;
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}
	
	/**
	 * On message 1 the list is shown, the adapter is notified of appended rows, and both pull
	 * indicators stop. Transcript mode is disabled so appends do not scroll the list to the
	 * bottom.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			// 数据加载完成后刷新列表
			case 1:
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				break;

			default:
				break;
			}
		};
	};
	
	// 初始化布局
	private void initView(View v){
		listView = (XListView) v.findViewById(R.id.list_vehicle);
		listView.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String, Object>>();
		// 数据适配
		adapter = new YongcheAdapter(list,getActivity());
		listView.setAdapter(adapter);
		// 子项点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									final int arg2, long arg3) {
				
				String link = list.get((int) arg3).get("link").toString();
				// thumb holds a relative path and gets the site host prefixed; link is passed
				// unchanged. These go to WebViewActivity as url and img_url, with the row's id as
				// id.
				String imgUrl = "http://www.cheshizh.com" + list.get((int) arg3).get("thumb").toString();
				String newsId = list.get((int) arg3).get("id").toString();
				intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("id",newsId);
				intent.putExtra("url", link);
				intent.putExtra("img_url", imgUrl);
				startActivity(intent);
			}

		});
		// 加载数据
		getListData(pageNum);
		// 下拉刷新与加载更多的监听
		listView.setXListViewListener(new XListView.IXListViewListener() {
			// 刷新，清除现有的数据，并从第一页获取数据
			@Override
			public void onRefresh() {
				// Empties the visible list before requesting page 1 again.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				// The next page is appended to the rows already in list.
				pageNum += 1;
				getListData(pageNum);
			}
		});

	}
	
	// 获取列表数据
	private void getListData(int pagenum) {
		String url;
		// 分页
		if (pageNum > 1) {
			url = "http://www.cheshizh.com/?m=app&c=app_news_data&a=app_news_list&cid=16&page="+pagenum;
		} else {
			url = "http://www.cheshizh.com/?m=app&c=app_news_data&a=app_news_list&cid=16&page=1";
		}

		HttpUtils http = new HttpUtils();
		// Sent with xUtils defaults, because no timeout, cache expiry or retry count is configured
		// here.
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the frame shows its failed state, and the registered reload
						// handler clears the list and restarts from page 1.
						mLoadingFramelayout.loadingFailed();
						// 连接失败时允许重新加载
						mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
							@Override
							public void onReload() {
								mLoadingFramelayout.startLoading();
								list.clear();
								adapter.notifyDataSetChanged();
								// 重新加载
								pageNum = 1;
								getListData(pageNum);
							}
						});
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The content is revealed before parsing, so it shows even if parsing
						// fails.
						mLoadingFramelayout.completeLoading();
						try {
							String whole = arg0.result;
							if (whole != null) {

								JSONObject resultObject = new JSONObject(whole);

								// Every entry in data must carry all six fields. The first one
								// that lacks a field throws, and the entries before it are kept.
								JSONArray arr = resultObject.getJSONArray("data");
								for (int i = 0; i < arr.length(); i++) {
									// 列表框的数据区
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", arr.getJSONObject(i).getString("id"));
									map.put("title", arr.getJSONObject(i).getString("title"));
									map.put("thumb", arr.getJSONObject(i).getString("thumb"));
									map.put("link", arr.getJSONObject(i).getString("link"));
									map.put("hits", arr.getJSONObject(i).getString("hits"));
									map.put("date", arr.getJSONObject(i).getString("date"));
									list.add(map);
								}
								// 响应事件的处理，调用Handler（线程间的信息传递）
								handler.sendEmptyMessage(1);

							}
						} catch (Exception e) {
							// Errors are printed, and message 1 is still sent, so rows parsed
							// before the error are shown and the indicators stop.
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

	

}
