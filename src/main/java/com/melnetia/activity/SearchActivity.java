/*
 * Runs a keyword search in one of two modes, news or car series, picked by the "pageType" intent
 * extra; any other or missing value leaves both suggestion lists hidden and sends no hot-keyword
 * request. At start it fetches hot keywords and turns them into tappable chips; typing filters an
 * autocomplete adapter, and submitting from the button, a suggestion or a chip resets paging and
 * fetches page 1 into a pull-to-refresh list. Network callbacks fill the shared lists and post a
 * message code to the handler, which then changes the views: 1 news page, 2 cars page, 3 hot
 * chips, 4 open one series, 5 no data. Each mode keeps its history as one comma-joined string in
 * its own SharedPreferences file. The static searchText and history flags outlive any one
 * instance; finish() clears searchText.
 */
package com.melnetia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.SearchAutoAdapter;
import com.melnetia.adapter.SearchAutoForCarAdapter;
import com.melnetia.adapter.SearchCarsAdapter;
import com.melnetia.adapter.SearchNewsAdapter;
import com.melnetia.model.SearchAutoData;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.ToastCustom;
import com.melnetia.views.CreateTextView;
import com.melnetia.views.FlowLayout;
import com.melnetia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements OnClickListener{
	/**
	 * Keyword of the search in progress; refresh and load-more reuse it instead of rereading the
	 * edit box, so paging stays on the submitted keyword even if the user edits the text.
	 */
	public static String searchText;
	private ImageView img_title_left,img_delete,img_deletehistory;
	private EditText edit_search;
	private LinearLayout llayout_hot,llayout_history;
	private Intent intent;
	private TextView txt_btn;
	private ListView mAutoListView,mAutoForCarListView;
	private SearchAutoAdapter mSearchAutoAdapter;
	private SearchAutoForCarAdapter mSearchForCarAutoAdapter;
	
	private XListView listViewNews,listViewCars;
	
	/**
	 * Static, so they survive from one instance to the next; the save methods set them true and
	 * the delete methods set them false. When true, init shows the history panel without reading
	 * preferences.
	 */
	public static boolean hasNewsHistory;
	public static boolean hasCarsHistory;
	
	/**
	 * pageType has to be read before init(), because init() branches on it to choose the history
	 * file and the listeners' targets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		intent =getIntent();
		pageType= intent.getStringExtra("pageType");
		// Allocated before the hot-keyword request so its callback can append to it.
		hotList = new ArrayList<HashMap<String,Object>>();
		init();
		if(pageType!=null && "news".equals(pageType)){
			mAutoForCarListView.setVisibility(View.GONE);
			mAutoListView.setVisibility(View.VISIBLE);
			getHotText();
		}else if(pageType!=null && "cars".equals(pageType)){
			mAutoListView.setVisibility(View.GONE);
			mAutoForCarListView.setVisibility(View.VISIBLE);
			getHotTextForCar();
		}
	}
	private FlowLayout layout_hot;
	private SearchNewsAdapter newsAdapter;
	private SearchCarsAdapter carsAdapter;
	private List<HashMap<String,Object>> listCars;
	private List<HashMap<String,Object>> listNews;
	/**
	 * One page counter serves both modes, starting at 1; a new search resets it, load-more
	 * increments it and a failed page above 1 rolls it back.
	 */
	private int pageNum =1;
	private String pageType;
	/**
	 * Finds the views, builds the adapters and lists, and attaches every listener; the listeners
	 * act on pageType, pageNum and the two result lists.
	 */
	private void  init(){
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		edit_search = (EditText) findViewById(R.id.edit_search);
		txt_btn = (TextView) findViewById(R.id.txt_search_enter);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		llayout_hot = (LinearLayout) findViewById(R.id.llayout_hot);
		
		layout_hot =  (FlowLayout) findViewById(R.id.layout_hot);
		llayout_history = (LinearLayout)findViewById(R.id.llayout_history);
		
		//初始化适配器
		mSearchAutoAdapter = new SearchAutoAdapter(this, -1,this);
		mAutoListView = (ListView) findViewById(R.id.auto_listview);
		mAutoListView.setAdapter(mSearchAutoAdapter);
		// Tapping a news suggestion puts it in the edit box and runs a fresh page-1 news search
		// for it.
		mAutoListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				//第一步  设置value值
				SearchAutoData searchData = (SearchAutoData)mSearchAutoAdapter.getItem(position);
				edit_search.setText(searchData.getContent());
				
				//第二步  执行查询
				searchText = edit_search.getText().toString();
				if(TextUtils.isEmpty(searchText)){
					//判断搜索关键字
					ToastCustom.showToast(SearchActivity.this, "关键字不能为空", 2000);
				}else{
					// Paging restarts and the old rows are cleared before the request, so the new
					// keyword's results replace the old ones instead of being appended.
					pageNum=1;
					ProgressBarUtils.create(SearchActivity.this, "加载中……", true);
					listNews.clear();
					newsAdapter.notifyDataSetChanged();
					getNewsResult(searchText,pageNum);
				}
				//第三步  隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the edit box's window token, whichever control
				// started the search.
				imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
			}
		});
		
		// Car-series twin of the news suggestion list; a tap runs a page-1 series search through
		// getCarsList.
		mSearchForCarAutoAdapter = new SearchAutoForCarAdapter(this, -1,this);
		mAutoForCarListView = (ListView) findViewById(R.id.auto_listviewforcar);
		mAutoForCarListView.setAdapter(mSearchForCarAutoAdapter);
		mAutoForCarListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//第一步  设置value值
				SearchAutoData searchData = (SearchAutoData)mSearchForCarAutoAdapter.getItem(position);
				edit_search.setText(searchData.getContent());
				
				//第二步  执行查询
				searchText = edit_search.getText().toString();
				if(TextUtils.isEmpty(searchText)){
					//判断搜索关键字
					ToastCustom.showToast(SearchActivity.this, "关键字不能为空", 2000);
				}else{
					pageNum=1;
					ProgressBarUtils.create(SearchActivity.this, "加载中……", true);
					listCars.clear();
					carsAdapter.notifyDataSetChanged();
					getCarsList(searchText,pageNum);
				}
				//第三步  隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
			}
		});
		
		
		// The history panel shows straight away when the static flag is set; otherwise the stored
		// history is read to decide.
		if(pageType!=null && "news".equals(pageType)){
			if(hasNewsHistory){
				llayout_history.setVisibility(View.VISIBLE);
			}else{
				llayout_history.setVisibility(View.GONE);
				// An empty stored value splits into [""], so the check below treats it as no
				// history. Stored "a,b," splits into ["a","b"], since split drops trailing empty
				// strings.
				String mhostoryString= getSharedPreferences("search_history", MODE_PRIVATE).getString("search_history", "");
				String[] mSearchhostories = mhostoryString.split(",");
			        //数据进行更新
				     if(mSearchhostories.length >=1 && !mSearchhostories[0].equals("")){
				    	// Called here only for its side effects of setting hasNewsHistory and
				    	// showing the panel. The edit box is still empty at this point, so nothing
				    	// is written.
				    	saveSearchHistory();
				        mSearchAutoAdapter.initSearchHistory();
				        mSearchAutoAdapter.notifyDataSetChanged();
				     }
			}
		}else if(pageType!=null && "cars".equals(pageType)){
			if(hasCarsHistory){
				llayout_history.setVisibility(View.VISIBLE);
			}else{
				llayout_history.setVisibility(View.GONE);
				// Same check against the separate car-series history file.
				String mhostoryString= getSharedPreferences("search_historyforcar", MODE_PRIVATE).getString("search_historyforcar", "");
				String[] mSearchhostories = mhostoryString.split(",");
			        //数据进行更新
				     if(mSearchhostories.length >=1 && !mSearchhostories[0].equals("")){
				    	// As in the news branch, this only sets hasCarsHistory and shows the
				    	// panel, because the edit box is still empty and the method returns before
				    	// writing.
				    	saveSearchHistoryForCar();
				        mSearchForCarAutoAdapter.initSearchHistory();
				        mSearchForCarAutoAdapter.notifyDataSetChanged();
				     }
			}
		}
		
		//清除历史记录
		img_deletehistory = (ImageView)findViewById(R.id.img_deletehistory);
		// Clearing wipes the current mode's preferences file and then reloads the adapter so the
		// suggestions lose their history entries.
		img_deletehistory.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(pageType!=null && "news".equals(pageType)){
					deleteSearchHistory();
					mSearchAutoAdapter.initSearchHistory();
					mSearchAutoAdapter.notifyDataSetChanged();
				}else if(pageType!=null && "cars".equals(pageType)){
					deleteSearchHistoryForCar();
					mSearchForCarAutoAdapter.initSearchHistory();
					mSearchForCarAutoAdapter.notifyDataSetChanged();
				}
			}
			
		});
		//初始化列表 和添加适配器
		listViewNews = (XListView) findViewById(R.id.list_search_news);
		// Turns on the load-more footer; pulling it calls onLoadMore in the listeners set below.
		listViewNews.setPullLoadEnable(true);
		
		listViewCars = (XListView) findViewById(R.id.list_search_cars);
		listViewCars.setPullLoadEnable(true);
		
		txt_btn.setText("搜索");
		// The listeners above already refer to these lists, which works because they only run on
		// later user actions. Adapters share these list objects, so the code changes them and then
		// calls notifyDataSetChanged.
		listNews = new ArrayList<HashMap<String,Object>>();
		newsAdapter = new SearchNewsAdapter(listNews, this);
		listViewNews.setAdapter(newsAdapter);
		
		listCars = new ArrayList<HashMap<String,Object>>();
		carsAdapter = new SearchCarsAdapter(listCars, this);
		listViewCars.setAdapter(carsAdapter);
		
		//事件
		img_title_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			
			// Every change filters the car-series adapter when pageType is "cars" and the news
			// adapter in any other case, including a missing pageType.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				("cars".equals(pageType) ? mSearchForCarAutoAdapter : mSearchAutoAdapter).performFiltering(s);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				String txt = s.toString().trim();
				// The text is trimmed, so text made only of spaces counts as empty: the clear icon
				// hides, the results are dropped and the hot panel returns.
				if(txt!=null && !"".equals(txt) && txt.length()>=1){
					img_delete.setVisibility(View.VISIBLE);
				}else{
					img_delete.setVisibility(View.GONE);
					if(pageType!=null && "news".equals(pageType)){
						listNews.clear();
						listViewNews.setVisibility(View.GONE);
						llayout_hot.setVisibility(View.VISIBLE);
					}else if(pageType!=null && "cars".equals(pageType)){
						listCars.clear();
						listViewCars.setVisibility(View.GONE);
						llayout_hot.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Setting null text also fires the text watcher, which runs the same empty-text branch.
		img_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit_search.setText(null);
				if(pageType!=null && "news".equals(pageType)){
					listNews.clear();
					listViewNews.setVisibility(View.GONE);
					llayout_hot.setVisibility(View.VISIBLE);
				}else if(pageType!=null && "cars".equals(pageType)){
					listCars.clear();
					listViewCars.setVisibility(View.GONE);
					llayout_hot.setVisibility(View.VISIBLE);
				}
			}
		});
		txt_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    searchText = edit_search.getText().toString();
				// The check uses untrimmed text, so a keyword of only spaces passes and is
				// searched, but the save methods trim it and store nothing.
				if(TextUtils.isEmpty(searchText)){
					ToastCustom.showToast(SearchActivity.this, "关键字不能为空", 2000);
				}else if(pageType!=null && "news".equals(pageType)){
					pageNum=1;
					ProgressBarUtils.create(SearchActivity.this, "加载中……", true);
					listNews.clear();
					newsAdapter.notifyDataSetChanged();
					// The history save runs after the request is sent and reads the edit box,
					// which still holds the keyword; initSearchHistory then reloads the
					// suggestions from preferences.
					getNewsResult(searchText,pageNum);
					saveSearchHistory();
					mSearchAutoAdapter.initSearchHistory();
				}else if(pageType!=null && "cars".equals(pageType)){
					pageNum=1;
					ProgressBarUtils.create(SearchActivity.this, "加载中……", true);
					listCars.clear();
					carsAdapter.notifyDataSetChanged();
					getCarsList(searchText,pageNum);
					saveSearchHistoryForCar();
					mSearchForCarAutoAdapter.initSearchHistory();
				}
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
			}
		});
		// Refresh starts again from page 1 with the saved keyword. Load-more increments first, so
		// with pageNum 2 it asks for page 3; if that fails, onFailure sets pageNum back to 2 and
		// the next load-more asks for 3 again.
		listViewNews.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageNum=1;
				listNews.clear();
				newsAdapter.notifyDataSetChanged();
				getNewsResult(searchText,pageNum);
			}
			
			@Override
			public void onLoadMore() {
				pageNum++;
				getNewsResult(searchText,pageNum);
			}
		});
		
		listViewCars.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageNum=1;
				listCars.clear();
				carsAdapter.notifyDataSetChanged();
				getCarsList(searchText,pageNum);
			}
			
			@Override
			public void onLoadMore() {
				pageNum++;
				getCarsList(searchText,pageNum);
			}
		});
		
		//添加item事件
		listViewNews.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into listNews, which must stay in step with the
				// adapter.
				int i = (int) id;
				String url = listNews.get(i).get("link").toString();
				// The thumbnail path from the response is relative, so a fixed site origin is put
				// in front to make the image URL passed on.
				String imgurl = "http://www.carportal.example"+listNews.get(i).get("thumb").toString();
				String mId = listNews.get(i).get("id").toString();
				intent = new Intent(SearchActivity.this,WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("img_url", imgurl);
				intent.putExtra("id", mId);
				startActivity(intent);
			}
	    });
		listViewCars.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int i = (int) id;
				// The detail screen receives the series id as "chexi_id", with its factory id and
				// brand name.
				String mId = listCars.get(i).get("id").toString();
				String factoryid = listCars.get(i).get("factoryid").toString();
				String brand_name = listCars.get(i).get("brand").toString();
				intent = new Intent(SearchActivity.this,ModelDetailActivity.class);
				intent.putExtra("chexi_id", mId);
				intent.putExtra("factoryid", factoryid);
				intent.putExtra("brand_name", brand_name);
				startActivity(intent);
			}
	    });
		
	}
	/**
	 * Holds the hot keywords from whichever hot request ran; every entry uses the key "brand",
	 * even series names, so handler case 3 reads a single key.
	 */
	private List<HashMap<String,Object>> hotList ;
	/**
	 * GETs the news hot list and copies each "data" element's "brand" into hotList before posting
	 * 3. A failed request or a parse error posts nothing, so no chips appear.
	 */
	private void getHotText(){
		HttpUtils http = new HttpUtils();
		String url = "http://www.carportal.example/?m=app&c=app_news_data&a=app_news_push";
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				try {
					String content = resp.result;
					if(content!=null){
						//解析JSON
						JSONObject jsonObject = new JSONObject(content);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							//解析本地项目
							HashMap<String,Object> map =  new HashMap<String, Object>();
							map.put("brand",jsonArray.getJSONObject(i).getString("brand"));
							hotList.add(map);
						}handler.sendEmptyMessage(3);
				   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	private void getHotTextForCar(){
		HttpUtils http = new HttpUtils();
		// Car mode asks a different endpoint for popular series.
		String url = "http://www.carportal.example/?m=app&c=app_car_data&a=app_series_push";
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				try {
					String content = resp.result;
					if(content!=null){
						//解析JSON
						JSONObject jsonObject = new JSONObject(content);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							//解析本地项目
							HashMap<String,Object> map =  new HashMap<String, Object>();
							// The series name is stored under "brand" to match the key that case 3
							// reads.
							map.put("brand",jsonArray.getJSONObject(i).getString("series"));
							hotList.add(map);
						}handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	/**
	 * Sends a GET for one page of news results. Code "400" posts 5; otherwise each row's fields
	 * are appended to listNews and 1 is posted. A missing field throws, is caught and printed, and
	 * no message follows, so rows parsed before it stay in the list.
	 */
	private void getNewsResult(String text,int page){
		HttpUtils http = new HttpUtils();
		String url;
		// Page 1 is requested without a page parameter. Page 2 adds "&page=2" after the keyword,
		// which is percent-encoded so that spaces, "&" or "#" in it stay part of it.
		if(page>1){
			url = "http://www.carportal.example/?m=app&c=app_news_data&a=app_news_search&k="+Uri.encode(text)+"&page="+page;
		}else{
			url = "http://www.carportal.example/?m=app&c=app_news_data&a=app_news_search&k="+Uri.encode(text);
		}
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				try {
					String content = resp.result;
					if(content!=null){
						//解析JSON
						JSONObject jsonObject = new JSONObject(content);
						// "400" means no rows for this request; case 5 decides whether that is the
						// end of paging or an empty search.
						String code = jsonObject.getString("code");
						if("400".equals(code)){
							handler.sendEmptyMessage(5);
						}else{
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								//解析本地项目
								JSONObject json = jsonArray.getJSONObject(i);
								HashMap<String,Object> map =  new HashMap<String, Object>();
								map.put("id",json.getString("id"));
								map.put("catid",json.getString("catid"));
								map.put("title",json.getString("title"));
								map.put("thumb",json.getString("thumb"));
								map.put("link",json.getString("link"));
								map.put("hits",json.getString("hits"));
								map.put("date",json.getString("date"));
								listNews.add(map);
							}handler.sendEmptyMessage(1);
					   }
				   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The page that failed is not counted, so the next load-more asks for it again.
				if(page>1){
					pageNum=page-1;
				}
				// A failure on a first load and a failure on load-more look alike here, so the
				// spinner and both list indicators are stopped in every case.
				ProgressBarUtils.cancel();
				listViewNews.stopRefresh();
				listViewNews.stopLoadMore();
				Toast.makeText(SearchActivity.this, "获取数据失败请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Car-series twin of getNewsResult: the same page URL scheme, code "400" handling and rollback
	 * on failure, but it fills listCars with series fields and posts 2.
	 */
	private void getCarsList(String text,int page){
		HttpUtils http = new HttpUtils();
		String url;
		if(page>1){
			url = "http://www.carportal.example/?m=app&c=app_car_data&a=app_series_search&k="+Uri.encode(text)+"&page="+page;
		}else{
			url = "http://www.carportal.example/?m=app&c=app_car_data&a=app_series_search&k="+Uri.encode(text);
		}
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				try {
					String content = resp.result;
					if(content!=null){
						//解析JSON
						JSONObject jsonObject = new JSONObject(content);
						String code = jsonObject.getString("code").toString();
						if("400".equals(code)){
							handler.sendEmptyMessage(5);
						}else{
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								//解析本地项目
								JSONObject json = jsonArray.getJSONObject(i);
								HashMap<String,Object> map =  new HashMap<String, Object>();
								map.put("id",json.getString("id"));
								map.put("thumb",json.getString("thumb"));
								map.put("series",json.getString("series"));
								map.put("brandid",json.getString("brandid"));
								map.put("factoryid",json.getString("factoryid"));
								map.put("cankaojia",json.getString("cankaojia"));
								map.put("sales",json.getString("sales"));
								map.put("brand",json.getString("brand"));
								listCars.add(map);
							}handler.sendEmptyMessage(2);
					   }
				   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(page>1){
					pageNum=page-1;
				}
				ProgressBarUtils.cancel();
				listViewCars.stopRefresh();
				listViewCars.stopLoadMore();
				Toast.makeText(SearchActivity.this, "获取数据失败请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Used by the hot chips in car mode; it fetches a single series detail object instead of a
	 * result page and posts 4 to open its detail screen.
	 */
	private void getSeriesInfo(String text){
		HttpUtils http = new HttpUtils();
		String url = "http://www.carportal.example/?m=app&c=app_car_data&a=app_series_pushdetail&series="+text;
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				try {
					String content = resp.result;
					if(content!=null){
						//解析JSON
						JSONObject jsonObject = new JSONObject(content);
						String code = jsonObject.getString("code").toString();
						if("400".equals(code)){
							handler.sendEmptyMessage(5);
						}else{
							// The list is cleared so it holds only this series, which case 4 reads
							// at index 0.
							listCars.clear();
							
							JSONObject json = jsonObject.getJSONObject("data");
							HashMap<String,Object> map =  new HashMap<String, Object>();
							map.put("id",json.getString("id"));
							map.put("thumb",json.getString("thumb"));
							map.put("series",json.getString("series"));
							map.put("brandid",json.getString("brandid"));
							map.put("factoryid",json.getString("factoryid"));
							map.put("cankaojia",json.getString("cankaojia"));
							map.put("brand",json.getString("brand"));
							listCars.add(map);
							handler.sendEmptyMessage(4);
					  }
				   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
	/**
	 * Shown by case 5 when a search finds nothing and neither result list has rows.
	 */
	private void showDialog(){
    	LinearLayout mlayout =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.isquit, null);
    	final Dialog mdialog = new AlertDialog.Builder(this).create();
    	mdialog.show();
    	// setContentView comes after show() because an AlertDialog installs its own layout when
    	// first shown, which would replace a view set earlier.
    	mdialog.setContentView(mlayout);
    	TextView txt_title = (TextView)mlayout.findViewById(R.id.txt_title);
    	txt_title.setText("未查询到相关信息,请重试");
    	Button btn_confirm = (Button) mlayout.findViewById(R.id.btn_confirm);;
    	Button btn_cancel= (Button) mlayout.findViewById(R.id.btn_cancel);
    	// The cancel button is hidden, so only confirm is visible; both dismiss the dialog.
    	btn_cancel.setVisibility(View.GONE);
    	btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
    	btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
    }
	 /**
	  * Built with the no-argument Handler constructor on the main thread during construction, so
	  * handleMessage runs there and may touch views.
	  */
	 Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// News page ready: hide the spinner and hot panel, show the list, refresh it and
				// end any refresh or load-more animation.
				case 1:
					ProgressBarUtils.cancel();
					llayout_hot.setVisibility(View.GONE);
					listViewNews.setVisibility(View.VISIBLE);
					// Transcript mode is disabled, so appending a page does not scroll
					// the list to the bottom.
					listViewNews.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					newsAdapter.notifyDataSetChanged();
					//停止刷新
					listViewNews.stopRefresh();
					listViewNews.stopLoadMore();
					break;
				case 2:
					ProgressBarUtils.cancel();
					llayout_hot.setVisibility(View.GONE);
					listViewCars.setVisibility(View.VISIBLE);
					listViewCars.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					carsAdapter.notifyDataSetChanged();
					//停止刷新
					listViewCars.stopRefresh();
					listViewCars.stopLoadMore();
					break;
				// Each hot keyword becomes a rounded chip tagged with its index. layout_hot is
				// appended to and not cleared first, so each hot response adds its chips once.
				case 3:
					for (int k = 0; k < hotList.size(); k++) {
						final TextView tv = CreateTextView.createTextView(SearchActivity.this, hotList.get(k).get("brand").toString());
						tv.setTextColor(getResources().getColorStateList(R.color.black));
						tv.setBackgroundResource(R.drawable.rounded_edittext);
						tv.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View view) {
								//搜索点击的关键字跳转已搜索界面
								if(pageType!=null && "news".equals(pageType)){
									pageNum=1;
									edit_search.setText(tv.getText().toString());
									edit_search.setSelection(tv.getText().toString().length());
									searchText = edit_search.getText().toString();
									ProgressBarUtils.create(SearchActivity.this, "加载中……", true);
									listNews.clear();
									newsAdapter.notifyDataSetChanged();
									getNewsResult(searchText,pageNum);
								}else if(pageType!=null && "cars".equals(pageType)){
									searchText = tv.getText().toString();
									getSeriesInfo(searchText);
								}
							}
						});
						tv.setTag(k);
						tv.setClickable(true);
						layout_hot.addView(tv);
					}
					break;
				// Reads the single entry getSeriesInfo placed in listCars and opens its detail
				// screen.
				case 4:
					String mId = listCars.get(0).get("id").toString();
					String factoryid  = listCars.get(0).get("factoryid").toString();
					String brand_name = listCars.get(0).get("brand").toString();
					intent = new Intent(SearchActivity.this,ModelDetailActivity.class);
					intent.putExtra("chexi_id", mId);
					intent.putExtra("factoryid", factoryid);
					intent.putExtra("brand_name", brand_name);
					startActivity(intent);
					break;
				// No rows came back. If news rows exist, this is the end of news paging; else if
				// car rows exist, the end of car paging; else the search found nothing. Example:
				// load-more for page 4 returns "400" with 30 news rows shown, so only the no-more
				// toast appears.
				case 5:
					ProgressBarUtils.cancel();
					if(listNews.size()!=0){
						listViewNews.stopRefresh();
						listViewNews.stopLoadMore();
						Toast.makeText(SearchActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
					}else if(listCars.size()!=0){
						listViewCars.stopRefresh();
						listViewCars.stopLoadMore();
						Toast.makeText(SearchActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
					}else{
						listViewNews.setVisibility(View.GONE);
						listViewCars.setVisibility(View.GONE);
						showDialog();
					}
					break;
				default:
					break;
				}
			};
		};
		/**
		 * Back on key-down goes through finish(), so the static searchText is cleared however the
		 * screen is left.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * searchText is static, so clearing it keeps a later instance from starting with this
		 * search's keyword.
		 */
		public void finish() {
			super.finish();
			searchText=null;
		}
		
		public void onClick(View view) {
			view.getId();
		}
		//记录历史
		private void saveSearchHistory(){
			// The flag and panel are set before the empty check, so a call with an empty edit box
			// still marks history as present; init relies on this.
			hasNewsHistory = true;
			llayout_history.setVisibility(View.VISIBLE);
			String text = edit_search.getText().toString().trim();
			if(text.length()<1)
				return;
			SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
			String longhistory = sp.getString("search_history", "");
			// Moves a repeated keyword to the front. Stored "a,b,c," and text "b" give [a,b,c],
			// then [a,c], then [b,a,c], written as "b,a,c,".
			String[] tmpHistory = longhistory.split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			if(history.size()>0){
				int i = 0;
				boolean replace_flag = false;
				for(i = 0;i<history.size();i++){
					if(text.equals(history.get(i))){
						replace_flag = true;
						break;
					}
				}
				if(replace_flag){
					history.remove(i);
					
				}
				// With no stored history the split gives [""], so typing "x" writes "x,,"; the
				// next read splits that back to just ["x"].
				history.add(0, text);
			}
			if(history.size()>0){
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<history.size();i++){
					sb.append(history.get(i)+",");
				}
				// commit() writes synchronously, so the adapter's initSearchHistory called just
				// after sees the new value.
				sp.edit().putString("search_history", sb.toString()).commit();
			}
		}
		private void saveSearchHistoryForCar(){
			// Car-series twin of saveSearchHistory, using its own flag and its own preferences
			// file and key.
			hasCarsHistory = true;
			llayout_history.setVisibility(View.VISIBLE);
			String text = edit_search.getText().toString().trim();
			if(text.length()<1)
				return;
			SharedPreferences sp = getSharedPreferences("search_historyforcar", MODE_PRIVATE);
			String longhistory = sp.getString("search_historyforcar", "");
			String[] tmpHistory = longhistory.split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			if(history.size()>0){
				int i = 0;
				boolean replace_flag = false;
				for(i = 0;i<history.size();i++){
					if(text.equals(history.get(i))){
						replace_flag = true;
						break;
					}
				}
				if(replace_flag){
					history.remove(i);
					
				}
				history.add(0, text);
			}
			if(history.size()>0){
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<history.size();i++){
					sb.append(history.get(i)+",");
				}
				sp.edit().putString("search_historyforcar", sb.toString()).commit();
			}
		}
		//清空历史记录
		@SuppressLint("CommitPrefEdits")
		private void deleteSearchHistory(){
			// The flag goes false so the next init reads the file again instead of showing the
			// panel straight away.
			hasNewsHistory = false;
			llayout_history.setVisibility(View.GONE);
			SharedPreferences tmpSp = getSharedPreferences("search_history", MODE_PRIVATE);
			Editor editor = tmpSp.edit();
			// clear() removes every key in the news history file, not only the history string.
			editor.clear();
			editor.commit();
		}
		@SuppressLint("CommitPrefEdits")
		private void deleteSearchHistoryForCar(){
			// Car-series twin, wiping only the car history file.
			hasCarsHistory = false;
			llayout_history.setVisibility(View.GONE);
			SharedPreferences tmpSp = getSharedPreferences("search_historyforcar", MODE_PRIVATE);
			Editor editor = tmpSp.edit();
			editor.clear();
			editor.commit();
		}
}
