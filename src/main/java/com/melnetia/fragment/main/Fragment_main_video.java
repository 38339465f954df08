/*
 * Shows a paged list of videos fetched as JSON inside a LoadingFramelayout, plus a row of topic
 * buttons. onCreateView builds the layout once. initView binds the adapter to list, starts the
 * first getListData, and adds one TextView per navStr entry to the FlowLayout; each opens
 * VideoActivity with its own text as the topic. A response is turned into rows only when its code
 * field is "200", after which message 1 makes handler show the topic area and the list and stop
 * the refresh indicators. Any other code is treated as the end of the data: a toast appears and
 * the indicators are stopped directly.
 */
package com.melnetia.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.VideoActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.VideoListAdapter;
import com.melnetia.utils.ProgressBarUtils;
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
 *
 * 评测界面
 *
 **/
@SuppressLint("HandlerLeak")
public class Fragment_main_video extends Fragment {
	private XListView listView;
	private VideoListAdapter adapter;
	private List<HashMap<String, Object>> list;
	private int pageNum = 1;
	private Intent intent;
	private LinearLayout lay_topic;
	private FlowLayout layout_hot; // 视频专题
	/**
	 * Topic labels. Each becomes a button, and its text is passed to VideoActivity under topic.
	 */
	private String[] navStr = {"原创测评","视频集锦","直击车展","高层访谈","现场直播"};
	private LoadingFramelayout mLoadingFramelayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is built once and reused, so the list, the loaded rows and the topic buttons
		// are not duplicated when the view is recreated.
		if(mLoadingFramelayout == null){
			// 加载中视图
			mLoadingFramelayout = new LoadingFramelayout(getActivity(),R.layout.fragment_main_video);
			pageNum = 1;
			initView(mLoadingFramelayout);
		}
		// A reused root may still belong to its previous container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup vg = (ViewGroup) mLoadingFramelayout.getParent();
		if(vg != null){
			vg.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 数据加载完成后刷新列表
			case 1:
				// The topic area is made visible here, after a response has been parsed or failed
				// to parse, together with the list.
				lay_topic.setVisibility(View.VISIBLE);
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
	private void initView(View v) {
		listView = (XListView) v.findViewById(R.id.list_video);
		lay_topic = (LinearLayout) v.findViewById(R.id.lay_topic);
		layout_hot = (FlowLayout) v.findViewById(R.id.layout_hot);
		listView.setPullLoadEnable(true);
		list = new ArrayList<>();
		// 数据适配
		adapter = new VideoListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		// 子项点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				try {
					// Here both link and thumb are relative and both get the host prefixed. A
					// missing key or an out-of-range index is caught and logged instead of
					// starting the activity.
					String link = "http://www.cheshizh.com" + list.get((int) arg3).get("link").toString();
					String imgUrl = "http://www.cheshizh.com" + list.get((int) arg3).get("thumb").toString();
					intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", link);
					intent.putExtra("img_url", imgUrl);
					startActivity(intent);

				} catch (Exception e) {
					Log.e("TAG", e.getMessage());
					e.printStackTrace();
				}

			}

		});
		// 加载数据
		getListData(pageNum);
		// 下拉刷新与加载更多的监听
		listView.setXListViewListener(new XListView.IXListViewListener() {
			// 刷新，清除现有的数据，并从第一页获取数据

			@Override
			public void onRefresh() {
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				// Load-more asks for the next page, and its rows are appended to list.
				pageNum ++;
				getListData(pageNum);
			}
		});
		for (int i = 0; i < navStr.length; i++) {

			// tv is final, so each click listener reads the text of its own button. The loop index
			// is stored as the view's tag.
			final TextView tv = CreateTextView.createTextView(getActivity(),
					navStr[i]);
			tv.setTextColor(getResources().getColorStateList(
					R.color.black));
			tv.setBackgroundResource(R.drawable.rounded_edittext);
			tv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					intent = new Intent(getActivity(), VideoActivity.class);
					// getText() returns a CharSequence, so the topic extra is stored as a
					// CharSequence.
					intent.putExtra("topic", tv.getText());
					startActivity(intent);
				}

			});
			tv.setTag(i);
			tv.setClickable(true);
			layout_hot.addView(tv);
		}

	}

	// 获取列表数据
	private void getListData(int pagenum) {
		String url;
		// 分页
		if (pagenum > 1) {
			url = "http://www.cheshizh.com/?m=app&c=app_video&a=app_video_list&page=" + pagenum;
		} else {
			url = "http://www.cheshizh.com/?m=app&c=app_video&a=app_video_list";
		}
		HttpUtils http = new HttpUtils();
		// Uses two-second connect and socket timeouts and up to ten retries, and sets the current
		// cache expiry to 10.
		http.configTimeout(2000);
		http.configCurrentHttpCacheExpiry(10);
		http.configSoTimeout(2000);
		http.configRequestRetryCount(10);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure the frame shows its failed state, and reload clears
						// the list and restarts from page 1.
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
						mLoadingFramelayout.completeLoading();
						try {
							String whole = arg0.result;
							// 数据显示
							if (whole != null) {
								JSONObject objectvideo = new JSONObject(whole);
								// Only a code exactly equal to "200" counts as data. A missing
								// code throws and ends up in the catch below.
								boolean isSuccess = objectvideo.getString("code").equals("200");
								if(isSuccess==true){
									JSONArray arr = objectvideo.getJSONArray("data");
									Log.e("1233dddd", arr.toString());
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = arr.getJSONObject(i);
										// 列表框的数据区
										HashMap<String, Object> map = new HashMap<String, Object>();
										// map,obj:json 即一个map,obj对应一条json
										map.put("vuid", json.getString("vu"));
										// vu is stored as vuid and v_time as time. Every entry
										// must carry all nine fields, or parsing stops at that
										// entry.
										map.put("type_name",json.getString("type_name"));
										map.put("nickname",json.getString("nickname"));
										map.put("time_long",json.getString("time_long"));
										map.put("title",json.getString("title"));
										map.put("thumb", json.getString("thumb"));
										map.put("time",json.getString("v_time"));
										map.put("introduce",json.getString("introduce"));
										map.put("link",json.getString("link"));
										list.add(map);
									}
									// 响应事件的处理，调用Handler（线程间的信息传递）
									handler.sendEmptyMessage(1);
								}else {
									// This branch sends no message 1, so the adapter is not
									// notified. pageNum keeps its incremented value.
									ProgressBarUtils.cancel();
									Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
									listView.stopRefresh();
									listView.stopLoadMore();
								}
							}
						} catch (Exception e) {
							// Errors are logged, and message 1 is still sent, so rows parsed
							// before the error are shown and the indicators stop.
							Log.e("TAG", e.getMessage());
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

}
