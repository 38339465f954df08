/*
 * Shows a paged list of price-cut news for one car series in one city. onCreate reads the series,
 * model, province and city from the launching Intent and looks up the city id in the bundled
 * jsAddress.json asset before init sets up the list and fires the first request. getListData
 * appends each parsed server row to list, the list the adapter was built with, then messages
 * handler so the list redraws and the pull indicators stop. Refresh and the failure reload both
 * clear list and restart at page 1, while load-more raises pageNum by one. Tapping a row opens
 * WebViewActivity on that row's link.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.SituationAdapter;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 降价
 */
public class JiangJiaActivity extends Activity implements View.OnClickListener {
	private TextView txt_title_left;
	private ImageView img_title_left;
	private XListView list_jiangjia;
	private SituationAdapter situationAdapter;
	/**
	 * Rows shown by the list; each map holds the string fields copied from one server item, and
	 * every clear is followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> list;
	private Intent intent;
	private LoadingFramelayout mLoadingFramelayout;
	/**
	 * Page to request next: starts at 1, load-more adds one, refresh and reload set it back to 1.
	 */
	private int pageNum = 1;

	private String chexi_id = "";
	private String chexing_id = "";
	private String city = "";
	private String province = "";
	/**
	 * Set in onCreate from the asset lookup; stays empty when no province and city pair matches,
	 * and is then sent as an empty cityId.
	 */
	private String cityid = "";

	/**
	 * Message 1 is sent once a response body was handled, for any code, so the list shows new rows
	 * and both pull gestures end.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				list_jiangjia.setVisibility(View.VISIBLE);
				list_jiangjia.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				situationAdapter.notifyDataSetChanged();
				list_jiangjia.stopRefresh();// 停止刷新
				list_jiangjia.stopLoadMore();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this,R.layout.activity_model_jiangjia);
		setContentView(mLoadingFramelayout);
		intent = getIntent();
		chexi_id = intent.getStringExtra("chexi_id");
		chexing_id = intent.getStringExtra("chexing_id");
		city = intent.getStringExtra("city");
		province = intent.getStringExtra("province");
		// The asset is expected to be an array of provinces, each with a name and a cityList of
		// entries carrying name and id. The city's id is kept only inside the province whose name
		// equals the province extra, and a later duplicate name overwrites an earlier one. An
		// unreadable asset yields an empty string, which makes the JSONArray constructor throw
		// JSONException, and cityid then stays empty.
		String resultBuffer = getFromAssets("jsAddress.json");
		try {
			JSONArray jsonArray = new JSONArray(resultBuffer);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String name = obj.getString("name");
				JSONArray cityList = obj.getJSONArray("cityList");
				if (name.equals(province)) {
					for (int j = 0; j < cityList.length(); j++) {
						JSONObject jobj = cityList.getJSONObject(j);
						String cityName = jobj.getString("name");
						if (cityName.equals(city)) {
							cityid = jobj.getString("id");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run after the lookup, because init starts the first request and that request puts
		// cityid into the URL.
		init();
	}
	/**
	 * Reads the whole asset in one read into a buffer sized by available(). Returns an empty
	 * string when opening or reading throws.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			//获取文件的字节数
			int lenght = in.available();
			//创建byte数组
			byte[] buffer = new byte[lenght];
			//将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);

		list_jiangjia = (XListView) findViewById(R.id.list_jiangjia);
		list_jiangjia.setPullLoadEnable(true);
		// The same list object goes to the adapter and receives the rows added by the request
		// callback.
		list = new ArrayList<HashMap<String, Object>>();
		situationAdapter = new SituationAdapter(JiangJiaActivity.this, list);
		list_jiangjia.setAdapter(situationAdapter);

		list_jiangjia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(JiangJiaActivity.this, WebViewActivity.class);
				// The row id is cast to int and used as the index into list, and its link and id
				// values become extras.
				intent.putExtra("url", list.get((int) id).get("link").toString());
				intent.putExtra("id", list.get((int) id).get("id").toString());
				startActivity(intent);
			}
		});
		list_jiangjia.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				list.clear();
				situationAdapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);
			}

			@Override
			public void onLoadMore() {
				pageNum++;
				getListData(pageNum);
			}
		});

		getListData(pageNum);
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

	/**
	 * 降价资讯列表请求接口
	 */
	private void getListData(final int PageNum) {
		// Only pages after the first add a page parameter. Both branches send chexi_id as sid plus
		// cityid. When neither chexing_id nor chexi_id is a non-empty string, serverUrl stays
		// empty and the request is sent with it.
		String serverUrl = "";
		if (PageNum > 1) {
			if (chexing_id != null && !"".equals(chexing_id)) {
				serverUrl = "http://www.autoinfo.example/?m=app&c=app_car_data&a=app_city_series_news_jiangjia" + "&sid=" + chexi_id + "&page=" + PageNum + "&cityId=" + cityid;
				
			} else if (chexi_id != null && !"".equals(chexi_id)) {
				serverUrl = "http://www.autoinfo.example/?m=app&c=app_car_data&a=app_city_series_news_jiangjia" + "&sid=" + chexi_id + "&page=" + PageNum + "&cityId=" + cityid;
			}
		} else {
			if (chexing_id != null && !"".equals(chexing_id)) {
				serverUrl = "http://www.autoinfo.example/?m=app&c=app_car_data&a=app_city_series_news_jiangjia" + "&sid=" + chexi_id + "&cityId=" + cityid;
			} else if (chexi_id != null && !"".equals(chexi_id)) {
				serverUrl = "http://www.autoinfo.example/?m=app&c=app_car_data&a=app_city_series_news_jiangjia" + "&sid=" + chexi_id + "&cityId=" + cityid;
			}
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, serverUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Switches the frame to its failed state, and the reload listener restarts loading
				// from page 1 on an emptied list.
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						list.clear();
						situationAdapter.notifyDataSetChanged();
						pageNum = 1;
						getListData(pageNum);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The loading state ends before parsing, so a body that fails to parse still
				// leaves the content showing.
				mLoadingFramelayout.completeLoading();
				try {
					if (response.result != null) {
						String strs = response.result;
						JSONObject jsonObj = new JSONObject(strs);
						String code = jsonObj.getString("code");
						// Code "400" only shows a toast saying there is no more data. Code "200"
						// copies each item of data into a map. getString throws on any missing
						// key, and the catch below then skips the handler message.
						if ("400".equals(code)) {
							ProgressBarUtils.cancel();
							Toast.makeText(JiangJiaActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
						} else if ("200".equals(code)) {
							JSONArray jArray = jsonObj.getJSONArray("data");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject obj = jArray.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", obj.getString("id"));
								map.put("catid", obj.getString("catid"));
								map.put("city", obj.getString("city"));
								map.put("title", obj.getString("title"));
								map.put("thumb", obj.getString("thumb"));
								map.put("desc", obj.getString("desc"));
								map.put("series", obj.getString("series"));
								map.put("link", obj.getString("link"));
								map.put("hits", obj.getString("hits"));
								map.put("date", obj.getString("date"));
								map.put("euid", obj.getString("euid"));
								map.put("flag_zhiding", obj.getString("flag_zhiding"));
								map.put("flag_chk_model", obj.getString("flag_chk_model"));
								map.put("flag_chk_info", obj.getString("flag_chk_info"));

								list.add(map);
							}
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
