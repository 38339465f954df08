/*
 * Lists the models of one car series, fetched as JSON, and hands a tapped model back to the
 * comparison screen. onCreate takes the brand, series name and series id from the intent, sets up
 * the views and adapter in init, then calls getTypeList. The response's "data" array becomes maps
 * in list_car, and message 1 makes the handler show either the list or a "no models" notice.
 * Picking a model starts ComparisonActivity with the model's id and name plus the series name,
 * then closes this screen.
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
import com.melnetia.adapter.ComparisonCarTypeAdapter;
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
 * ClassName: ComparisonCarTypeActivity
 * Function: 对比车型
 * 
 */
public class ComparisonCarTypeActivity extends Activity {
	private Intent intent;
	private TextView txt_notice, txt_title_left, txt_title;
	private List<HashMap<String, Object>> list_car;
	private ComparisonCarTypeAdapter detailAdapter;
	private ListView typeListView;
	private String series_id, series_name, brand_name;
	private LoadingFramelayout mLoadingFramelayout;
	/**
	 * Handles only message 1, which is sent after parsing; an empty list shows the notice in place
	 * of the list view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (list_car.size() == 0) {
					typeListView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无车型");
				} else {
					txt_notice.setVisibility(View.GONE);
					typeListView.setVisibility(View.VISIBLE);
					detailAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the series screen's layout, which is why the list view is found by the
		// list_series id.
		mLoadingFramelayout = new LoadingFramelayout(this,
				R.layout.activity_comparisoncarseries);
		setContentView(mLoadingFramelayout);
		intent = getIntent();
		brand_name = intent.getStringExtra("brand_name");
		series_name = intent.getStringExtra("series_name");
		series_id = intent.getStringExtra("series_id");
		init();
		getTypeList(series_id);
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
		txt_title.setText(series_name);
		typeListView = (ListView) findViewById(R.id.list_series);
		txt_notice = (TextView) findViewById(R.id.txt_notice);

		list_car = new ArrayList<HashMap<String, Object>>();
		detailAdapter = new ComparisonCarTypeAdapter(list_car,
				ComparisonCarTypeActivity.this);
		// Unlike the series screen, this one attaches the adapter up front, so the handler only
		// has to refresh it.
		typeListView.setAdapter(detailAdapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into list_car, which relies on it matching the
				// row's position.
				String cx_id = list_car.get((int) id).get("id").toString();
				String cxname = list_car.get((int) id).get("model").toString();
				intent = new Intent(ComparisonCarTypeActivity.this,
						ComparisonActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, screens above an existing ComparisonActivity in
				// the task are cleared; under the standard launch mode that instance is recreated,
				// so its onCreate runs with these extras and stores the model.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("chexing_name", cxname);
				intent.putExtra("chexing_id", cx_id);
				intent.putExtra("chexi_name", series_name);
				startActivity(intent);
				// Finishing here takes this screen off the back stack once the choice has been
				// handed over.
				finish();
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void getTypeList(String cx_id) {
		String path = "http://www.carportal.example/?m=app&c=app_car_data&"
				+ "a=app_series_model_list&sid=" + cx_id;
		HttpUtils http = new HttpUtils();
		// Allows up to two retries with a 1000 ms timeout before onFailure reports the error.
		http.configRequestRetryCount(2);
		http.configTimeout(1000);
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout
						.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
							@Override
							public void onReload() {
								mLoadingFramelayout.startLoading();
								getTypeList(series_id);
							}
						});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingFramelayout.completeLoading();
				try {
					String content = responseInfo.result;
					if (content == null)
						return;
					JSONObject json = new JSONObject(content);
					JSONArray jsonArray = json.getJSONArray("data");
					// The guard only skips an empty loop; the message below is still sent, so an
					// empty response shows the notice.
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = jsonArray.getJSONObject(i);
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("id", o.getString("id"));
							hashMap.put("model", o.getString("model"));
							hashMap.put("b_id", o.getString("b_id"));
							hashMap.put("seriesid", o.getString("seriesid"));
							hashMap.put("zhidaojia", o.getString("zhidaojia"));
							list_car.add(hashMap);
						}
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
