/*
 * Shows the featured article list as a paged list with pull-to-refresh and load-more; tapping a
 * row opens its detail page in WebViewActivity. getListDate requests one page and, on success,
 * appends the parsed items to lists and posts code 1. selectHandler then notifies the adapter and
 * stops the indicators. Refresh clears the list and goes back to page 1, and load-more moves
 * pageNum forward first. A failure steps pageNum back and stops the indicators without touching
 * the rows.
 */
package com.melnetia.fragment.dakashuoche;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.CaseSelectAdapter;
import com.melnetia.application.PathConfig;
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
 * 大咖说车精选页面
 */
public class Fragment_case_select extends Fragment {
	/**
	 * 精选listview
	 */
	private XListView listview;
	/**
	 * 适配器adapter
	 */
	private CaseSelectAdapter caseAdapter;
	
	/**
	 * 精选list集合
	 */
	private List<HashMap<String, Object>> lists;
	
	/**
	 * Page numbers start at 1 (0 after a failed first page). Reset on every view creation.
	 */
	private int pageNum = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_case_select, null);
		pageNum = 1;
		initView(view);
		return view;
	}

	private void initView(View view) {
		// 关联数据列表
		listview = (XListView) view.findViewById(R.id.list_select);

		// 允许上拉加载
		listview.setPullLoadEnable(true);

		lists = new ArrayList<HashMap<String, Object>>();

		// lists is created before this call, so the reply always has a list to append to. The
		// adapter is given the same list object below.
		getListDate(pageNum);

		caseAdapter = new CaseSelectAdapter(
				lists, getActivity());

		listview.setAdapter(caseAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This page builds the detail address from PathConfig.CASEURL; id "15" gives that
				// address ending in "&id=15". The same id is passed as csldid, and wz_image is
				// joined to the site root for the image URL.
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(
						"url",
						PathConfig.CASEURL
								+ lists.get((int) id).get("id").toString());
				intent.putExtra("img_url", "http://www.app-host.example/"
						+ lists.get((int) id).get("wz_image").toString());
				intent.putExtra("csldid",
						lists.get((int) id).get("id").toString());
				startActivity(intent);
			}
		});

		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// The rows are cleared and the list notified before the new page is asked for, so
				// the reply appends to an empty list.
				lists.clear();
				caseAdapter.notifyDataSetChanged();

				pageNum = 1;

				getListDate(pageNum);
			}

			@Override
			public void onLoadMore() {

				// Advanced before the request. A failed request steps it back, so the next
				// load-more asks for that page again.
				pageNum++;

				getListDate(pageNum);
			}
		});
	}

	/**
	 * Only code 1 is handled here; it is posted after a page has been appended to lists.
	 */
	Handler selectHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Disabling transcript mode keeps the list from scrolling to the bottom as rows
				// are appended. Both indicators are stopped whichever gesture started the load.
				listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// 通知listview 数据发生改变
				caseAdapter.notifyDataSetChanged();
				// 设置刷新两个按钮消失
				listview.stopRefresh();
				listview.stopLoadMore();
				break;
			}
		}
	};

	private void getListDate(int pageNum) {
		String navUrl;
		// A pageNum of 0, left by a failed first page, and 1 both request page 1. Page 3 gives
		// "...dk_article_list&page=3".
		if (pageNum > 1) {
			navUrl = PathConfig.NETURL
					+ "&c=app_discuss_data&a=dk_article_list&page=" + pageNum;
		} else {
			navUrl = PathConfig.NETURL
					+ "&c=app_discuss_data&a=dk_article_list&page=1";
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, navUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String resultStr = responseInfo.result;
						try {
							if (resultStr != null) {
								JSONObject resultJson = new JSONObject(
										resultStr);
								JSONArray lists1 = resultJson
										.getJSONArray("data");
								for (int i = 0; i < lists1.length(); i++) {
									// Only id, wz_title, wz_image, wz_look_num and wz_pubtime are
									// kept. A missing key throws, the exception is caught, and
									// code 1 is not sent, so earlier items stay in lists unseen
									// until the next notify.
									HashMap<String, Object> hashmap = new HashMap<String, Object>();
									hashmap.put("id", lists1.getJSONObject(i)
											.getString("id"));
									hashmap.put("wz_title",
											lists1.getJSONObject(i).getString(
													"wz_title"));
									hashmap.put("wz_image",
											lists1.getJSONObject(i).getString(
													"wz_image"));
									hashmap.put("wz_look_num",
											lists1.getJSONObject(i).getString(
													"wz_look_num"));
									hashmap.put("wz_pubtime",
											lists1.getJSONObject(i).getString(
													"wz_pubtime"));
									lists.add(hashmap);
								}
								selectHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The failed page is asked again by the next load-more, and the refresh and
					// load-more indicators stop.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// pageNum here is the page captured for this request. For example, a
						// load-more to page 4 that fails leaves the field at 3, and a failed
						// refresh of page 1 leaves it at 0.
						Fragment_case_select.this.pageNum = pageNum - 1;
						listview.stopRefresh();
						listview.stopLoadMore();
					}
				});
	}
}
