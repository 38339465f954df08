/*
 * Shows a paged list of live and replay video entries fetched from a server. init runs from
 * onResume, so each return to the screen builds a new list and adapter and reloads page 1.
 * getListData opens a progress dialog for each request, appends the parsed rows, and messages
 * handler, which closes the dialog and refreshes the list. A tap checks the username stored in
 * shared preferences: without one it opens LoginActivity. Otherwise it opens SuperPlayerActivity,
 * keyed by the row's vuid when that is non-empty and by its link when it is not.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.LiveListAdapter;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.SharedPreferencesUtils;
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

public class LiveListActivity extends Activity implements View.OnClickListener {
	private TextView txt_title_left;
	private ImageView img_title_left;
	private TextView txt_title;
	private XListView listView;
	private List<HashMap<String, Object>> list;
	private LiveListAdapter adapter;
	/**
	 * Page to request next; a failed request steps it back so that page is asked for again.
	 */
	private int pageNum = 1;
	private String username = null;
	private String nickname = null;
	private String userphone = null;
	private String usericon = null;
	private String token;


	/**
	 * Closes the dialog opened in getListData and ends both pull gestures once rows were appended
	 * or parsing failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				ProgressBarUtils.cancel();
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();// 停止刷新
				listView.stopLoadMore();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up in init, which onResume calls after onCreate.
		setContentView(R.layout.activity_livelist);
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(this.getIntent().getStringExtra("title"));

		listView = (XListView) findViewById(R.id.list_livelist);
		listView.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new LiveListAdapter(LiveListActivity.this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断用户是否登录
				userphone = (String) SharedPreferencesUtils.get(LiveListActivity.this, "phone", "");
				username = (String) SharedPreferencesUtils.get(LiveListActivity.this, "username", "");
				nickname = (String) SharedPreferencesUtils.get(LiveListActivity.this, "nickname", "");
				usericon = (String) SharedPreferencesUtils.get(LiveListActivity.this, "icon", "");
				// Only the stored username decides whether the login screen opens, and an empty
				// value counts as logged out.
				if (username == null || username.equals("")) {
					Intent intent = new Intent(LiveListActivity.this, LoginActivity.class);
					startActivity(intent);

				} else {
					token = (String) SharedPreferencesUtils.get(LiveListActivity.this, "token", "");
					try {
						// The row id is used as the list index. A missing key makes toString
						// throw; the exception is logged and no screen opens.
						String vuid = list.get((int) id).get("vuid").toString();
						String roomId = list.get((int) id).get("roomid").toString();
						String link = list.get((int) id).get("link").toString();

						//以下为主播信息
						String hostName = list.get((int) id).get("nickname").toString();
						String hostIcon = list.get((int) id).get("icon").toString();
						String title = list.get((int) id).get("title").toString();
						String time = list.get((int) id).get("time").toString();
						String introduce = list.get((int) id).get("introduce").toString();
						String type = list.get((int) id).get("type_name").toString();

						// For example, a row with an empty vuid and a non-empty link goes to
						// startLeCloudMobileLive, which calls startPlayer with key "link".
						if (!TextUtils.isEmpty(vuid)) {
							startLeCloudVodLive(vuid,title,time,hostName,hostIcon,introduce,type);
						} else {
							startLeCloudMobileLive(link, roomId, title, time, hostName, hostIcon, introduce, type);
						}
					}catch (Exception e){
						Log.e("TAG",e.getMessage());
						e.printStackTrace();
					}

				}
			}
		});
		// The assignment resets pageNum to 1 and requests that page before the pull listeners are
		// attached.
		getListData(pageNum = 1);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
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

	private void startLeCloudVodLive(final String vuid,final String title, final String time,final String hostname,final String hosticon,final String introduce,final String type) {
		startPlayer("vuid", vuid, title, time, hostname, introduce, type);
	}

	private void startLeCloudMobileLive(final String link,String roomsId, final String title, final String time,final String hostname,final String hosticon,final String introduce,final String type){
		startPlayer("link", link, title, time, hostname, introduce, type);
	}

	/** Opens the player on the replay ("vuid") or the live ("link") of a row. */
	private void startPlayer(String key, String value, String title, String time, String hostname, String introduce, String type) {
		// The values travel as a Bundle under the extra "data" rather than as separate extras.
		Intent intent=new Intent(this,SuperPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putString("title", title);
		bundle.putString("time", time);
		bundle.putString("hostname", hostname);
		bundle.putString("introduce", introduce);
		bundle.putString("type", type);
		intent.putExtra("data", bundle);
		startActivity(intent);
	}

	/**
	 * 直播列表请求接口
	 */
	private void getListData(final int PageNum) {
		// Each request opens its own dialog; handler message 1 or onFailure closes it.
		ProgressBarUtils.create(this, "加载中……", true);

		String serverUrl = "";
		// Only pages after the first add a page parameter.
		if (PageNum > 1) {
			  serverUrl = "http://www.autoinfo.example/?m=zhibo&c=zhibo&a=demand_list" + "&page=" + PageNum;
		} else {
			  serverUrl= "http://www.autoinfo.example/?m=zhibo&c=zhibo&a=demand_list";
		}
		HttpUtils httpUtils = new HttpUtils();
		// Connect and socket timeouts are 2000 ms, and a failed request is retried up to 10 times.
		httpUtils.configTimeout(2000);
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.configSoTimeout(2 * 1000);
		httpUtils.configRequestRetryCount(10);
		httpUtils.send(HttpRequest.HttpMethod.GET, serverUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressBarUtils.cancel();
				listView.stopRefresh();
				listView.stopLoadMore();
				// 失败的页下次重新请求
				pageNum = PageNum - 1;
				Toast.makeText(LiveListActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					if (response.result != null) {
						JSONObject jsonObj = new JSONObject(response.result);
						// No status code is checked; the body must hold a data array, and every
						// key below must be present.
						JSONArray jArray = jsonObj.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("vuid",obj.getString("vuid"));
							map.put("type_name", obj.getString("type_name"));
							map.put("link", obj.getString("link"));
							map.put("nickname", obj.getString("nickname"));
							map.put("roomid", obj.getString("roomid"));
							map.put("title", obj.getString("title"));
							map.put("thumb", obj.getString("thumb"));
							map.put("time", obj.getString("time"));
							map.put("icon", obj.getString("icon"));
							map.put("introduce", obj.getString("introduce"));

							list.add(map);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					Log.e("TAG",e.getMessage());
					e.printStackTrace();
					// Rows parsed before a failing item stay in list, and the message still closes
					// the dialog and stops the gestures.
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
		case R.id.txt_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
