/*
 * Shows a car-brand browser. It fetches hot series first, and on success the grouped brand list,
 * then builds a strip of hot series and an a-z brand list with a letter side bar and a floating
 * letter overlay. Network callbacks parse JSON into maps and post numbered messages to the
 * handler, which updates the views. Tapping a brand opens a popup with two tabs, on-sale and all
 * series; the shared flag field picks each tab's request, list and adapter. Tapping a series row
 * or a hot entry opens ModelDetailActivity with series, factory and brand extras.
 */
package com.melnetia.fragment.findcar;

import android.annotation.SuppressLint;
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
import com.melnetia.activity.ModelDetailActivity;
import com.melnetia.adapter.BrandSaleAllAdapter;
import com.melnetia.adapter.BrandSallingAdapter;
import com.melnetia.adapter.FindcarBrandAdapter;
import com.melnetia.entity.Brand;
import com.melnetia.utils.PinyinComparatorBrand;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.views.FlowLayout;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.SideBar;
import com.melnetia.views.TextViewChannelForCar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Fragment_findcar_brand extends Fragment {
	/**
	 * Holds the letter overlay window; it is set only once initBrand has run, and onDestroy uses
	 * it to take the overlay down.
	 */
	private WindowManager mWindowManager;
	/**
	 * Letter overlay handed to the SideBar; it lives in its own window rather than in the fragment
	 * layout.
	 */
	private TextView dialog;
	private SideBar sideBar;
	/**
	 * Flattened brands from every group; after sorting, its order is the row order of the brand
	 * list, so click ids index into it.
	 */
	private List<Brand> listBrands;
	/**
	 * Replaced by a new PopupWindow each time showBrandPopUp opens one.
	 */
	private PopupWindow popup_brand;
	private LoadingFramelayout mLoadingFramelayout;

	private FlowLayout layout_hot;
	private ListView listview_findcar_brand, brandListView;
	private BrandSaleAllAdapter brandSaleAllAdapter;
	private BrandSallingAdapter brandSallingAdapter;
	private FindcarBrandAdapter findcarBrandAdapter;

	/**
	 * Rows for the on-sale tab (flag 1) and the all-series tab (flag 2); each popup creates new
	 * lists and binds them to its two adapters.
	 */
	private List<HashMap<String, Object>> list_findcar_brand_selling, list_findcar_brand_all;

	private View head;
	private LinearLayout hot;
	/**
	 * Hot series entries with id, series and thumb keys, kept in response order; createHotBrand
	 * expects exactly six.
	 */
	private List<LinkedHashMap<String, Object>> hotBrandList;
	/**
	 * Holds the single series detail from the latest hot-entry lookup; message 4 reads only index
	 * 0.
	 */
	private List<HashMap<String, Object>> listCars;
	private TextView txt_notice;
	private String brand_name;
	/**
	 * Current popup tab, 1 for on-sale and 2 for all series; getPopListData, its callback and the
	 * row click listener all read it.
	 */
	private int flag = 1;
	private Intent intent;
	/**
	 * Network callbacks post to this handler to touch views: 1 brand list ready, 2 on-sale rows
	 * ready, 3 all-series rows ready, 4 series detail ready.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 品牌列表获取完毕
				// Builds the hot strip, or shows the failure screen when the hot list does not
				// hold six entries; the brand list below is filled either way.
				createHotBrand();
				hot.setVisibility(View.VISIBLE);
				String bId;
				String bImg;
				String bName;
				String bLetter;
				String bCountry;

				// map is a HashMap, so groups come out in no fixed order; the sort below puts the
				// brands in a-z order. A reload fills the list anew.
				listBrands.clear();
				// Each group key becomes the last constructor argument of every Brand in that
				// group.
				for (String theKey : map.keySet()) {
					List<HashMap<String, Object>> list = map.get(theKey);
					for (int i = 0; i < list.size(); i++) {
						// 此处获取每组的子项中的各个item的值
						bId = list.get(i).get("brand_id").toString();
						bImg = list.get(i).get("brand_img").toString();
						bName = list.get(i).get("brand_name").toString();
						bLetter = list.get(i).get("brand_letter").toString();
						bCountry = list.get(i).get("brand_country").toString();
						Brand b = new Brand(bImg, bName, bId, bLetter, bCountry, theKey);
						listBrands.add(b);
					}
				}
				if (brandListView != null) {
					if (!listBrands.isEmpty()) {
						// 根据a-z进行排序源数据
						Collections.sort(listBrands, new PinyinComparatorBrand());
						// A new adapter is built on each message 1 instead of refreshing an old
						// one, so it always wraps the freshly sorted list.
						findcarBrandAdapter = new FindcarBrandAdapter(listBrands, getActivity());
						brandListView.setAdapter(findcarBrandAdapter);
						sideBar.setListView(brandListView);
						sideBar.setTextView(dialog);
					}
				}
				break;
			case 2:// 在售车型获取完毕
				ProgressBarUtils.cancel();
				// An empty result hides the list and shows the notice text instead.
				if (list_findcar_brand_selling.size() == 0) {
					listview_findcar_brand.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无车系");
				} else {
					txt_notice.setVisibility(View.GONE);
					listview_findcar_brand.setVisibility(View.VISIBLE);
					// The adapter is set again each time, because the list view may belong to a
					// popup that was just created.
					listview_findcar_brand.setAdapter(brandSallingAdapter);
					brandSallingAdapter.notifyDataSetChanged();
				}
				break;
			case 3:// 所有车型获取完毕
				ProgressBarUtils.cancel();
				if (list_findcar_brand_all.size() == 0) {
					listview_findcar_brand.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无车系");
				} else {
					txt_notice.setVisibility(View.GONE);
					listview_findcar_brand.setVisibility(View.VISIBLE);
					listview_findcar_brand.setAdapter(brandSaleAllAdapter);
					brandSaleAllAdapter.notifyDataSetChanged();
				}
				break;
			case 4: // 车系信息获取完毕
				// Message 4 is sent only after listCars was cleared and one map added, so index 0
				// is the series just fetched.
				String chexi_id = listCars.get(0).get("id").toString();
				String factory_id = listCars.get(0).get("factoryid").toString();
				String brand_name = listCars.get(0).get("brand").toString();
				intent = new Intent(getActivity(), ModelDetailActivity.class);
				intent.putExtra("chexi_id", chexi_id);
				intent.putExtra("factoryid", factory_id);
				intent.putExtra("brand_name", brand_name);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built and loaded only once; later onCreateView calls return the cached
		// view with its data intact.
		if (mLoadingFramelayout == null) {
			mLoadingFramelayout = new LoadingFramelayout(getActivity(), R.layout.fragment_findcar_brand);
			initView(mLoadingFramelayout);
			initBrand(mLoadingFramelayout);
		}
		// 缓存的rootView需要判断是否已经被加过parent
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
		if (parent != null) {
			parent.removeView(mLoadingFramelayout);
		}
		return mLoadingFramelayout;
	}

	// 根据返回值对品牌进行分类获得
	@SuppressLint("InflateParams")
	private void initBrand(View view) {
		brandListView = (ListView) view.findViewById(R.id.list_brand);
		// 右侧导航
		sideBar = (SideBar) view.findViewById(R.id.sideBar);
		// Inflated with no parent, so it is attached nowhere until it is added to the window
		// manager below.
		dialog = (TextView) LayoutInflater.from(view.getContext()).inflate(R.layout.list_position, null);
		dialog.setVisibility(View.INVISIBLE);
		
		head = LayoutInflater.from(view.getContext()).inflate(R.layout.header, null);
		// The header takes list position 0, which is why the click listener goes by row id rather
		// than position.
		brandListView.addHeaderView(head);

		// 数据填充
		mWindowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		// The overlay is a square a quarter of the screen width wide, e.g. 1080 px wide gives 270
		// by 270.
		int width = ScreenUtils.getWidth(getActivity()) / 4;
		int height = width;
		// Not touchable and not focusable, so touches and key input pass through the overlay to
		// the window beneath.
		int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		int type = WindowManager.LayoutParams.TYPE_APPLICATION;
		int format = PixelFormat.TRANSLUCENT;
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(width, height, type, flags, format);
		// This adds a separate window, which stays on screen until onDestroy removes it.
		mWindowManager.addView(dialog, mLayoutParams);

		// Created before the first request, so message 1 always has a list to fill.
		listBrands = new ArrayList<Brand>();
		// 设置热门品牌
		getHotBrand();
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, not position, indexes listBrands, because position also counts the
				// header row added in initBrand; the header row's id is -1 and opens nothing.
				int index = (int) id;
				if (index < 0) {
					return;
				}
				String brandid = listBrands.get(index).getBrand_id();
				brand_name = listBrands.get(index).getBrand_name();
				showBrandPopUp(brandid);
			}
		});

	}

	/**
	 * Must run before initBrand, because the callbacks of getHotBrand add to hotBrandList.
	 */
	private void initView(View view) {
		hot = (LinearLayout) view.findViewById(R.id.hot);
		layout_hot = (FlowLayout) view.findViewById(R.id.layout_hot);
		hotBrandList = new ArrayList<LinkedHashMap<String, Object>>();
		listCars = new ArrayList<HashMap<String, Object>>();
	}

	// 获得热门品牌
	private void getHotBrand() {
		HttpUtils utils = new HttpUtils();
		String url = "http://www.car-portal.example/?m=app&c=app_car_data&a=app_hot_car";// 获得热门品牌的网址
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String json) {
				// 联网失败
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						// A response that failed to parse may have left rows in hotBrandList.
						hotBrandList.clear();
						mLoadingFramelayout.startLoading();
						getHotBrand();
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json = responseInfo.result;
					// A null body does nothing, leaving the loading state as it is.
					if (json != null) {
						JSONObject jsonObject = new JSONObject(json);
						// 热门车系数据
						JSONArray datas = jsonObject.getJSONArray("data");
						// Each entry must carry id, thumb and series; getString throws on a
						// missing key, and the catch below turns that into a failure.
						for (int i = 0; i < datas.length(); i++) {
							LinkedHashMap<String, Object> map_brandinfo = new LinkedHashMap<String, Object>();

							JSONObject data = datas.getJSONObject(i);
							String chexi_id = data.getString("id");
							String thumb = data.getString("thumb");
							String series = data.getString("series");
							map_brandinfo.put("id", chexi_id);
							map_brandinfo.put("series", series);
							map_brandinfo.put("thumb", thumb);
							hotBrandList.add(map_brandinfo);
						}
						// The brand list is requested only after the hot list is parsed, so
						// message 1 sees the hot entries.
						getBrandList();// 获得品牌列表
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors take the same path as a network failure, with both arguments
					// null.
					onFailure(null, null);
				}
			}
		});
	}

	// 创建热门品牌
	private void createHotBrand() {
		// Exactly six entries are required; any other count, including zero from an empty array,
		// shows the failure screen, and reload clears the list and fetches again.
		if (hotBrandList.size() == 6) {
			mLoadingFramelayout.completeLoading();
			hot.setVisibility(View.VISIBLE);
			for (int i = 0; i < hotBrandList.size(); i++) {
				String seriesName = hotBrandList.get(i).get("series").toString();
				// The thumb value is a path appended to the site host to form the image address.
				String img = "http://www.car-portal.example" + hotBrandList.get(i).get("thumb").toString();
				View view = TextViewChannelForCar.createHotView(getActivity(), seriesName, img);
				// The tag stores the entry index, which the click handler reads back to find its
				// series.
				view.setTag(i);
				view.setClickable(true);
				layout_hot.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String series = hotBrandList.get((Integer) view.getTag()).get("series").toString();
						getSeriesInfo(series);
					}
				});
			}
		} else {
			mLoadingFramelayout.loadingFailed();
			mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
				@Override
				public void onReload() {
					hotBrandList.clear();
					mLoadingFramelayout.startLoading();
					getHotBrand();
				}
			});
		}
	}

	// 获得车系信息
	private void getSeriesInfo(String seriesName) {
		HttpUtils utils = new HttpUtils();
		String url = "http://www.car-portal.example/?m=app&c=app_car_data&a=app_series_pushdetail&series=" + seriesName; // 获得车系信息
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json = responseInfo.result;
					if (json != null) {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.getString("code").toString();
						// A code of "400" means the series does not exist; any other code is read
						// as a success with a data object.
						if ("400".equals(code)) {
							handler.sendEmptyMessage(5);// 没有该车系
						} else {
							// Cleared first so the single map added below sits at index 0.
							listCars.clear();
							JSONObject data = jsonObject.getJSONObject("data");
							HashMap<String, Object> map = new HashMap<String, Object>();// 车系信息
							String id = data.getString("id");
							String thumb = data.getString("thumb");
							String series = data.getString("series");
							String brandid = data.getString("brandid");
							String factoryid = data.getString("factoryid");
							String cankaojia = data.getString("cankaojia");
							String brand = data.getString("brand");
							map.put("id", id);
							map.put("thumb", thumb);
							map.put("series", series);
							map.put("brandid", brandid);
							map.put("factoryid", factoryid);
							map.put("cankaojia", cankaojia);
							map.put("brand", brand);
							listCars.add(map);
							handler.sendEmptyMessage(4);// 获取车系信息完毕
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

	// 按组别存放的品牌列表
	HashMap<String, List<HashMap<String, Object>>> map = new HashMap<String, List<HashMap<String, Object>>>();

	private void getBrandList() {
		HttpUtils utils = new HttpUtils();
		String url = "http://www.car-portal.example/?m=app&c=app_car_data&a=app_car_brand";// 获得品牌列表
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json = responseInfo.result;
					if (json != null) {
						JSONObject jsonObject = new JSONObject(json);
						// The data object has one key per group, each holding an array of brand
						// objects.
						jsonObject = jsonObject.getJSONObject("data");
						// 组别获取
						@SuppressWarnings("unchecked")
						Iterator<String> it = jsonObject.keys();
						while (it.hasNext()) {// 遍历所有组别
							String key = it.next();
							JSONArray ja = jsonObject.getJSONArray(key);
							List<HashMap<String, Object>> child = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < ja.length(); i++) {// 遍历所有品牌
								JSONObject bo = ja.getJSONObject(i);
								HashMap<String, Object> data = new HashMap<String, Object>();
								// Values are kept as the raw JSON objects; message 1 turns them
								// into strings.
								data.put("brand_id", bo.get("id"));
								data.put("brand_img", bo.get("logo"));
								data.put("brand_name", bo.get("brand"));
								data.put("brand_letter", bo.get("initial"));
								data.put("brand_country", bo.get("country"));
								child.add(data);
							}
							map.put(key, child);
						}
						handler.sendEmptyMessage(1);// 品牌列表获取完毕
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors go to the same failure screen, whose reload repeats only this
					// request.
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						getBrandList();
					}
				});
			}
		});
	}

	private void showBrandPopUp(final String brandId) {
		// If the popup is still showing, this call only closes it and opens nothing.
		if (popup_brand != null && popup_brand.isShowing()) {
			popup_brand.dismiss();
			return;
		}
		View root = initPopUpBrand();
		final Button btn1 = (Button) root.findViewById(R.id.btn_findcar_brand_selling);
		final Button btn2 = (Button) root.findViewById(R.id.btn_findcar_brand_all);
		// Each new popup opens on the on-sale tab.
		flag = 1;
		getPopListData(brandId);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn1.setTextColor(getResources().getColorStateList(R.color.white));
				btn1.setBackgroundResource(R.drawable.left_radius_5dp_border_yellow_bg_white);
				btn2.setTextColor(getResources().getColorStateList(R.color.black));
				btn2.setBackgroundResource(R.color.white);
				// Cleared before refetching, because the callback appends to the list rather than
				// replacing it.
				list_findcar_brand_selling.clear();
				flag = 1;
				getPopListData(brandId);

			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn1.setTextColor(getResources().getColorStateList(R.color.black));
				btn1.setBackgroundResource(R.color.white);
				btn2.setTextColor(getResources().getColorStateList(R.color.white));
				btn2.setBackgroundResource(R.drawable.right_radius_5dp_border_yellow_bg_white);
				list_findcar_brand_all.clear();
				flag = 2;
				getPopListData(brandId);
			}
		});
		// The flag chooses which tab's list the row id indexes, so rows open the series of the tab
		// on screen.
		listview_findcar_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String chexi_id = "", factory_id = "";
				if (flag == 1) {
					chexi_id = list_findcar_brand_selling.get((int) id).get("id").toString();
					factory_id = list_findcar_brand_selling.get((int) id).get("factoryid").toString();
				} else if (flag == 2) {
					chexi_id = list_findcar_brand_all.get((int) id).get("id").toString();
					factory_id = list_findcar_brand_all.get((int) id).get("factoryid").toString();
				}
				intent = new Intent(getActivity(), ModelDetailActivity.class);
				intent.putExtra("pinpai_id", brandId);
				intent.putExtra("chexi_id", chexi_id);
				intent.putExtra("factoryid", factory_id);
				intent.putExtra("brand_name", brand_name);
				startActivity(intent);
			}
		});
	}

	// 初始化弹出窗口
	private View initPopUpBrand() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_findcar_brand, null);
		int width = ScreenUtils.getWidth(getActivity());
		int height = ScreenUtils.getHeigth(getActivity());
		// The popup is three quarters of the screen width and four fifths of its height, e.g. 1080
		// by 1920 gives 810 by 1536.
		popup_brand = new PopupWindow(layout, width / 4 * 3, height - height / 5);
		// With a background set and focus on, a touch outside or the back key closes the popup.
		popup_brand.setBackgroundDrawable(new BitmapDrawable());
		popup_brand.setFocusable(true);
		popup_brand.setAnimationStyle(R.style.filter_btn_anim);
		popup_brand.showAtLocation((View) mLoadingFramelayout.findViewById(R.id.relative_findcar_brand), Gravity.RIGHT, 0, 30);
		popup_brand.update();
		listview_findcar_brand = (ListView) layout.findViewById(R.id.list_findcar_brand);
		txt_notice = (TextView) layout.findViewById(R.id.txt_notice);// 提示信息
		// New lists for each popup; the adapters wrap these same instances, so adding to them is
		// what the lists show.
		list_findcar_brand_selling = new ArrayList<HashMap<String, Object>>();
		list_findcar_brand_all = new ArrayList<HashMap<String, Object>>();
		brandSallingAdapter = new BrandSallingAdapter(list_findcar_brand_selling, getActivity());
		brandSaleAllAdapter = new BrandSaleAllAdapter(list_findcar_brand_all, getActivity());
		return layout;
	}

	// 获得品牌下车系数据
	private void getPopListData(String brandid) {
		// The progress dialog is cancelled by message 2 or 3 or by onFailure.
		ProgressBarUtils.create(getActivity(), "加载中……", true);
		// Records which tab made this request so the callback can tell whether that tab is still
		// the current one.
		final int tab = flag;
		String url = "";
		if (flag == 1) {
			url = "http://www.car-portal.example/?m=app&c=app_car_data&a=app_sales_series&pid=" + brandid;
		} else if (flag == 2) {
			url = "http://www.car-portal.example/?m=app&c=app_car_data&a=app_all_series&pid=" + brandid;
		}
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json = responseInfo.result;
					// A reply for a tab that is no longer selected is dropped.
					if (json != null && tab == flag) {
						JSONObject jsonObject = new JSONObject(json);
						JSONArray ja = jsonObject.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> popData = new HashMap<String, Object>();
							popData.put("id", ja.getJSONObject(i).getString("id"));
							popData.put("thumb", ja.getJSONObject(i).getString("thumb"));
							popData.put("series", ja.getJSONObject(i).getString("series"));
							popData.put("brandid", ja.getJSONObject(i).getString("brandid"));
							popData.put("factoryid", ja.getJSONObject(i).getString("factoryid"));
							popData.put("cankaojia", ja.getJSONObject(i).getString("cankaojia"));
							// Each row needs all seven keys; a missing one throws and ends in the
							// failure toast.
							popData.put("sales", ja.getJSONObject(i).getString("sales"));
							// The rows go into the list of the tab that asked for them, and the
							// matching message (2 or 3) picks the adapter.
							if (flag == 1) {
								list_findcar_brand_selling.add(popData);
							} else {
								list_findcar_brand_all.add(popData);
							}
						}
						// The message number tells the handler which list and adapter to show.
						if (flag == 1) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressBarUtils.cancel();
				// getActivity returns null once the fragment is detached, so the toast is skipped
				// then.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取数据失败请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The letter overlay was added to the window manager in initBrand.
		if (mWindowManager != null) {
			// Without this the overlay window would remain after the fragment is gone.
			mWindowManager.removeView(dialog);
		}
	}
}
