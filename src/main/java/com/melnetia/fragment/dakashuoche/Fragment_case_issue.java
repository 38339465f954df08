/*
 * Shows a paged article list that can be narrowed to one hot topic through tags laid out in a
 * FlowLayout. View creation requests the tag list and the first page of all articles at the same
 * time. Network callbacks fill hotList or newsList and then post a code to issueHandler: 1
 * refreshes the list and stops the indicators, and 2 builds the tag views. Tapping a tag, pulling
 * to refresh and loading more all pick their request from the shared topic_id and pageNum. Each
 * reply checks topic_id again so that results for a list no longer chosen are dropped.
 */
package com.melnetia.fragment.dakashuoche;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.CaseIssueAdapter;
import com.melnetia.application.PathConfig;
import com.melnetia.views.CreateTextView;
import com.melnetia.views.FlowLayout;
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
 * 大咖秀话题页
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class Fragment_case_issue extends Fragment {
	/**
	 * 话题页列表
	 */
	private XListView listview;
	/**
	 * 适配器adapter
	 */
	private CaseIssueAdapter issueAdapter;
	
	// 热门话题
	private FlowLayout layout_hot;
	// Each entry holds the id, topic_name, topic_pname, topic_color and show_limit strings from
	// the server. Only id and topic_name are read in this class.
	private List<HashMap<String, Object>> hotList;
	/**
	 * 话题列表文字及图片集合
	 */
	private List<HashMap<String, Object>> newsList;

	// Rebuilt on every row click; no earlier value is reused.
	private Intent intent;

	// Page numbers start at 1 (0 after a failed first page). Reset on every view creation. A
	// topic_id of null or "1" means the unfiltered article list.
	private int pageNum = 1;
	// 保存选中的热门话题ID
	private String topic_id = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_case_issue, null);
		pageNum = 1;
		initView(view);
		return view;
	}

	private void initView(View view) {
		/**
		 * 话题列表
		 */
		listview = (XListView) view.findViewById(R.id.list_issue);
		/**
		 * 热门话题按钮
		 */
		layout_hot = (FlowLayout) view.findViewById(R.id.layout_hot);
		// 允许上拉加载
		listview.setPullLoadEnable(true);
		/**
		 * 定义list集合
		 */
		newsList = new ArrayList<HashMap<String, Object>>();

		// Within one view, newsList is only cleared and appended to, never reassigned. The
		// adapter, the click handler and the callbacks therefore all work on the same list object.
		issueAdapter = new CaseIssueAdapter(
				newsList, getActivity());

		listview.setAdapter(issueAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id argument is used as the index into newsList. The entry's id ends the
				// detail URL and is also passed as csldid; for example, id "42" gives
				// "...dk_article_content&id=42". wz_image is joined to the site root to form the
				// image URL.
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(
						"url",
						"http://www.app-host.example/?m=app&c=app_discuss_data&a=dk_article_content&id="
								+ newsList.get((int) id).get("id").toString());
				intent.putExtra("img_url",
						"http://www.app-host.example/"
								+ newsList.get((int) id).get("wz_image")
										.toString());
				intent.putExtra("csldid",
						newsList.get((int) id).get("id").toString());
				startActivity(intent);
			}
		});

		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// The old rows are removed and the list is told so before the request, which means
				// the reply appends to an empty list.
				newsList.clear();
				issueAdapter.notifyDataSetChanged();

				pageNum = 1;

				if (topic_id != null) {
					if (topic_id.equals("1")) {
						getAllList(pageNum);
					} else {
						getListDate(pageNum,topic_id);
					}
				} else {
					getAllList(pageNum);
				}
			}
			
			@Override
			public void onLoadMore() {

				// Advanced before the request. onFailure steps it back, so the next load asks for
				// the failed page again.
				pageNum++;

				if (topic_id != null) {
					if (topic_id.equals("1")) {
						getAllList(pageNum);
					} else {
						getListDate(pageNum,topic_id);
					}
				} else {
					getAllList(pageNum);
				}
			}
		});
		
		hotList = new ArrayList<HashMap<String,Object>>();
		// Both requests run at the same time and may reply in either order. They fill separate
		// lists and post separate codes (2 and 1), so neither waits for the other.
		getHotText();
		getAllList(pageNum);
		
	}
	
	// 获取热门话题
	private void getHotText() {
		// Parses the "data" array into hotList and then posts code 2. If any entry lacks one of
		// the five keys, the thrown exception skips code 2, so no tags are built even though the
		// earlier entries stay in hotList. A failed request is ignored and never retried.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, PathConfig.NETURL
				+ "&c=app_discuss_data&a=dk_hot_topic",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String resultStr = responseInfo.result;
							if (resultStr != null) {
								JSONObject resultJson = new JSONObject(
										resultStr);
								JSONArray list = resultJson
										.getJSONArray("data");
								for (int i = 0; i < list.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", list.getJSONObject(i)
											.getString("id"));
									map.put("topic_name", list.getJSONObject(i)
											.getString("topic_name"));
									map.put("topic_pname",
											list.getJSONObject(i).getString(
													"topic_pname"));
									map.put("topic_color",
											list.getJSONObject(i).getString(
													"topic_color"));
									map.put("show_limit",
											list.getJSONObject(i).getString(
													"show_limit"));
									hotList.add(map);
								}
								
								issueHandler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	// Code 1 means newsList has been appended to. Code 2 means hotList is filled and the tag views
	// should be built.
	Handler issueHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// Disabling transcript mode keeps the list from jumping to the bottom when rows
				// are appended. Both indicators are stopped whichever gesture started the load.
				listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// 通知listview 数据发生改变
				issueAdapter.notifyDataSetChanged();
				// 设置刷新两个按钮消失
				listview.stopRefresh();
				listview.stopLoadMore();

				break;
			case 2:
				
				// One view is added per hotList entry. The layout starts empty, because getHotText
				// runs once per initView. The layout's own context serves even when the reply
				// comes after the fragment has left its activity.
				for (int i = 0; i < hotList.size(); i++) {
					
					final TextView tagView = CreateTextView.createTextView(
							layout_hot.getContext(),
							hotList.get(i).get("topic_name").toString());
					
					tagView.setTextColor(layout_hot.getResources().getColorStateList(
							R.color.black));
					
					tagView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							// The list view is told at once, before any layout pass, that the
							// rows are gone.
							newsList.clear();
							issueAdapter.notifyDataSetChanged();
							// The tag holds the index i, set below before the view is added and so
							// before any tap can happen. The chosen id becomes topic_id, so later
							// refresh and load-more calls stay on this topic and replies for other
							// lists are dropped.
							topic_id =  hotList.get((Integer) tagView.getTag()).get("id").toString();
							
							pageNum= 1;
							
							if (topic_id.equals("1")) {
								getAllList(pageNum);
							} else {
								getListDate(pageNum,topic_id);
							}
						}
					});
					tagView.setTag(i);
					tagView.setClickable(true);
					
					// Only the label changes for a tag named "无", which shows "全部话题" instead. A
					// tap still uses that entry's own id.
					if ("无".equals(hotList.get(i).get("topic_name").toString())) {
						tagView.setText("全部话题");
					}
					
					layout_hot.addView(tagView);

				}

				break;
			}
		}
	};

	/**
	 * 获取指定话题列表
	 */
	private void getListDate(int pageNum, String topic_id) {

		// Page 1, or 0 after a failed first page, omits the page parameter. Later pages add it:
		// topic "7" on page 3 gives "...dk_topic_list&topic_id=7&page=3". The parameters shadow
		// the fields of the same names.
		String navUrl;
		if (pageNum > 1) {
			navUrl = PathConfig.NETURL
					+ "&c=app_discuss_data&a=dk_topic_list&topic_id="
					+topic_id+ "&page=" + pageNum;
		} else {
			navUrl = PathConfig.NETURL
					+ "&c=app_discuss_data&a=dk_topic_list&topic_id="+topic_id;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, navUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A reply for a list no longer chosen is dropped.
						if (!topic_id.equals(Fragment_case_issue.this.topic_id)) {
							return;
						}
						try {
							String resultStr = responseInfo.result;
							if (resultStr != null) {
								JSONObject resultJson = new JSONObject(
										resultStr);
								JSONArray list = resultJson
										.getJSONArray("data");
								for (int i = 0; i < list.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", list.getJSONObject(i)
											.getString("id"));
									map.put("wz_title", list.getJSONObject(i)
											.getString("wz_title"));
									map.put("wz_short", list.getJSONObject(i)
											.getString("wz_short"));
									map.put("topic_name", list.getJSONObject(i)
											.getString("topic_name"));
									map.put("wz_image", list.getJSONObject(i)
											.getString("wz_image"));
									// The server's wz_pubtime is stored under the key wz_updtime.
									map.put("wz_updtime", list.getJSONObject(i)
											.getString("wz_pubtime"));
									map.put("wz_look_num", list.getJSONObject(i)
											.getString("wz_look_num"));
									map.put("wz_like_num", list.getJSONObject(i)
											.getString("wz_like_num"));
									map.put("wz_comment_num",
											list.getJSONObject(i).getString(
													"wz_comment_num"));
									newsList.add(map);
								}
								// Sent only after every item has parsed. A missing key on a later
								// item throws past this line, which leaves the items already added
								// in newsList without a notify until the next code 1.
								issueHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The failed page is asked again by the next load, and the indicators stop.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!topic_id.equals(Fragment_case_issue.this.topic_id)) {
							return;
						}
						// Uses the page captured for this request, not the field. For example, a
						// load-more from page 2 to 3 that fails sets pageNum back to 2, so the
						// next load-more asks for page 3 again.
						Fragment_case_issue.this.pageNum = pageNum - 1;
						listview.stopRefresh();
						listview.stopLoadMore();
					}
				});
	}
	
	// 获取全部话题列表(默认)
	private void getAllList(int pageNum) {
		// Unlike the topic list, page 1 carries an explicit "&page=1". A pageNum of 0 or 1 both
		// yield that URL, and page 4 gives "...dk_article_list&page=4".
		String navUrl;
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
						// A reply for a list no longer chosen is dropped.
						if (topic_id != null && !topic_id.equals("1")) {
							return;
						}
						try {
							String resultStr = responseInfo.result;
							if (resultStr != null) {
								JSONObject resultJson = new JSONObject(
										resultStr);
								JSONArray list = resultJson
										.getJSONArray("data");
								for (int i = 0; i < list.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", list.getJSONObject(i)
											.getString("id"));
									map.put("wz_title", list.getJSONObject(i)
											.getString("wz_title"));
									map.put("wz_short", list.getJSONObject(i)
											.getString("wz_short"));
									map.put("topic_name", list.getJSONObject(i)
											.getString("topic_name"));
									map.put("wz_image", list.getJSONObject(i)
											.getString("wz_image"));
									map.put("wz_updtime", list.getJSONObject(i)
											.getString("wz_pubtime"));
									map.put("wz_look_num", list.getJSONObject(i)
											.getString("wz_look_num"));
									map.put("wz_like_num", list.getJSONObject(i)
											.getString("wz_like_num"));
									map.put("wz_comment_num",
											list.getJSONObject(i).getString(
													"wz_comment_num"));
									newsList.add(map);
								}
								issueHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The failed page is asked again by the next load, and the indicators stop.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (topic_id != null && !topic_id.equals("1")) {
							return;
						}
						Fragment_case_issue.this.pageNum = pageNum - 1;
						listview.stopRefresh();
						listview.stopLoadMore();
					}
				});
	}
}
