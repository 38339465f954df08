/*
 * Shows a paged, pull-to-refresh list of video entries fetched as JSON over HTTP, and opens a
 * tapped entry's link in a web view activity. onActivityCreated fetches page 1, and the refresh,
 * load-more and reload-after-failure listeners call getData with pageNum. Each successful response
 * appends parsed maps to the list that the adapter displays, then posts message 1 to the handler,
 * which notifies the adapter and stops the list's refresh and load-more indicators. Refresh and
 * reload clear the list and reset pageNum to 1 before fetching.
 */
package com.melnetia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.VideoYuanChuangAdapter;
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

public class Fragment_main_video_yuanchuang extends Fragment {
	private LoadingFramelayout mLoadingFramelayout;
	private XListView listView;
	/**
	 * Rows shared with the adapter; each map holds string fields copied from one JSON item,
	 * including "link" and "thumb", which are read when a row is tapped.
	 */
	private List<HashMap<String, Object>> list; 
	private VideoYuanChuangAdapter adapter;
	private Intent intent;
	/**
	 * Page to request next; onLoadMore increments it before fetching, while refresh and reload
	 * reset it to 1.
	 */
	private int pageNum = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingFramelayout(getActivity(),R.layout.fragment_main_video_yuanchuang);
		// Reset so a recreated view starts again from page one even when the fragment instance is
		// kept.
		pageNum = 1;
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First fetch runs here, after initView has created the list and adapter that the callback
		// writes to.
		getData(pageNum);
	}
	private void initView(View view) {
		listView=(XListView) view.findViewById(R.id.list_yuanchuang);
		listView.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String,Object>>();
		adapter=new VideoYuanChuangAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					// The row id, not the position, indexes the list; a missing key or an
					// out-of-range index throws and is caught and logged below.
					String url="http://www.autovideo.example"+list.get((int) id).get("link").toString();
					String img_url="http://www.autovideo.example"+list.get((int) id).get("thumb").toString();
					intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("img_url", img_url);
					startActivity(intent);
				} catch (Exception e) {
					Log.e("TAG", e.getMessage());
					e.printStackTrace();
				}
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {	
			@Override
			public void onRefresh() {
				// Clearing and notifying first empties the view at once; the page 1 results then
				// refill it.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getData(pageNum);
			}	
			@Override
			public void onLoadMore() {
				// onSuccess never clears the list, so the next page's rows are appended after the
				// existing ones.
				pageNum++;
				getData(pageNum);
			}
		});
	}
	private void getData(int pagenum) {
		String url;
		// pagenum 3 gives page=3; 1, 0 or a negative value gives page=1.
		if (pagenum>1) {
			url="http://www.autovideo.example/?m=app&c=app_video&a=app_video_create&page="+pagenum;
		}else {
			url="http://www.autovideo.example/?m=app&c=app_video&a=app_video_create&page=1";
		}
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Shows the failed state and registers a reload that restarts from page 1.
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {					
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						list.clear();
						adapter.notifyDataSetChanged();
						pageNum = 1;
						getData(pageNum);
					}
				});
			}	
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The loading overlay is dismissed before parsing, so it is hidden even if parsing
				// fails.
				mLoadingFramelayout.completeLoading();
				try {
					String result = response.result;
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						// Any code other than "200" ends paging: a toast is shown and both
						// indicators stop, with the list left unchanged.
						if (jsonObject.getString("code").equals("200")) {
							JSONArray array = jsonObject.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								// Key "vu" is stored as "vuid" and "v_time" as "time"; getString
								// throws on a missing key, which skips the remaining items but
								// keeps those already added.
								map.put("vuid",obj.getString("vu"));
								map.put("type_name",obj.getString("type_name"));
								map.put("nickname",obj.getString("nickname"));
								map.put("time_long",obj.getString("time_long"));
								map.put("title",obj.getString("title"));
								map.put("thumb",obj.getString("thumb"));
								map.put("time",obj.getString("v_time"));
								map.put("introduce",obj.getString("introduce"));
								map.put("link",obj.getString("link"));
								list.add(map);
							}
							handler.sendEmptyMessage(1);

						}else {
							Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
							listView.stopRefresh();
							listView.stopLoadMore();
						}
					
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Items added before the exception are still shown, because the same refresh
					// message is sent.
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	// Message 1: new items were added to the list, refresh the view
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled; disabling transcript mode keeps the list from scrolling
			// to appended rows.
			if (msg.what==1) {
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	};
	
}
