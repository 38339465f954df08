/*
 * Shows one page of car models for a series and year, fetched from the server and listed with a
 * ModelDetailAdapter. onCreateView registers the page's view with the CustomPager under its "num"
 * argument and reads the query values from the arguments; initView then starts getListData. The
 * GET reply fills list, and message 1 to handler builds the adapter, hands the raw reply to the
 * onListener and wires row clicks to CarDetailsActivity. setPager must be called before the view
 * is created, or the pager registration fails.
 */
package com.melnetia.fragment.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.CarDetailsActivity;
import com.melnetia.activity.ModelDetailActivity;
import com.melnetia.adapter.ModelDetailAdapter;
import com.melnetia.views.CustomPager;
import com.melnetia.views.NoScrollListView;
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
 * 找车频道==>车系选型Fragment
 * 
 */
public class Fragment_findcar_carlist extends Fragment {

	/**
	 * Filled from the fragment arguments in onCreateView; year and filter go into the request URL,
	 * and the others are passed on when a row is clicked.
	 */
	private String year = "";
	private String filter = "";
	private String chexi_id = "";
	private String txt_modelName = "";
	private String factory_id = "";
	private String jiangjiaCount = "";
	/**
	 * Holds the last reply whose "data" array had entries. It stays "" for an empty reply or a
	 * failed request, and that "" is what the listener receives.
	 */
	private String jsonCar = "";
	private ModelDetailAdapter adapter;
	private Intent intent;
	private NoScrollListView listView;
	private List<HashMap<String, Object>> list;
	private CustomPager vp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Must be called before onCreateView, which calls vp.setObjectForPosition.
	 */
	public void setPager(CustomPager vp) {
		this.vp = vp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_findcar_carlist, null); // 获得fragmen的布局
		// Registers this page's view with the pager under its "num" argument. Only 0 to 4 are
		// registered; vp must be set through setPager before this runs, and arguments
		// must be present.
		if (getArguments().getInt("num") == 0) {
			vp.setObjectForPosition(view, 0);
		}
		if (getArguments().getInt("num") == 1) {
			vp.setObjectForPosition(view, 1);
		}
		if (getArguments().getInt("num") == 2) {
			vp.setObjectForPosition(view, 2);
		}
		if (getArguments().getInt("num") == 3) {
			vp.setObjectForPosition(view, 3);
		}
		if (getArguments().getInt("num") == 4) {
			vp.setObjectForPosition(view, 4);
		}

		year = getArguments().getString("year");
		filter = getArguments().getString("filter");
		chexi_id = getArguments().getString("chexi_id");
		txt_modelName = getArguments().getString("txt_modelName");
		factory_id = getArguments().getString("factory_id");
		jiangjiaCount = getArguments().getString("jiangjiaCount");
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (NoScrollListView) view.findViewById(R.id.list_model);
		list = new ArrayList<HashMap<String, Object>>();
		getListData();
	}

	private void getListData() {
		String url="";
		if(filter!=null && !"".equals(filter)){
			// filter is appended right after the sid value, so it must carry its own "&key=value"
			// pairs. For example, chexi_id "12", filter "&price=3" and year "2015" give
			// "...sid=12&price=3&year=2015".
			url = "http://www.carapp.example/?m=app&c=app_car_data&a=app_series_model_list&sid=" + chexi_id+filter+"&year="+year;
		}else{
			url = "http://www.carapp.example/?m=app&c=app_car_data&a=app_series_model_list&sid=" + chexi_id+"&year="+year;
		}
		HttpUtils httpUtils=new HttpUtils();
		// Two retries and a 1000 ms timeout.
		httpUtils.configRequestRetryCount(2);
		httpUtils.configTimeout(1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The page shows its (empty) list and the listener is told, as for an
						// empty reply.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取数据失败请重试", Toast.LENGTH_SHORT).show();
						}
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String json = arg0.result;
							if(json!=null){
								JSONObject object = new JSONObject(json);
								JSONArray array = object.getJSONArray("data");
								// The raw reply is kept only when it has at least one model, while
								// the list is filled row by row.
								if(array.length() > 0){
									jsonCar = json;
									for(int i=0;i<array.length();i++){
										JSONObject obj = array.getJSONObject(i);
										HashMap<String, Object> map = new HashMap<String, Object>();

										// Each row map uses these six keys for the adapter and the
										// click handler; "jibencanshu" is taken from the reply
										// field "jibencanshu_2". A missing field throws, and the
										// catch below then sends no message, so rows already added
										// stay in list but are not shown.
										map.put("id", obj.getString("id"));
										map.put("model", obj.getString("model"));
										map.put("b_id", obj.getString("b_id"));
										map.put("seriesid", obj.getString("seriesid"));
										map.put("zhidaojia", obj.getString("zhidaojia"));
										map.put("jibencanshu", obj.getString("jibencanshu_2"));

										list.add(map);
									}
								}
								// Sent even for an empty "data" array, so the page still shows its
								// empty list and the listener is still called. A null reply sends
								// nothing.
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	/**
	 * Runs on the Looper of the thread that created the fragment. Both the success and failure
	 * callbacks end here with message 1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				if (onListener != null) {
					onListener.doSomeThing(jsonCar);
				}
				
				// A new adapter is made on each message over the same list object, so every row
				// added so far is shown.
				adapter = new ModelDetailAdapter(list, getActivity());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The row id is used as the index into list to read the model and series
						// ids.
						String chexingid = list.get((int) id).get("id").toString();
						String seriesId = list.get((int) id).get("seriesid").toString();
						intent = new Intent(getActivity(),CarDetailsActivity.class);
						intent.putExtra("chexing_id", chexingid);
						intent.putExtra("chexi_id", seriesId);
						intent.putExtra("chexi_name", txt_modelName);
						// City and province are read from ModelDetailActivity's static fields at
						// click time, not when the page loads.
						intent.putExtra("city", ModelDetailActivity.cityLocation);
						intent.putExtra("province", ModelDetailActivity.provinceLocation);
						intent.putExtra("factory_id", factory_id);
						intent.putExtra("jiangjiaCount", jiangjiaCount);
						startActivity(intent);
					}
				});
				listView.setVisibility(View.VISIBLE);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
			}

		};
	};
	// 接口的引用
	private onListener onListener;

	// 留给外部访问的方法
	public void setOnListener(onListener onListener) {
		this.onListener = onListener;
	}

	// 接口回调
	public interface onListener {
		/**
		 * Receives jsonCar: the raw reply text, or "" when no models came back.
		 */
		public void doSomeThing(String jsonCar);
	}

}
