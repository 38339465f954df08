/*
 * Shows the car series of one brand, fetched as JSON from a web endpoint, and forwards a tapped
 * series to the model screen. onCreate reads the brand id and name from the intent, builds the
 * views in init, then starts getSeriesList. The request callback turns the response's "data" array
 * into maps in list_findcar_brand_selling and posts message 1, and the handler then shows either
 * the list or a "no series" notice. A failed request puts the loading frame into its failed state,
 * and its reload action restarts loading and repeats the same request.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.adapter.BrandSallingAdapter;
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

/**
 * ClassName: ComparisonCarSeriesActivity
 * Function: 对比车系
 *
 */
public class ComparisonCarSeriesActivity extends Activity {
	private Intent intent;
	private TextView txt_notice, txt_title_left, txt_title;
	private String brand_id, brand_name;
	private List<HashMap<String, Object>> list_findcar_brand_selling;
	private BrandSallingAdapter brandSallingAdapter;
	private ListView seriesListView;
	private LoadingFramelayout mLoadingFramelayout;

	/**
	 * Runs on the thread that created the activity; only message 1 is handled, and it is sent once
	 * the response has been parsed into the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (list_findcar_brand_selling.size() == 0) {
					seriesListView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无车系");
				} else {
					txt_notice.setVisibility(View.GONE);
					seriesListView.setVisibility(View.VISIBLE);
					// The adapter is attached only here, after data has arrived, so the list view
					// has no adapter while loading or after a failure.
					seriesListView.setAdapter(brandSallingAdapter);
					brandSallingAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLoadingFramelayout = new LoadingFramelayout(this,
				R.layout.activity_comparisoncarseries);
		setContentView(mLoadingFramelayout);
		intent = getIntent();
		brand_name = intent.getStringExtra("brand_name");
		brand_id = intent.getStringExtra("brand_id");
		init();
		getSeriesList(brand_id);
	}

	private void init() {
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(brand_name);

		seriesListView = (ListView) findViewById(R.id.list_series);
		txt_notice = (TextView) findViewById(R.id.txt_notice);

		// The adapter reads this same list object; this class only appends entries to it and never
		// clears it.
		list_findcar_brand_selling = new ArrayList<HashMap<String, Object>>();
		brandSallingAdapter = new BrandSallingAdapter(
				list_findcar_brand_selling, ComparisonCarSeriesActivity.this);

		seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, is cast and used as the list index, so this relies
				// on each row's id equalling its position.
				String cx_id = list_findcar_brand_selling.get((int) id)
						.get("id").toString();
				String cxname = list_findcar_brand_selling.get((int) id)
						.get("series").toString();

				intent = new Intent(ComparisonCarSeriesActivity.this,
						ComparisonCarTypeActivity.class);
				// The model screen receives the brand name plus the chosen series' id and name.
				intent.putExtra("brand_name", brand_name);
				intent.putExtra("series_id", cx_id);
				intent.putExtra("series_name", cxname);
				startActivity(intent);
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void getSeriesList(String brandid) {
		// The brand id is appended as the pid query parameter without encoding.
		String path = "http://www.carportal.example/?m=app&c=app_car_data&"
				+ "a=app_sales_series&pid=" + brandid;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mLoadingFramelayout.loadingFailed();
				// Each failure installs a new reload listener; reloading shows the loading state
				// again and repeats the request with the brand id stored in onCreate.
				mLoadingFramelayout
						.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
							@Override
							public void onReload() {
								mLoadingFramelayout.startLoading();
								getSeriesList(brand_id);
							}
						});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Loading ends before parsing, so a null body or a parse error hides the loader,
				// but the handler is never signalled and neither the list nor the notice changes.
				mLoadingFramelayout.completeLoading();
				try {
					String content = responseInfo.result;
					if (content == null)
						return;
					JSONObject json = new JSONObject(content);
					JSONArray jsonArray = json.getJSONArray("data");
					// Every field is read with getString, so an item missing any of these seven
					// keys throws and stops the loop; items already added stay in the list.
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("id",
								jsonArray.getJSONObject(i).getString("id"));
						hashMap.put("thumb",
								jsonArray.getJSONObject(i).getString("thumb"));
						hashMap.put("series",
								jsonArray.getJSONObject(i).getString("series"));
						hashMap.put("brandid",
								jsonArray.getJSONObject(i).getString("brandid"));
						hashMap.put("factoryid",
								jsonArray.getJSONObject(i)
										.getString("factoryid"));
						hashMap.put("cankaojia",
								jsonArray.getJSONObject(i)
										.getString("cankaojia"));
						hashMap.put("sales",
								jsonArray.getJSONObject(i).getString("sales"));
						list_findcar_brand_selling.add(hashMap);
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
