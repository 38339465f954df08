/*
 * Shows paged car-series results for a filter query and opens a series detail screen on tap. The
 * query string from the intent is appended to the search endpoint, with a page number added from
 * page 2 on. Each reply's data array is appended to list_filter, which the adapter shares.
 * Pull-to-refresh and reload reset pageNum to 1 and clear the list, load-more increments it, and
 * the handler stops both XListView indicators: message 1 follows rows, message 2 a non-200 code.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.FilterResultAdapter;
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

public class FilterResultActivity extends Activity {

	private LoadingFramelayout mLoadingFramelayout;
	/**
	 * Holds the page last requested, starting at 1. It is advanced before the request, so a failed
	 * load-more leaves it one ahead until a refresh or reload resets it.
	 */
	private int pageNum = 1;
	private XListView listView;
	private Intent intent;
	private FilterResultAdapter resultAdapter;
	private List<HashMap<String, Object>> list_filter;
	private TextView  txt_title_left;
	/**
	 * Query suffix appended verbatim to the endpoint, so it must carry its own leading separator.
	 * It is also forwarded to the detail screen as the filter extra.
	 */
	private String param = null;
	private String filter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_filterresult);
		setContentView(mLoadingFramelayout);
		init();
		intent = getIntent();
		filter = intent.getStringExtra("filterJson");
		param = intent.getStringExtra("param");
		pageNum = 1;
		getFilterResult(pageNum);
	}
	
	private void init() {
		txt_title_left = (TextView)findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (XListView)findViewById(R.id.list_filter_result);
		// Pull-up loading stays enabled; the end of the data shows only as the toast for a non-200
		// code.
		listView.setPullLoadEnable(true);
		list_filter = new ArrayList<HashMap<String,Object>>();
		resultAdapter = new FilterResultAdapter(list_filter, FilterResultActivity.this);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				//取出车系Id
				String seriesId = list_filter.get((int)id).get("id").toString();
				//取出品牌Id
				String brandId = list_filter.get((int)id).get("brandid").toString();
				
				// The row id, not the position, indexes list_filter, so this relies on the
				// adapter's item ids equalling list indexes. brand_name carries the resource id
				// R.string.brand as an int, not its text.
				intent = new Intent(FilterResultActivity.this, ModelDetailActivity.class);
				intent.putExtra("chexi_id", seriesId);
				intent.putExtra("pinpai_id", brandId);
				intent.putExtra("brand_name", R.string.brand);
				intent.putExtra("filter", param);
				startActivity(intent);
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				// Clearing before the request keeps the new page-1 rows from being appended after
				// the old ones.
				list_filter.clear();
				resultAdapter.notifyDataSetChanged();
				getFilterResult(pageNum);
			}
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, and the reply's rows are appended after
				// the rows already shown.
				pageNum++;
				getFilterResult(pageNum);
			}
		});
	}
	
	private void getFilterResult(int currentPage) {
		String filterChexingResut = "";
		// Page 1 omits the page parameter. For example, page 1 sends the bare query, while page 3
		// sends the query plus &page=3.
		if(currentPage > 1) {
			filterChexingResut = "http://www.autodata.example/?m=app&c=app_car_data&a=app_screening2" + param + "&page=" + currentPage;
		}else {
			filterChexingResut = "http://www.autodata.example/?m=app&c=app_car_data&a=app_screening2" + param;
		}
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.GET, filterChexingResut, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						// Reload always restarts at page 1, with the rows loaded so far cleared.
						pageNum = 1;
						list_filter.clear();
						resultAdapter.notifyDataSetChanged();
						getFilterResult(pageNum);
					}
				});
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingFramelayout.completeLoading();
				try {
					String str = responseInfo.result;
					if(str != null) {
						JSONObject allObj = new JSONObject(str);
						// A non-200 code is read as the end of the data at any page, including the
						// first. A 200 reply with an empty array still sends message 1, which then
						// only stops the indicators.
						if(allObj.getString("code").equals("200")) {
							JSONArray dataArray = allObj.getJSONArray("data");
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject obj = dataArray.getJSONObject(i);
								HashMap<String, Object> resultData = new HashMap<String, Object>();
								resultData.put("id", obj.getString("id"));
								resultData.put("thumb", obj.getString("thumb"));
								resultData.put("price1", obj.getString("price1"));
								resultData.put("price2", obj.getString("price2"));
								resultData.put("series", obj.getString("series"));
								resultData.put("brandid", obj.getString("brandid"));
								resultData.put("zhidaojia", obj.getString("zhidaojia"));
								list_filter.add(resultData);
							}
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					// A parse error sends neither message, so the refresh and load-more indicators
					// are not stopped.
					e.printStackTrace();
				}
				
			}
		});
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Disabling transcript mode keeps the list from scrolling to the bottom when the
				// appended rows arrive.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				resultAdapter.notifyDataSetChanged();
				// Both indicators are stopped, since either a refresh or a load-more may have
				// started the request.
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			case 2:
				listView.stopRefresh();
				listView.stopLoadMore();
				Toast.makeText(FilterResultActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
