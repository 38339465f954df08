/*
 * Lists news articles for one car series, with paging. A pull-to-refresh list is backed by a
 * shared list of maps. getListData fetches one page over HTTP and appends the parsed rows, then
 * posts a Handler message that refreshes the adapter and stops the list indicators. Refresh clears
 * the list and restarts at page 1, load-more advances pageNum, and a failed request shows a reload
 * view that restarts at page 1. Tapping a row opens its link in a web view, passing the article
 * id.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.WenZhangAdapter;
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
 * 车系文章
 */
public class WenZhangActivity extends Activity {
	private XListView list_wenzhang;
	private WenZhangAdapter wenZhangAdapter;
	private List<HashMap<String, Object>> list;
	private LoadingFramelayout mLoadingFramelayout;
	private Intent intent;
	/**
	 * Page number sent with the latest request; starts at 1, is increased by load-more, and is
	 * reset to 1 by refresh and reload.
	 */
	private int pageNum = 1;
	/**
	 * Series id from the "chexi_id" extra; it is put into the request URL as-is.
	 */
	private String chexi_id = "";

	/**
	 * Message 1 is posted after every parsed response, including the no-more-data case. The list
	 * is therefore shown and both indicators stop even when no rows were added.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				list_wenzhang.setVisibility(View.VISIBLE);
				// Disabling transcript mode keeps the list from jumping to the bottom when new
				// rows are appended.
				list_wenzhang.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				wenZhangAdapter.notifyDataSetChanged();
				list_wenzhang.stopRefresh();
				list_wenzhang.stopLoadMore();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the article layout in a loading container; completeLoading and loadingFailed
		// switch what it shows.
		mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_wenzhang);
		setContentView(mLoadingFramelayout);
		chexi_id = getIntent().getStringExtra("chexi_id");

		((TextView) findViewById(R.id.txt_title_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_wenzhang = (XListView) findViewById(R.id.list_wenzhang);
		list_wenzhang.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String, Object>>();
		wenZhangAdapter = new WenZhangAdapter(list, WenZhangActivity.this);
		list_wenzhang.setAdapter(wenZhangAdapter);
		list_wenzhang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(WenZhangActivity.this, WebViewActivity.class);
				intent.putExtra("url", list.get((int) id).get("link").toString());
				intent.putExtra("id", list.get((int) id).get("id").toString());
				startActivity(intent);
			}
		});
		list_wenzhang.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing and notifying before the request empties the screen at once, so the new
				// results rebuild the list from page 1.
				list.clear();
				wenZhangAdapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);
			}

			@Override
			public void onLoadMore() {
				// Each load-more requests the next page, and its rows are appended after the
				// existing ones.
				pageNum++;
				getListData(pageNum);
			}
		});
		getListData(pageNum);
	}

	/**
	 * 车系文章列表请求接口
	 */
	private void getListData(int page) {
		// For example, chexi_id "12" with page 2 ends the URL with &sid=12&page=2.
		String url = "http://www.autonews.example/?m=app&c=app_car_data&a=app_series_news_list&sid=" + chexi_id + "&page=" + page;
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the reload view appears; its listener empties the list and starts
				// again at page 1.
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						list.clear();
						pageNum = 1;
						getListData(pageNum);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mLoadingFramelayout.completeLoading();
				try {
					JSONObject jsonObj = new JSONObject(response.result);
					// getString also turns a numeric 200 into "200", so either form matches.
					if ("200".equals(jsonObj.getString("code"))) {
						JSONArray jArray = jsonObj.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Every field is required. A missing key throws, the loop stops with
							// the rows added so far, and the handler message is not sent.
							map.put("id", obj.getString("id"));
							map.put("title", obj.getString("title"));
							map.put("thumb", obj.getString("thumb"));
							map.put("link", obj.getString("link"));
							map.put("hits", obj.getString("hits"));
							map.put("date", obj.getString("date"));
							list.add(map);
						}
					} else {
						// Any other code is treated as the end of the data; the existing rows
						// stay.
						Toast.makeText(WenZhangActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
