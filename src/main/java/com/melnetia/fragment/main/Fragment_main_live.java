/*
 * Shows a paged, pull-to-refresh list of video entries loaded as JSON over HTTP, and opens a
 * tapped entry in WebViewActivity. initView wires the list, the adapter and the listeners, then
 * requests page 1. getListData appends each parsed entry to list and posts message 1 so the
 * handler redraws and stops the refresh indicators. An item click also copies the stored phone,
 * username, nickname and icon into fields. The getToken runnable posts the phone as JSON and
 * stores the reply's data string in token. pageNum is reset to 1 by refresh and reload and
 * incremented by load more.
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
import com.melnetia.adapter.LiveListAdapter;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.SharedPreferencesUtils;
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

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页界面视频的ｆｒａｇｍｅｎｔ
 */
public class Fragment_main_live extends Fragment {

	private XListView listView;

	/**
	 * Each map holds thirteen string values copied from one JSON entry, under the keys written in
	 * onSuccess.
	 */
	private List<HashMap<String, Object>> list;

	private LiveListAdapter adapter;

	private int pageNum = 1;// 当前请求的页面数

	private LoadingFramelayout mLoadingFramelayout;
	/**
	 * Profile values loaded from SharedPreferences on each item click; userphone feeds getToken.
	 */
	private String username = null;
	private String nickname = null;
	private String userphone = null;
	private String usericon = null;

	/**
	 * Written by getToken from the data field of the reply.
	 */
	private String token = null;

	/**
	 * Handles only what == 1, sent once a page has been parsed into list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				listView.setVisibility(View.VISIBLE);
				// Stops appended rows from scrolling the list to its end.
				listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();

				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};
	/**
	 * 获取token值
	 */
	Runnable getToken=new Runnable() {
		@Override
		public void run() {
			JSONObject json=new JSONObject();
			try {
				// org.json drops a key whose value is null, so before any item click the body is
				// an empty object.
				json.put("CustomAccount1",userphone);
				OkHttpUtils.getInstance().PostWithJson("http://www.autoinfo.example/?m=zhibo&c=zhibo&a=get_token",
						json.toString(), new OkHttpUtils.MyCallBack() {
							@Override
							public void onFailure(Request request, Exception e) {

							}
							@Override
							public void onSuccess(Response response) {
								try {
									String result=response.body().string();
									JSONObject jsonObject=new JSONObject(result);
									// getString throws if data is missing, and the empty catch
									// then leaves token unchanged.
									token=jsonObject.getString("data");
									Toast.makeText(getActivity(),"获取聊天室信息失败,请重试",Toast.LENGTH_SHORT).show();
								}catch (Exception e){
								}
							}
							@Override
							public void onError(Response response) {

							}
							@Override
							public void onLoadingBefore(Request request) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rebuilds the frame and the list on every view creation, so a new page 1 request is made
		// each time.
		mLoadingFramelayout = new LoadingFramelayout(getActivity(),
				R.layout.fragment_main_live);
		pageNum = 1;
		initView(mLoadingFramelayout);
		return mLoadingFramelayout;
	}

	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.list_live);
		listView.setPullLoadEnable(true);

		list = new ArrayList<HashMap<String, Object>>();
		adapter = new LiveListAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Each read falls back to an empty string when the key is absent.
				userphone = (String) SharedPreferencesUtils.get(getActivity(), "phone", "");
				username = (String) SharedPreferencesUtils.get(getActivity(), "username", "");
				nickname = (String) SharedPreferencesUtils.get(getActivity(), "nickname", "");
				usericon = (String) SharedPreferencesUtils.get(getActivity(), "icon", "");
				try {
					// The row id indexes list, and both link and thumb are joined onto the site
					// host.
					String url="http://www.autoinfo.example"+list.get((int) id).get("link").toString();
					String img_url="http://www.autoinfo.example"+list.get((int) id).get("thumb").toString();
					Intent intent=new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url",url);
					intent.putExtra("img_url",img_url);
					startActivity(intent);
				}catch (Exception e){
					Log.e("TAG",e.getMessage());
					e.printStackTrace();
				}
			}
		});

		// 请求数据
		getListData(pageNum);

		// 刷新和加载更多
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing first makes page 1 replace the current rows.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);

			}

			@Override
			public void onLoadMore() {
				// Incremented before the request, e.g. from 2 to 3 sends page=3.
				pageNum++;
				getListData(pageNum);

			}
		});

	}

	/**
	 * 请求列表数据
	 */
	private void getListData(int pagenum) {
		String httpurl = "";

		if (pagenum > 1) {
			// Page 1 uses the URL without a page parameter; later pages add it.
			httpurl = "http://www.autoinfo.example/?m=app&c=app_zhibo&a=demand_list2&page="
					+ pagenum;
		} else {
			httpurl = "http://www.autoinfo.example/?m=app&c=app_zhibo&a=demand_list2";
		}
		HttpUtils http = new HttpUtils();
		// Connection and read timeouts are 2000 ms each, with up to 10 retries and a 10 ms cache
		// expiry for this request.
		http.configTimeout(2000);
		http.configCurrentHttpCacheExpiry(10);
		http.configSoTimeout(2000);
		http.configRequestRetryCount(10);

		http.send(HttpRequest.HttpMethod.GET, httpurl, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Shows the failed state; reload restarts at page 1 after showing loading again.
				mLoadingFramelayout.loadingFailed();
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
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Closes the loading overlay before parsing, whatever the parse result.
				mLoadingFramelayout.completeLoading();
				try {
					String result = responseInfo.result;
					Log.e("1233dddd",result);
					if (result != null) {
						JSONObject jsonobject = new JSONObject(result);
						JSONArray jsonarray = jsonobject.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonObject=jsonarray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// The JSON key activityId is stored under the lowercase key
							// activityid, which readers of these maps must use.
							map.put("activityid", jsonObject.getString("activityId"));
							map.put("type_name", jsonObject.getString("type_name"));
							map.put("time_long", jsonObject.getString("time_long"));
							map.put("vuid", jsonObject.getString("vuid"));
							map.put("link", jsonObject.getString("link"));
							map.put("nickname", jsonObject.getString("nickname"));
							map.put("roomid", jsonObject.getString("roomid"));
							map.put("title", jsonObject.getString("title"));
							map.put("thumb", jsonObject.getString("thumb"));
							map.put("time", jsonObject.getString("time"));
							map.put("icon", jsonObject.getString("icon"));
							map.put("introduce", jsonObject.getString("introduce"));
							map.put("url", jsonObject.getString("url"));
							list.add(map);
						}
						// Sent only after every entry parsed; any missing field throws first and
						// skips it.
						handler.sendEmptyMessage(1);
					}
				}catch (Exception e){
					Log.e("TAG",e.getMessage());
					e.printStackTrace();
				}
			}

		});

	}
}
