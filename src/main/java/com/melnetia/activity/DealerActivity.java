/*
 * Lists the dealers for one car series in a city. onCreate binds an adapter to list_dealer, reads
 * the series id, city and factory id from the intent, and sends one GET request. Each dealer in
 * the reply's data array becomes a map of fifteen string fields appended to that same list, and
 * the handler's SUCCESS message tells the adapter to redraw. A failed request shows the reload
 * view, whose listener sends the request again.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.DealerAdapter;
import com.melnetia.utils.TextToolUtils;
import com.melnetia.views.LoadingFramelayout;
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

public class DealerActivity extends Activity {

	private LoadingFramelayout mLoadingFramelayout;
	private List<HashMap<String, Object>> list_dealer;
	private ListView listView;
	private DealerAdapter dealerAdapter;
	/**
	 * This is the only message code the handler acts on. It is sent after a parse, whether the
	 * parse finished or threw.
	 */
	private final int SUCCESS = 1;
	private Intent intent;
	private String chexi_id = "";
	private String cityLocation = "";
	private String factory_id = "";
	private TextView txt_title_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_dealer);
		setContentView(mLoadingFramelayout);
		init();
		// init runs first, so the adapter is bound before any reply can arrive. The extras replace
		// the empty defaults, and a missing extra gives null.
		intent = getIntent();
		chexi_id = intent.getStringExtra("chexi_id");
		cityLocation = intent.getStringExtra("city");
		factory_id = intent.getStringExtra("factory_id");
		getDealerListData(chexi_id);
	}

	private void init() {
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list_dealer);
		list_dealer = new ArrayList<HashMap<String, Object>>();
		dealerAdapter = new DealerAdapter(list_dealer, this);
		listView.setAdapter(dealerAdapter);
	}

	private void getDealerListData(String series_id) {
		// The city text passes through TextToolUtils.getCitySpell before it enters the query. The
		// series id comes from the parameter, but the reload path rereads the chexi_id field.
		String url = "http://www.autodata.example/?m=app&c=app_car_data&a=app_series_dealer_list&sid=" + series_id
				+ "&city=" + TextToolUtils.getCitySpell(cityLocation) + "&fid="
				+ factory_id;
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mLoadingFramelayout.loadingFailed();
						mLoadingFramelayout
								.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {

									@Override
									public void onReload() {
										mLoadingFramelayout.startLoading();
										getDealerListData(chexi_id);
									}
								});

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply's code field is not checked here; any body with a data array
						// is listed. Rows are appended without clearing, so each successful reply
						// adds to the rows already shown.
						mLoadingFramelayout.completeLoading();
						try {
							String str = responseInfo.result;
							// A null body sends no message, so the list stays as it was.
							if (str != null) {
								JSONObject allObj = new JSONObject(str);
								JSONArray dataArray = allObj.getJSONArray("data");
								// Every field is required: getString throws on a missing key,
								// which ends parsing; the rows before it are still shown.
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject obj = dataArray.getJSONObject(i);
									HashMap<String, Object> dealerData = new HashMap<String, Object>();
									dealerData.put("id", obj.getString("id"));
									dealerData.put("name", obj.getString("name"));
									dealerData.put("sname", obj.getString("sname"));
									dealerData.put("domain", obj.getString("domain"));
									dealerData.put("group", obj.getString("group"));
									dealerData.put("pinpai", obj.getString("pinpai"));
									dealerData.put("pinpai2", obj.getString("pinpai2"));
									dealerData.put("xstel", obj.getString("xstel"));
									dealerData.put("shtel", obj.getString("shtel"));
									dealerData.put("address", obj.getString("address"));
									dealerData.put("status", obj.getString("status"));
									dealerData.put("contact", obj.getString("contact"));
									dealerData.put("gps", obj.getString("gps"));
									dealerData.put("etime", obj.getString("etime"));
									dealerData.put("city", obj.getString("city"));
									list_dealer.add(dealerData);
								}
								handler.sendEmptyMessage(SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DealerActivity.this, "获取数据失败！请重试……", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(SUCCESS);
						}
					}
				});
	}

	/**
	 * The Handler is bound to the thread that created the activity, so the adapter is notified on
	 * the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				dealerAdapter.notifyDataSetChanged();
			}
		};
	};
}
