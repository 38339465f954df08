/*
 * Shows the configuration table of one car model, with an optional spinner for switching between
 * sibling models. When the starting intent carries a model-list JSON, it is parsed into the
 * spinner and a name-to-id map, and choosing an entry requests that id's config. Otherwise the
 * config for the intent's model id is requested at once. Each request clears groupName and records
 * its id in config_mid, the matching reply fills groupName, and handler message 3 flattens the
 * groups into Configure rows for the list, while message 2 fills the spinner.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.ConfigAdapter;
import com.melnetia.entity.Configure;
import com.melnetia.views.LoadingFramelayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureActivity extends Activity {
	
	private LoadingFramelayout mLoadingFramelayout;
	/**
	 * Model id from the intent. It is requested directly when no model-list JSON arrives, and
	 * again on reload in that case.
	 */
	private String chexing_id;
	// The model whose config was asked for last; replies for any other model are dropped
	private String config_mid;
	private Spinner spin_config_model;
	/**
	 * Model-list JSON from the intent. When it is non-empty it chooses the spinner path, both in
	 * onCreate and on reload.
	 */
	private String chexi_json = null;
	private ArrayAdapter<String> model_adapter;
	private List<String> list_spin_model;
	private Intent intent;
	private TextView txt_title_left;
	private ListView list_config;
	private List<Configure> listConfig;
	private ConfigAdapter configAdapter;
	// 用来存放车型名称和对应车型id
	HashMap<String, String> model_map = new HashMap<String, String>();
	/**
	 * Config groups of the current reply, in key order. Each group key maps to a list of
	 * single-pair maps holding config_key and config_value. The map is cleared as each request
	 * starts and filled only by the reply whose id still matches config_mid.
	 */
	LinkedHashMap<String,List<LinkedHashMap<String,String>>> groupName = new LinkedHashMap<String,List<LinkedHashMap<String,String>>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_configure);
		setContentView(mLoadingFramelayout);
		
		spin_config_model = (Spinner)findViewById(R.id.spin_config_model);
		list_spin_model = new ArrayList<String>();
		list_config = (ListView)findViewById(R.id.list_config);
		listConfig = new ArrayList<Configure>();
		intent = getIntent();
		chexing_id = intent.getStringExtra("chexing_id");
		chexi_json = intent.getStringExtra("jsonCarModel");
		// Both null and empty JSON fall to the direct request. The spinner then keeps whatever
		// visibility the layout gives it, since only setModelSpin makes it visible.
		if(chexi_json != null && !"".equals(chexi_json)) {
			setModelSpin();
		}
		else {
			getNewCarConfig(chexing_id);
		}
		txt_title_left = (TextView)findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// This listener is registered after setModelSpin sends message 2. The message is handled
		// only after onCreate returns, because the Handler posts to the main thread's queue, so
		// the listener is in place when the adapter and selection are set.
		spin_config_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// model_map keeps one id per name, the last one put. Two models sharing a name
				// therefore both request the later id.
				String key = spin_config_model.getSelectedItem().toString();
				String carID = model_map.get(key);
				getNewCarConfig(carID);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		
	}
	//将车型信息在spinner控件显示出来
	private void setModelSpin() {
		spin_config_model.setVisibility(View.VISIBLE);
		// Only the name list is cleared; model_map entries are overwritten by name on a reparse. A
		// JSONException ends the loop and skips message 2, so the spinner gets no new adapter.
		list_spin_model.clear();
		try {
			JSONObject jsonModel = new JSONObject(chexi_json);
			JSONArray array = jsonModel.getJSONArray("data");
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String id = obj.getString("id");
				String model = obj.getString("model");
				list_spin_model.add(model);
				model_map.put(model, id);
			}
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//通过车型id获取车型配置基本信息
	private void getNewCarConfig(final String mid) {
		// groupName is emptied as soon as a new request starts, so the previous model's groups
		// cannot mix into the next reply.
		groupName.clear();
		config_mid = mid;
		String url = "http://www.autodata.example/?m=app&c=app_car_data&a=app_model_info&mid=" + mid;
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!TextUtils.equals(mid, config_mid)) {
					return;
				}
				mLoadingFramelayout.loadingFailed();
				// The spinner stays locked until a later reply reaches message 2 or 3, both of
				// which make it clickable again.
				spin_config_model.setClickable(false);
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						// On the spinner path, reload reparses the JSON and selects entry 0 again,
						// rather than retrying the id that failed.
						if (chexi_json != null && !"".equals(chexi_json)) {
							setModelSpin();
						} else {
							getNewCarConfig(chexing_id);
						}
					}
				});
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A late reply for a model no longer selected would refill the map with its rows
				if (!TextUtils.equals(mid, config_mid)) {
					return;
				}
				// The loading view closes before parsing. A non-200 code then leaves a toast over
				// the previous rows, and a parse error leaves the previous rows, rather than the
				// reload view.
				mLoadingFramelayout.completeLoading();
				try {
					String str = responseInfo.result;	
					if(str != null) {
						JSONObject obj = new JSONObject(str);
						String code = obj.getString("code");
						if(!"200".equals(code)) {
							Toast.makeText(ConfigureActivity.this, "获取数据失败！请重试……", Toast.LENGTH_SHORT).show();
							return;
						}
						else {
							JSONObject dataObj = obj.getJSONObject("data");
							Iterator<String> iterator = dataObj.keys();
							while(iterator.hasNext()) {
								String key = iterator.next();//groupName
								String value = dataObj.getString(key);
								List<LinkedHashMap<String , String>> items = new ArrayList<LinkedHashMap<String , String>>();  

								// Each group value is read as text and reparsed as an array, and
								// each object in it yields one item per key. For a group holding
								// [{"length":"4800","width":"1800"}] this gives two items,
								// length/4800 and width/1800. A value that is not an array throws,
								// ending the parse with message 3 unsent and the groups read so
								// far left in groupName.
								JSONArray jArr = new JSONArray(value);
								for(int i = 0; i < jArr.length(); i++) {
									JSONObject jobj = jArr.getJSONObject(i);
									Iterator<String> it = jobj.keys();
									while(it.hasNext()) {
										LinkedHashMap<String , String> item = new LinkedHashMap<String , String>();     
										String config_key = it.next();
										String config_value = jobj.getString(config_key);
										    
										item.put("config_key", config_key);
										item.put("config_value", config_value);
										items.add(item);
									}
								}
								groupName.put(key, items);
							}
							handler.sendEmptyMessage(3);
						}
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 车型信息
				model_adapter = new ArrayAdapter<String>(ConfigureActivity.this,
						R.layout.spinner_item_text_black, list_spin_model);
				model_adapter.setDropDownViewResource(R.layout.listitem_city);
				spin_config_model.setAdapter(model_adapter);
				spin_config_model.setClickable(true);
				// Entry 0 is selected each time this message is handled, including after a reload.
				spin_config_model.setSelection(0, true);
				break;
			case 3:
				spin_config_model.setClickable(true);
				// The rows are rebuilt from scratch on each handled reply, so the previous model's
				// rows do not remain.
				listConfig.clear();
				
				for(String key : groupName.keySet()) {
					List<LinkedHashMap<String, String>> listItem = groupName.get(key);
					for(int i = 0; i < listItem.size(); i++) {
						String config_key = listItem.get(i).get("config_key");
						String config_value = listItem.get(i).get("config_value");

						// This check runs per item, so every item of that group is skipped. On the
						// first item, key is overwritten with its label; later items compare
						// against the label, which matches no case, so the label stays. Keys with
						// no case pass through unchanged as the group label.
						if(key.equalsIgnoreCase("zonghe")) {
							continue;
						}
						if(key.equalsIgnoreCase("jibenxinxi")) {
							key = "基本信息";
						}
						else if(key.equalsIgnoreCase("cheshen")) {
							key = "车身";
						}
						else if(key.equalsIgnoreCase("fadongji")) {
							key = "发动机";
						}
						else if(key.equalsIgnoreCase("biansuxiang")) {
							key = "变速箱";
						}
						else if(key.equalsIgnoreCase("dipanzhuanxiang")) {
							key = "底盘转向";
						}
						else if(key.equalsIgnoreCase("chelunzhidong")) {
							key = "车轮制动";
						}
						else if(key.equalsIgnoreCase("anquanzhuangbei")) {
							key = "安全装备";
						}
						else if(key.equalsIgnoreCase("caokongpeibi")) {
							key = "操控配置";
						}
						else if(key.equalsIgnoreCase("waibupeizhi")) {
							key = "外部配置";
						}
						else if(key.equalsIgnoreCase("neibupeizhi")) {
							key = "内部配置";
						}
						else if(key.equalsIgnoreCase("zuoyipeizhi")) {
							key = "座椅配置";
						}
						else if(key.equalsIgnoreCase("duomeitipeizhi")) {
							key = "多媒体配置";
						}
						else if(key.equalsIgnoreCase("dengguangpeizhi")) {
							key = "灯光配置";
						}
						else if(key.equalsIgnoreCase("bolihoushijing")) {
							key = "玻璃/后视镜";
						}
						else if(key.equalsIgnoreCase("kongtiaobingxiang")) {
							key = "空调/冰箱";
						}
						else if(key.equalsIgnoreCase("gaokejipeizhi")) {
							key = "高科技配置";
						}

						Configure c = new Configure(key,config_key,config_value);
						listConfig.add(c);
					}
					
				}
				// When no row remains, for example for a reply holding only the skipped group, no
				// new adapter is set.
				if (list_config != null && !listConfig.isEmpty()) {
					configAdapter = new ConfigAdapter(listConfig, ConfigureActivity.this);
					list_config.setAdapter(configAdapter);
				}
				break;
			default:
				break;
			}
		};
	};
}
