/*
 * Shows discounted cars and narrows them with five cascading filters: city, brand, series, model
 * and dealer. Each filter button opens a popup whose options are fetched by HTTP GET and parsed
 * from the JSON "data" array. Picking an option stores its id, resets the labels of the deeper
 * buttons and fetches the matching cars. Network callbacks only fill lists and post a message code
 * to the handler, which attaches adapters and switches which of three result lists is visible: a
 * paged city list, a paged brand list, and one plain list shared by series, model and dealer
 * results. Ids chosen at one level are sent by the requests of the levels below, and the city
 * button's text is sent as the city parameter by every request except the city list and the city
 * results.
 */
package com.melnetia.fragment.discount;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.tjDetailActivity;
import com.melnetia.adapter.BargainAdapter;
import com.melnetia.adapter.CityAdapter;
import com.melnetia.adapter.DisCountAdapter;
import com.melnetia.entity.City;
import com.melnetia.utils.CharacterParser;
import com.melnetia.utils.PinyinComparatorCity;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.SideBar;
import com.melnetia.views.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特价车类（首页的特价车类别）
 */
public class Fragment_discount_bargain extends Fragment implements View.OnClickListener {
	/**
	 * Filter buttons for city, brand, series, model and dealer. init leaves only the city button
	 * clickable. Each later button becomes clickable when the level before it gets a choice, and
	 * the brand button also when city results arrive.
	 */
	private Button btn_city, btn_brand, btn_series;
	private Button btn_model, btn_dealer;

	/**
	 * Top row of the popup. Clicking it drops the choice at this level; in the city popup it shows
	 * the cached location instead.
	 */
	private TextView txt_all;// pop标题的全内容

	/**
	 * City name the server returned with the last city-results reply, or an empty string when that
	 * reply's code was not "200". The handler's case 5 compares it with the city button text.
	 */
	private String message;

	/**
	 * Name of the city last picked from the popup list; only the city item click writes it.
	 */
	private String city_name = "";
	/**
	 * Value sent as the city parameter by getDiscountByCity. It is set from the cached location in
	 * init, from a picked City's ename, or from the text of the city popup's top row.
	 */
	private String city_ename = "";

	/**
	 * Ids picked in the brand, series, model and dealer popups. They start empty, onClick tests
	 * them before opening the next level's popup, and the requests of the levels below send them
	 * as query parameters.
	 */
	private String brand_id = "";
	private String series_id = "";
	private String model_id = "";
	private String dealer_id = "";
	private TextView pop_view_title;// pop标题

	/**
	 * These popup views are looked up again each time initPopUpWindows inflates a new popup, so
	 * they always refer to the latest one.
	 */
	private ListView list_pop_tejia;// pop中的列表
	/**
	 * Option lists for the popups. Each is cleared in onClick before its popup opens and filled by
	 * its get method. Brand, series, model and dealer rows carry "spin_name" as the label and
	 * "spin_id" as the id that the item click stores.
	 */
	private List<City> pop_list_city;
	private CityAdapter cityAdapter;
	private List<HashMap<String, Object>> pop_list_brand;
	private List<HashMap<String, Object>> pop_list_series;
	private List<HashMap<String, Object>> pop_list_model;
	private List<HashMap<String, Object>> pop_list_dealer;

	/**
	 * Popup adapters. The handler creates a new one each time option data arrives.
	 */
	private BargainAdapter brandBargainAdapter;
	private BargainAdapter seriesBragainAdapter;
	private BargainAdapter modelBragainAdapter;
	private BargainAdapter dealerBragainAdapter;
	/**
	 * Header row that the city popup adds above its options.
	 */
	private View head;  //headview

	/**
	 * Result list for the city level, backed by all_list, with pull-to-refresh and load-more.
	 */
	private XListView listview_bargain;
	private TextView txt_notice;// 通知为空

	/**
	 * Plain, unpaged list for series, model and dealer results. The handler swaps its adapter for
	 * each level.
	 */
	private ListView list_bargain_common;

	/**
	 * Result list for the brand level, backed by brand_list and paged like the city list.
	 */
	private XListView listview_bargain_brand;

	/**
	 * Result rows are maps keyed by the JSON field names, and item clicks read "mid" and "brand"
	 * from them. series_list backs all three adapters of the common list.
	 */
	private List<HashMap<String, Object>> all_list;
	private List<HashMap<String, Object>> brand_list;
	private List<HashMap<String, Object>> series_list;

	/**
	 * seriesAdapter, modelAdapter and dealersAdapter all wrap series_list (see initCommon). They
	 * show the same rows and differ only in which object the handler attaches.
	 */
	private DisCountAdapter allListAdapter;
	private DisCountAdapter brandAdapter;
	private DisCountAdapter seriesAdapter;
	private DisCountAdapter modelAdapter;
	private DisCountAdapter dealersAdapter;

	/**
	 * At most one popup exists at a time. showPopBrand dismisses it if it is showing and otherwise
	 * builds a new one.
	 */
	private PopupWindow pop_tejia;

	/**
	 * Root view returned by onCreateView and kept when the view is recreated. Every non-popup view
	 * lookup goes through it.
	 */
	private LoadingFramelayout mLoadingFramelayout;

	private LinearLayout layout_bargain;

	/**
	 * Letter index and its overlay, both used only by the city popup. The overlay is attached to
	 * the window manager while that popup is open.
	 */
	private SideBar sideBar;
	private TextView dialog;
	private WindowManager mWindowManager;

	/**
	 * Intent to the detail screen, rebuilt on every result-row click.
	 */
	private Intent intent;// 带id传值到详情界面

	/**
	 * Location name read from shared preferences under "location" on each onCreateView; an empty
	 * string means none is cached.
	 */
	private String current_city;

	/**
	 * One page counter shared by the city and brand result lists. Refresh and filter picks reset
	 * it to 1, and load-more raises it. Example: two load-mores on the city list make it 3, and
	 * picking a brand sets it back to 1 before the brand request.
	 */
	private int pageNum = 1;

	/**
	 * Message codes for popup option data. Codes 5 to 9, used as literals below, carry result data
	 * for the city, brand, series, model and dealer levels.
	 */
	private final int SPIN_CITY_LIST_SUCCESS = 0;
	private final int SPIN_BRAND_LIST_SUCCESS = 1;
	private final int SPIN_SERIES_LIST_SUCCESS = 2;
	private final int SPIN_MODEL_LIST_SUCCESS = 3;
	private final int SPIN_DEALER_LIST_SUCCESS = 4;

	/**
	 * Bound to the looper of the thread that creates the fragment. Network callbacks only fill
	 * lists and post a code here, and all adapter and visibility changes happen in this handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SPIN_CITY_LIST_SUCCESS:
				// The city list is sorted with PinyinComparatorCity before a new adapter wraps it.
				// sideBar and dialog are set only by the city popup, which is the only caller of
				// getCity, so both exist when this branch runs.
				Collections.sort(pop_list_city, new PinyinComparatorCity());//按照字母排序
				cityAdapter = new CityAdapter(pop_list_city, getActivity());//city adapter
				list_pop_tejia.setAdapter(cityAdapter);
				cityAdapter.notifyDataSetChanged();
				sideBar.setListViewForCity(list_pop_tejia);//右侧的字母点击list
				sideBar.setTextView(dialog);
				break;
			case SPIN_BRAND_LIST_SUCCESS:
				// Each option message builds a new adapter over the refilled list and replaces the
				// popup list's adapter.
				brandBargainAdapter = new BargainAdapter(getActivity(),pop_list_brand);
				list_pop_tejia.setAdapter(brandBargainAdapter);	//bargain adapter
				brandBargainAdapter.notifyDataSetChanged();
				break;
			case SPIN_SERIES_LIST_SUCCESS:
				seriesBragainAdapter = new BargainAdapter(getActivity(),pop_list_series);
				list_pop_tejia.setAdapter(seriesBragainAdapter);
				seriesBragainAdapter.notifyDataSetChanged();
				break;
			case SPIN_MODEL_LIST_SUCCESS:
				modelBragainAdapter = new BargainAdapter(getActivity(),pop_list_model);
				list_pop_tejia.setAdapter(modelBragainAdapter);
				modelBragainAdapter.notifyDataSetChanged();
				break;
			case SPIN_DEALER_LIST_SUCCESS:
				dealerBragainAdapter = new BargainAdapter(getActivity(),pop_list_dealer);
				list_pop_tejia.setAdapter(dealerBragainAdapter);
				dealerBragainAdapter.notifyDataSetChanged();
				break;
			case 5:
				// City results: the brand and common lists are hidden, so only this level's list
				// or its notice shows.
				listview_bargain_brand.setVisibility(View.GONE);
				list_bargain_common.setVisibility(View.GONE);
				layout_bargain.setVisibility(View.VISIBLE);

				// Pages append to all_list, and only refresh or a new city choice empties it. This
				// branch therefore means the current city has no rows at all, and the brand filter
				// is disabled as well.
				if (all_list.size() == 0) {
					listview_bargain.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					btn_brand.setClickable(false);
					txt_notice.setText("暂无相关特价车信息");
				} else {
					txt_notice.setVisibility(View.GONE);
					listview_bargain.setVisibility(View.VISIBLE);
					btn_brand.setClickable(true);
					// With transcript mode disabled, appended rows don't scroll the list to its
					// end. The refresh and load-more indicators stop only here, in the non-empty
					// branch.
					listview_bargain
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);// 移到最顶部
					allListAdapter.notifyDataSetChanged();
					listview_bargain.stopRefresh();
					listview_bargain.stopLoadMore();

					// message holds the city the server answered for. When it differs from the
					// shown city, the user is told the results moved to the provincial capital,
					// and the button then takes that city. An empty message here means a non-200
					// reply after rows were already listed, which is treated as no more pages.
					// No toast once the fragment has left its activity.
					if (message != null && !message.equals("")) {
						if (!btn_city.getText().equals(message) && getActivity() != null) {
							Toast.makeText(getActivity(), "您所定位城市没有相关特价车信息，已为您自动定位到省会城市",
									Toast.LENGTH_SHORT).show();
						}
						btn_city.setText(message);
					} else if (getActivity() != null) {
						Toast.makeText(getActivity(), "暂无更多数据",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 6:
				// Brand results replace the city list and any series, model or dealer results, and
				// layout_bargain stays visible.
				listview_bargain.setVisibility(View.GONE);
				list_bargain_common.setVisibility(View.GONE);
				listview_bargain_brand.setVisibility(View.VISIBLE);

				listview_bargain_brand
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);// 移到最顶部
				// brandAdapter already wraps brand_list, so notifying it is enough to show the
				// appended rows.
				brandAdapter.notifyDataSetChanged();
				listview_bargain_brand.stopRefresh();
				listview_bargain_brand.stopLoadMore();
				break;
			// Cases 7 to 9 each hide the brand list and attach their own adapter to the common
			// list, even though all three adapters wrap series_list.
			case 7:
				listview_bargain_brand.setVisibility(View.GONE);
				list_bargain_common.setVisibility(View.VISIBLE);

				list_bargain_common.setAdapter(seriesAdapter);
				seriesAdapter.notifyDataSetChanged();
				break;
			case 8:
				listview_bargain_brand.setVisibility(View.GONE);
				list_bargain_common.setVisibility(View.VISIBLE);

				list_bargain_common.setAdapter(modelAdapter);
				modelAdapter.notifyDataSetChanged();
				break;
			case 9:
				listview_bargain_brand.setVisibility(View.GONE);
				list_bargain_common.setVisibility(View.VISIBLE);

				list_bargain_common.setAdapter(dealersAdapter);
				dealersAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	

	/**
	 * The loading layout is built once and reused when the view is recreated. init, the three list
	 * setups and the first page request still run on every call.
	 */
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {

		// The default of "" keeps current_city non-null when nothing is cached.
		current_city = (String) SharedPreferencesUtils.get(getActivity(), "location", "");

		if (mLoadingFramelayout == null) {
			mLoadingFramelayout = new LoadingFramelayout(getActivity(),
					R.layout.fragment_discount_bargain);
		}
		// init binds the buttons and option lists, and initAllDate sends the first request. That
		// request's case 5 touches the brand and common lists, which initBrand and initCommon bind
		// in this same call.
		init();
		initAllDate();
		initBrand();
		initCommon();
		// A reused layout may still be attached to a previous container. A view can have only one
		// parent, so it is detached before the fragment returns it.
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
		if (parent != null) {
			parent.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	}

	private void init() {

		layout_bargain = (LinearLayout) mLoadingFramelayout
				.findViewById(R.id.layout_bargain);
		btn_city = (Button) mLoadingFramelayout
				.findViewById(R.id.btn_bargain_0);
		btn_city.setOnClickListener(this);
		btn_city.setClickable(true);
		btn_brand = (Button) mLoadingFramelayout
				.findViewById(R.id.btn_bargain_1);
		// setOnClickListener makes a view clickable, so setClickable(false) must follow it to keep
		// the deeper buttons disabled until a choice above enables them.
		btn_brand.setOnClickListener(this);
		btn_brand.setClickable(false);
		btn_series = (Button) mLoadingFramelayout
				.findViewById(R.id.btn_bargain_2);
		btn_series.setOnClickListener(this);
		btn_series.setClickable(false);
		btn_model = (Button) mLoadingFramelayout
				.findViewById(R.id.btn_bargain_3);
		btn_model.setOnClickListener(this);
		btn_model.setClickable(false);
		btn_dealer = (Button) mLoadingFramelayout
				.findViewById(R.id.btn_bargain_4);
		btn_dealer.setOnClickListener(this);
		btn_dealer.setClickable(false);

		// With a cached location, the city button shows it and city_ename is derived from it.
		// Otherwise city_ename stays "", and the first request sends an empty city parameter.
		if (!current_city.equals("")) {// 获取缓存的定位城市
			if (null != current_city) {
				btn_city.setText(current_city);
				city_ename=CharacterParser.getSelling(current_city);
			}
		}

		// The option lists live as long as the view and are only cleared and refilled.
		pop_list_city = new ArrayList<City>();
		pop_list_brand = new ArrayList<HashMap<String, Object>>();
		pop_list_series = new ArrayList<HashMap<String, Object>>();
		pop_list_model = new ArrayList<HashMap<String, Object>>();
		pop_list_dealer = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Fetches every city with no code check. Each element of the "data" array becomes a City
	 * appended to pop_list_city. A missing key throws JSONException inside the loop; the catch
	 * logs it and no message is sent, so the popup gets no adapter. A failed request changes
	 * nothing.
	 */
	private void getCity() {// 获取城市
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_yuhui_city_list",
				new RequestCallBack<String>() {
					public void onFailure(HttpException arg0, String arg1) {
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						String cacheresult = arg0.result;
						try {
							if (cacheresult != null) {
								JSONObject json = new JSONObject(
										cacheresult);
								JSONArray jsonArray = json
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									City city = new City();
									city.setId(jsonObject.getString("id"));
									city.setPid(jsonObject.getString("pid"));
									city.setName(jsonObject.getString("name"));
									city.setEname(jsonObject
											.getString("ename"));
									city.setOrder(jsonObject
											.getString("order"));
									city.setHide(jsonObject.getString("hide"));
									pop_list_city.add(city);
								}
								handler.sendEmptyMessage(SPIN_CITY_LIST_SUCCESS);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	/**
	 * Brand options for the shown city. brandname becomes the label and bid the id that later goes
	 * out as the bid parameter. series, id and sid are stored too, but the item click reads only
	 * spin_name and spin_id. Only code "200" posts a message; any other code leaves the popup
	 * empty.
	 */
	private void getBrand() {// 获取品牌
		String url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_tejia_car_brand2&city="
				+ CharacterParser.getSelling(btn_city.getText().toString());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						String code = json.getString("code");
						if ("200".equals(code)) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("spin_name",
										jsonObject.getString("brandname"));// 品牌名称
								map.put("spin_id", jsonObject.getString("bid"));
								map.put("series",
										jsonObject.getString("series"));// 车系
								map.put("id", jsonObject.getString("id"));
								map.put("sid", jsonObject.getString("sid"));// 车系id
								pop_list_brand.add(map);
							}
							handler.sendEmptyMessage(SPIN_BRAND_LIST_SUCCESS);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Series options for the chosen brand. Each row's id becomes spin_id, which the series item
	 * click stores as series_id and later sends as sid.
	 */
	private void getSeriesByBid(String bid) {// 获取品牌下的车系
		String url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_tejia_car_series2&bid=" + bid + "&city="
				+ CharacterParser.getSelling(btn_city.getText().toString());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						String code = json.getString("code");
						if ("200".equals(code)) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("spin_name",
										jsonObject.getString("series"));
								map.put("spin_id", jsonObject.getString("id"));// 车系id
								pop_list_series.add(map);
							}
							handler.sendEmptyMessage(SPIN_SERIES_LIST_SUCCESS);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Model options for the chosen series. mid becomes spin_id and is later sent as the mid
	 * parameter. The extra keys are kept in the row but not read here.
	 */
	private void getModelBySid(String sid) {// 获取车系下的车型
		String url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_tejia_car_model2&sid=" + sid + "&city="
				+ CharacterParser.getSelling(btn_city.getText().toString());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						String code = json.getString("code");
						if ("200".equals(code)) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("spin_name",
										jsonObject.getString("model"));// 车型名称
								map.put("spin_id", jsonObject.getString("mid"));// 车型mid
								map.put("id", jsonObject.getString("id"));
								map.put("b_id", jsonObject.getString("b_id"));
								map.put("seriesid",
										jsonObject.getString("seriesid"));
								map.put("dealer",
										jsonObject.getString("dealer"));
								pop_list_model.add(map);
							}
							handler.sendEmptyMessage(SPIN_MODEL_LIST_SUCCESS);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Dealer options for the chosen model. The dealer field becomes spin_id and is later sent as
	 * did.
	 */
	private void getDealerByMid(String mid) { // 获取车型下的经销商
		String url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_tejia_car_dealer2&mid=" + mid + "&city="
				+ CharacterParser.getSelling(btn_city.getText().toString());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						String code = json.getString("code");
						// A non-"200" code writes "暂无数据" onto the dealer button and posts nothing,
						// so the popup stays without rows.
						if (!"200".equals(code)) {
							btn_dealer.setText("暂无数据");
						} else {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("spin_name", jsonObject.getString("sname"));
								map.put("spin_id",jsonObject.getString("dealer"));// 经销商id
								map.put("series", jsonObject.getString("series"));// 车系
								map.put("model", jsonObject.getString("model"));// 车型 
								map.put("bdtel",jsonObject.getString("bdtel"));//电话
								map.put("vipto",jsonObject.getString("vipto"));
								pop_list_dealer.add(map);
							}
							handler.sendEmptyMessage(SPIN_DEALER_LIST_SUCCESS);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Binds the city result list and its adapter, wires row clicks and paging, then asks for page
	 * 1.
	 */
	private void initAllDate() {
		listview_bargain = (XListView) mLoadingFramelayout
				.findViewById(R.id.list_bargain);

		listview_bargain.setPullLoadEnable(true);// 上拉加载更多
		txt_notice = (TextView) mLoadingFramelayout
				.findViewById(R.id.txt_notice);

		all_list = new ArrayList<HashMap<String, Object>>();
		allListAdapter = new DisCountAdapter(all_list, getActivity());
		listview_bargain.setAdapter(allListAdapter);

		listview_bargain.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 车型详情界面

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long id) {
						// The id argument, not the position, indexes all_list. The row's "mid" and
						// "brand" go to the detail screen as chexing_id and brand_name.
						String mid = all_list.get((int) id).get("mid")
								.toString();
						String brandName = all_list.get((int) id).get("brand")
								.toString();
						intent = new Intent(getActivity(),
								tjDetailActivity.class);

						intent.putExtra("chexing_id", mid);// chexingid是车型id
						intent.putExtra("brand_name", brandName);// 品牌名称
						getActivity().startActivity(intent);

					}
				});

		listview_bargain.setXListViewListener(new XListView.IXListViewListener() {

			// Refresh empties the list first, so the reloaded page replaces the old rows instead
			// of appending to them.
			public void onRefresh() {// 下拉刷新
				all_list.clear();
				allListAdapter.notifyDataSetChanged();

				pageNum = 1;

				getDiscountByCity(pageNum);
			}

			// The counter goes up before the request, so with pageNum at 1 the call asks for page
			// 2.
			public void onLoadMore() {// 上拉加载更多
				pageNum++;
				getDiscountByCity(pageNum);
			}
		});

		pageNum = 1;
		getDiscountByCity(1);
	}

	/**
	 * Same paging as the city list, driven by getDisCountByBid and brand_list. No request is sent
	 * here; rows arrive only after a brand is picked.
	 */
	private void initBrand() {
		listview_bargain_brand = (XListView) mLoadingFramelayout
				.findViewById(R.id.list_bargain_brand);

		listview_bargain_brand.setPullLoadEnable(true);

		brand_list = new ArrayList<HashMap<String, Object>>();
		brandAdapter = new DisCountAdapter(brand_list, getActivity());
		listview_bargain_brand.setAdapter(brandAdapter);

		listview_bargain_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 车型详情界面

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long id) {
						String mid = brand_list.get((int) id).get("mid")
								.toString();
						String brandName = brand_list.get((int) id)
								.get("brand").toString();
						intent = new Intent(getActivity(),
								tjDetailActivity.class);

						intent.putExtra("chexing_id", mid);// chexingid是车型id
						intent.putExtra("brand_name", brandName);// 品牌名称
						getActivity().startActivity(intent);

					}
				});

		listview_bargain_brand.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				brand_list.clear();
				brandAdapter.notifyDataSetChanged();

				pageNum = 1;
				getDisCountByBid(pageNum);
			}

			public void onLoadMore() {
				pageNum++;
				getDisCountByBid(pageNum);
			}
		});
	}

	/**
	 * The common list has no paging. Its row clicks read series_list, whichever of the three
	 * adapters is attached.
	 */
	private void initCommon() {
		list_bargain_common = (ListView) mLoadingFramelayout
				.findViewById(R.id.list_bargain_common);
		list_bargain_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 车型详情界面

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long id) {
						String mid = series_list.get((int) id).get("mid")
								.toString();
						String brandName = series_list.get((int) id)
								.get("brand").toString();
						intent = new Intent(getActivity(),
								tjDetailActivity.class);

						intent.putExtra("chexing_id", mid);// chexingid是车型id
						intent.putExtra("brand_name", brandName);// 品牌名称
						getActivity().startActivity(intent);

					}
				});

		series_list = new ArrayList<HashMap<String, Object>>();

		// The three adapters share one list, so every series, model or dealer request must clear
		// series_list before appending. The popup handlers do this before each call.
		seriesAdapter = new DisCountAdapter(series_list, getActivity());
		modelAdapter = new DisCountAdapter(series_list, getActivity());
		dealersAdapter = new DisCountAdapter(series_list, getActivity());
	}

	// 根据城市获取特价车数据
	private void getDiscountByCity(int page) {
		String url;
		if (page > 1) {
			url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_yuhui_tj_citylist&city=" + city_ename + "&page="+ page;
		}else {
			url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_yuhui_tj_citylist&city=" + city_ename;
		}
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
                        // The failed state offers a reload that restarts the spinner and asks
                        // again for page 1.
                        mLoadingFramelayout.loadingFailed();
                        mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                            @Override
                            public void onReload() {
                                mLoadingFramelayout.startLoading();
                                pageNum=1;
                                getDiscountByCity(pageNum);
                            }
                        });
					}

					public void onSuccess(ResponseInfo<String> arg0) {
                        // The loading view is completed before parsing, so it ends even if the
                        // JSON cannot be read.
                        mLoadingFramelayout.completeLoading();
						String cacheresult = arg0.result;
						try {
							if (cacheresult != null) {
								JSONObject json = new JSONObject(cacheresult);
								String code = json.getString("code");

								if (!code.equals("200")) {// 当前城市没有数据
									message = "";
								} else {
									// message is stored before the rows are read. If the reply
									// lacks "data", message still changes, but the exception skips
									// code 5.
									message = json.getString("message");// 当前定位城市
									JSONArray jsonArray = json
											.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("id", jsonObject
												.getString("id"));
										map.put("series", jsonObject
												.getString("series"));// 车系
										map.put("model", jsonObject
												.getString("model"));// 车型

										map.put("mid", jsonObject
												.getString("mid"));
										map.put("price", jsonObject
												.getString("price"));
										map.put("dealer", jsonObject
												.getString("dealer"));
										map.put("zhidaojia",
												jsonObject
														.getString("zhidaojia"));
										map.put("cankaodijia", jsonObject
												.getString("cankaodijia"));
										map.put("thumb", jsonObject
												.getString("thumb"));
										map.put("area_dealer_price",
												jsonObject.getString("area_dealer_price"));
										map.put("bid", jsonObject
												.getString("bid"));
										map.put("brand", jsonObject
												.getString("brand"));
										all_list.add(map);
									}
								}
								handler.sendEmptyMessage(5);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	/**
	 * 根据品牌id获取特价车数据
	 */
	private void getDisCountByBid(int pageNum) {
		String url;
		if (pageNum > 1) {
			url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_sel_tejia_car_brand2&bid=" + brand_id + "&page="
					+ pageNum
					+ "&city="
					+ CharacterParser.getSelling(btn_city.getText().toString());
		} else {
			url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_sel_tejia_car_brand2&bid=" + brand_id + "&city="
					+ CharacterParser.getSelling(btn_city.getText().toString());
		}
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsonObject.getString("id"));
							map.put("series", jsonObject.getString("series"));// 车系
							map.put("model", jsonObject.getString("model"));// 车型
							map.put("mid", jsonObject.getString("mid"));// mid
							map.put("price", jsonObject.getString("price"));
							map.put("dealer", jsonObject.getString("dealer"));
							map.put("zhidaojia",
									jsonObject.getString("zhidaojia"));
							map.put("cankaodijia",
									jsonObject.getString("cankaodijia"));
							map.put("thumb", jsonObject.getString("thumb"));
							map.put("area_dealer_price",
									jsonObject.getString("area_dealer_price"));
							map.put("bid", jsonObject.getString("bid"));
							map.put("brand", jsonObject.getString("brand"));

							brand_list.add(map);
						}
						handler.sendEmptyMessage(6);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据车系获取特价车数据
	 */
	private void getDiscountBySid() {
		String url;
			url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_sel_tejia_car_series2&sid=" + series_id + "&city="
					+ CharacterParser.getSelling(btn_city.getText().toString());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("mid", jsonObject
									.getString("mid"));
							map.put("series", jsonObject.getString("series"));// 车系
							map.put("model", jsonObject.getString("model"));// 车型
							map.put("mid", jsonObject.getString("mid"));
							map.put("price", jsonObject.getString("price"));
							map.put("dealer", jsonObject.getString("dealer"));
							map.put("zhidaojia",
									jsonObject.getString("zhidaojia"));
							map.put("cankaodijia",
									jsonObject.getString("cankaodijia"));
							map.put("thumb", jsonObject.getString("thumb"));
							map.put("area_dealer_price",
									jsonObject.getString("area_dealer_price"));
							map.put("bid", jsonObject.getString("bid"));
							map.put("brand", jsonObject.getString("brand"));
							series_list.add(map);
						}
						handler.sendEmptyMessage(7);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据车型获取特价车数据
	 */
	private void getDiscountByMid() {
		String url;
		url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_sel_tejia_car_model2&mid=" + model_id + "&city="
				+ CharacterParser.getSelling(btn_city.getText().toString());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsonObject.getString("id"));
							map.put("series", jsonObject.getString("series"));// 车系
							map.put("model", jsonObject.getString("model"));// 车型
							map.put("mid", jsonObject.getString("mid"));
							map.put("price", jsonObject.getString("price"));
							map.put("dealer", jsonObject.getString("dealer"));
							map.put("zhidaojia",
									jsonObject.getString("zhidaojia"));
							map.put("cankaodijia",
									jsonObject.getString("cankaodijia"));
							map.put("thumb", jsonObject.getString("thumb"));
							map.put("area_dealer_price",
									jsonObject.getString("area_dealer_price"));
							map.put("bid", jsonObject.getString("bid"));
							map.put("brand", jsonObject.getString("brand"));
							series_list.add(map);
						}
						handler.sendEmptyMessage(8);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据车型和经销商获取特价车数据
	 */
	private void getDiscountByMidAndDid() {
		String url;
		url = "http://www.carbargain.example/?m=app&c=app_benefit_data&a=app_sel_tejia_car_dealer2&mid=" + model_id + "&did="
				+ dealer_id + "&city="
				+ CharacterParser.getSelling(btn_city.getText().toString());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException arg0, String arg1) {
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				String cacheresult = arg0.result;
				try {
					if (cacheresult != null) {
						JSONObject json = new JSONObject(cacheresult);
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsonObject.getString("id"));
							map.put("series", jsonObject.getString("series"));
							map.put("model", jsonObject.getString("model"));
							map.put("mid", jsonObject.getString("mid"));
							map.put("price", jsonObject.getString("price"));
							map.put("dealer", jsonObject.getString("dealer"));
							map.put("zhidaojia",
									jsonObject.getString("zhidaojia"));
							map.put("cankaodijia",
									jsonObject.getString("cankaodijia"));
							map.put("thumb", jsonObject.getString("thumb"));
							map.put("area_dealer_price", jsonObject
									.getString("area_dealer_price"));
							map.put("bid", jsonObject.getString("bid"));
							map.put("brand", jsonObject.getString("brand"));
							series_list.add(map);
						}
						handler.sendEmptyMessage(9);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化pop
	 */
	private void showPopBrand(final int flag) {
		// Tapping a filter button while its popup is open just closes the popup.
		if (pop_tejia != null && pop_tejia.isShowing()) {
			pop_tejia.dismiss();

		} else {

			// The popup is inflated before the switch because every case writes into the views
			// that initPopUpWindows binds. Each case sets the title and the top-row text and
			// starts the option request; the list fills when the handler gets that request's code.
			View view = initPopUpWindows();
			switch (flag) {
			case 0:
				pop_view_title.setText("当前定位城市");
					// The top row shows the cached location or "无" when none is cached.
					if (current_city != null && !current_city.equals("")) {//获取缓存的定位城市
						txt_all.setText(current_city);
					} else {
						txt_all.setText("无");
					}
				

				sideBar = (SideBar) view.findViewById(R.id.sideBar);
				sideBar.setVisibility(View.VISIBLE);

				dialog = (TextView) LayoutInflater.from(view.getContext())
						.inflate(R.layout.list_position, null);
				dialog.setVisibility(View.INVISIBLE);

				head = LayoutInflater.from(view.getContext()).inflate(
						R.layout.header, null);
				// The header is added before any adapter is set on this list, which older ListView
				// versions require; the adapter arrives later in the SPIN_CITY_LIST_SUCCESS
				// branch. With this header row, click positions in the city list are one higher
				// than list indexes. The header row is not selectable.
				list_pop_tejia.addHeaderView(head, null, false);

				mWindowManager = (WindowManager) view.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				// The overlay is a square a quarter of the screen width on each side; a 1080 px
				// wide screen gives 270 by 270. Because it is neither focusable nor touchable,
				// touches pass through to the popup below.
				int textSize = ScreenUtils.getWidth(view.getContext()) / 4;
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						textSize, textSize, WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(dialog, lp);
				// Closing the popup removes its letter overlay again.
				pop_tejia.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						mWindowManager.removeView(dialog);
					}
				});
				// getCity runs only after sideBar and dialog are set, because the handler's city
				// branch uses both.
				getCity();
				break;
			case 1:
				pop_view_title.setText("选择品牌");
				txt_all.setText("全部品牌");
				getBrand();
				break;
			case 2:
				pop_view_title.setText("选择车系");
				txt_all.setText("全部车系");
				// onClick opens cases 2 to 4 only when brand_id, series_id or model_id
				// respectively is non-empty, so these requests never send an empty parent id from
				// that path.
				getSeriesByBid(brand_id);
				break;
			case 3:
				pop_view_title.setText("选择车型");
				txt_all.setText("全部车型");
				getModelBySid(series_id);
				break;
			case 4:
				pop_view_title.setText("选择经销商");
				txt_all.setText("全部经销商");
				getDealerByMid(model_id); 
				
				break;
			}

			// The "all" entry drops the choice at this level and reloads results from the level
			// above. Case 0 uses the text shown in txt_all as the city, case 1 reloads the whole
			// city, case 2 the chosen brand, case 3 the chosen series, and case 4 the chosen model.
			txt_all.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					switch (flag) {
					case 0:
						// The top row's text, either the cached location or "无", becomes both the
						// button label and the source of city_ename.
						city_ename=CharacterParser.getSelling(txt_all
								.getText().toString());
						pageNum = 1;
						btn_city.setText(txt_all.getText()
								.toString());
						btn_brand.setText("品牌");
						btn_series.setText("车系");
						btn_model.setText("车型");
						btn_dealer.setText("经销商");

						all_list.clear();

						allListAdapter.notifyDataSetChanged();

						getDiscountByCity(pageNum);
						pop_tejia.dismiss();
						break;
					case 1:
						btn_brand.setText("品牌");
						btn_series.setText("车系");
						btn_model.setText("车型");
						btn_dealer.setText("经销商");

						all_list.clear();

						allListAdapter.notifyDataSetChanged();

						pageNum = 1;
						getDiscountByCity(pageNum);
						pop_tejia.dismiss();
						break;
					case 2:
						btn_series.setText("车系");
						btn_model.setText("车型");
						btn_dealer.setText("经销商");

						brand_list.clear();

						brandAdapter.notifyDataSetChanged();

						pageNum = 1;
						getDisCountByBid(pageNum);
						pop_tejia.dismiss();
						break;
					case 3:
						btn_model.setText("车型");
						btn_dealer.setText("经销商");

						series_list.clear();

						seriesAdapter.notifyDataSetChanged();

						getDiscountBySid();
						pop_tejia.dismiss();
						break;
					case 4:
						btn_dealer.setText("经销商");
						// This is the only reset that also clears a stored id.
						dealer_id = "";

						series_list.clear();

						seriesAdapter.notifyDataSetChanged();
						getDiscountByMid();
						pop_tejia.dismiss();
						break;
					
					}
				}
			});

			list_pop_tejia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {

					switch (flag) {
					case 0:
						// The id argument, not the position, indexes the option list. A city pick
						// enables the brand button and reloads the emptied city list from page 1.
						city_name = pop_list_city.get((int) id).getName().toString();
						city_ename =pop_list_city.get((int) id).getEname().toString();
						btn_city.setText(city_name);
						btn_brand.setText("品牌");
						btn_series.setText("车系");
						btn_model.setText("车型");
						btn_dealer.setText("经销商");

						btn_brand.setClickable(true);

						pageNum = 1;

						all_list.clear();
						allListAdapter.notifyDataSetChanged();
						
						getDiscountByCity(pageNum);
						pop_tejia.dismiss();
						break;
					case 1:
						
						// The picked brand's spin_id becomes brand_id. The deeper labels are
						// reset, the series button is enabled, and page 1 of the brand results is
						// loaded into an emptied brand_list.
						brand_id = pop_list_brand.get((int) id).get("spin_id")
								.toString();
						String brand = pop_list_brand.get((int) id)
								.get("spin_name").toString();
						btn_brand.setText(brand);
						btn_series.setText("车系");
						btn_model.setText("车型");
						btn_dealer.setText("经销商");

						btn_series.setClickable(true);

						brand_list.clear();

						brandAdapter.notifyDataSetChanged();

						pageNum = 1;
						getDisCountByBid(pageNum);
						pop_tejia.dismiss();
						break;
					case 2:
						// series_list is cleared before the request because all three common-list
						// requests append to it.
						series_id = pop_list_series.get((int) id).get("spin_id")
								.toString();
						String series = pop_list_series.get((int) id)
								.get("spin_name").toString();
						btn_series.setText(series);
						btn_model.setText("车型");
						btn_dealer.setText("经销商");

						btn_model.setClickable(true);

						series_list.clear();

						seriesAdapter.notifyDataSetChanged();

						getDiscountBySid();
						pop_tejia.dismiss();
						break;
					case 3:
						// The picked model's spin_id is stored as model_id; it is also the mid
						// sent by getDiscountByMid and by the dealer requests.
						model_id = pop_list_model.get((int) id).get("spin_id")
								.toString();
						String model = pop_list_model.get((int) id)
								.get("spin_name").toString();
						btn_model.setText(model);
						btn_dealer.setText("经销商");

						btn_dealer.setClickable(true);

						series_list.clear();

						seriesAdapter.notifyDataSetChanged();

						getDiscountByMid();
						pop_tejia.dismiss();
						break;
					case 4:
						// The dealer is the last level, so no further button is enabled. The
						// request combines this dealer_id with the model_id chosen earlier.
						dealer_id = pop_list_dealer.get((int) id).get("spin_id")
								.toString();
						String dealer = pop_list_dealer.get((int) id)
								.get("spin_name").toString();
						btn_dealer.setText(dealer);
						series_list.clear();

						seriesAdapter.notifyDataSetChanged();
						
						getDiscountByMidAndDid();
						pop_tejia.dismiss();
						break;
					}
				}

			});
		}
	}

	/**
	 * Creates, shows and binds a new popup. On a 1080 by 1920 screen the width is 1080 / 4 * 2 =
	 * 540 and the height is 1920 - 384 = 1536. The width division is done first in integers, so
	 * 1081 also gives 540. The popup is shown at the right of linear_discount's window, 30 px
	 * down.
	 */
	private View initPopUpWindows() {

		LayoutInflater mLayoutInflater;
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View view = mLayoutInflater.inflate(R.layout.pop_tejia, null);

		int mScreenWidth;
		int mScreenHeigth;
		int mPopWinWidth;
		int mPopWinHeight;
		mScreenWidth = ScreenUtils.getWidth(getActivity());
		mScreenHeigth = ScreenUtils.getHeigth(getActivity());
		mPopWinWidth = mScreenWidth / 4 * 2;
		mPopWinHeight = mScreenHeigth - mScreenHeigth / 5;
		pop_tejia = new PopupWindow(view, mPopWinWidth, mPopWinHeight);
		// 点击消失
		pop_tejia.setBackgroundDrawable(new BitmapDrawable());
		pop_tejia.setFocusable(true);
		// 指定动画效果

		pop_tejia.setAnimationStyle(R.style.filter_btn_anim);
		pop_tejia.showAtLocation((View) mLoadingFramelayout.findViewById(R.id.linear_discount), Gravity.RIGHT,
				0, 30);
		pop_tejia.update();

		// These views are bound after the popup is shown; showPopBrand fills them right after this
		// returns.
		list_pop_tejia = (ListView) view.findViewById(R.id.list_pop_tejia);
		pop_view_title = (TextView) view.findViewById(R.id.pop_view_title);
		txt_all = (TextView) view.findViewById(R.id.txt_all);
		return view;
	}

	/**
	 * Each button clears its own option list and the lists of deeper levels, then opens its popup.
	 * The brand, series and model buttons also disable the buttons below them. The series, model
	 * and dealer popups open only when the id of the level above is non-empty.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bargain_0:
			// getCity appends, so the old cities must go before a new fetch.
			pop_list_city.clear();
			showPopBrand(0);
			break;
		case R.id.btn_bargain_1:
			pop_list_brand.clear();
			pop_list_series.clear();
			pop_list_model.clear();
			pop_list_dealer.clear();
			btn_series.setClickable(false);
			btn_model.setClickable(false);
			btn_dealer.setClickable(false);
			showPopBrand(1);
			break;
		case R.id.btn_bargain_2:
			if (this.brand_id!=null && !"".equals(brand_id)) {
				pop_list_series.clear();
				pop_list_model.clear();
				pop_list_dealer.clear();
				btn_model.setClickable(false);
				btn_dealer.setClickable(false);
				showPopBrand(2);
			}
			break;
		case R.id.btn_bargain_3:
			if (this.series_id!=null && !"".equals(series_id)) {
				pop_list_model.clear();
				pop_list_dealer.clear();
				btn_dealer.setClickable(false);
				showPopBrand(3);
			}
			break;
		case R.id.btn_bargain_4:
			if (this.model_id!=null && !"".equals(model_id)) {
				pop_list_dealer.clear();
				showPopBrand(4);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A popup still open goes with the screen, and a city popup's letter overlay with it.
		if (pop_tejia != null && pop_tejia.isShowing()) {
			pop_tejia.dismiss();
		}
	}

}
