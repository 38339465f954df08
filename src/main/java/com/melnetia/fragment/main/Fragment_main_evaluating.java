/*
 * Shows one article column as a paged list with pull-to-refresh and load-more, and opens a web
 * view for a tapped item. A subclass changes the column id, the image host and the row adapter
 * through two protected fields and createAdapter. Each page's JSON items become maps appended to
 * the shared list. A handler message then notifies the adapter and stops the refresh indicators.
 * The frame holding the view is built once and reused across view recreation.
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
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.PingceAdapter;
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
 * 文章页评测的fragment（车展页 Fragment_main_exhibition 换了栏目、图片地址和列表行）
 */
public class Fragment_main_evaluating extends Fragment {

	private XListView listView;

	private List<HashMap<String, Object>> list;

	private BaseAdapter adapter;

	/**
	 * Column id sent with each request; the subclass overwrites it in its constructor, which runs
	 * before onCreateView builds anything.
	 */
	protected int cid = 8;// 栏目

	/**
	 * Put before each item's relative thumb path to form the image address passed to the web view.
	 */
	protected String imgHost = "http://www.carportal.example";// 图片地址

	private Intent intent;

	private int pageNum = 1;// 当前请求的页面数

	private LoadingFramelayout mLoadingFramelayout;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				listView.setVisibility(View.VISIBLE);
				// Keeps the list from scrolling to the bottom as new pages are appended.
				listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();

				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are built once; later calls reuse the same frame after detaching it from any
		// old parent.
		if (mLoadingFramelayout == null) {
			mLoadingFramelayout = new LoadingFramelayout(getActivity(),
					R.layout.fragment_main_category);
			pageNum = 1;
			initView(mLoadingFramelayout);
		}
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
		if (parent != null) {
			parent.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	}

	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_category);
		listView.setPullLoadEnable(true);

		list = new ArrayList<HashMap<String, Object>>();
		// Called from initView, so a subclass override takes effect when the view is first built,
		// after its constructor has set the column fields.
		adapter = createAdapter(list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the row id as the index into list, which holds only while the adapter's ids
				// are list positions.
				String url = list.get((int) id).get("link").toString();
				String img_url = imgHost
						+ list.get((int) id).get("thumb").toString();
				String id_value = list.get((int) id).get("id").toString();
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("id", id_value);
				intent.putExtra("url", url);
				intent.putExtra("img_url", img_url);
				startActivity(intent);
			}
		});

		// 请求数据
		getListData(pageNum);

		// 刷新和加载更多
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh empties the list immediately and reloads from page 1.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);

			}

			@Override
			public void onLoadMore() {
				pageNum++;
				getListData(pageNum);

			}
		});

	}

	/**
	 * Default row adapter for this column; the exhibition subclass supplies its own.
	 */
	protected BaseAdapter createAdapter(List<HashMap<String, Object>> list) {
		return new PingceAdapter(list, getActivity());
	}

	/**
	 * 请求列表数据
	 */
	private void getListData(int pagenum) {
		// The request carries the current column id and page number as query parameters; only
		// these two parts change between requests.
		String httpurl = "http://www.autoinfo.example/?m=app&c=app_news_data&a=app_news_list&cid=" + cid
				+ "&page=" + pagenum;

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, httpurl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Any failure, even on a later page, shows the frame's failed state; reload resets
				// to page 1.
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout
						.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {

							@Override
							public void onReload() {
								mLoadingFramelayout.startLoading();
								pageNum = 1;
								getListData(pageNum);
							}
						});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The loading view is cleared before parsing, so it hides even when the body
				// cannot be parsed.
				mLoadingFramelayout.completeLoading();
				try {
					String result = responseInfo.result;
					// A null body skips parsing, so neither the list nor the refresh indicators
					// are updated for that request.
					if (result != null) {
						JSONObject jsonobject = new JSONObject(result);
						JSONArray jsonarray = jsonobject.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsonarray.getJSONObject(i)
									.getString("id"));
							map.put("title", jsonarray.getJSONObject(i)
									.getString("title"));
							map.put("thumb", jsonarray.getJSONObject(i)
									.getString("thumb"));
							map.put("link", jsonarray.getJSONObject(i)
									.getString("link"));
							map.put("hits", jsonarray.getJSONObject(i)
									.getString("hits"));
							map.put("date", jsonarray.getJSONObject(i)
									.getString("date"));

							list.add(map);
						}

						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}
}
