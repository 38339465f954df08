/*
 * Shows a paged list of discount news for one city, loaded over HTTP, and lets the user switch
 * cities through a popup list with a letter side bar. onCreateView builds the views once and
 * reuses them. Each call then runs onCreate, which puts the saved location on the city label and
 * requests page 1. getListData turns the label into a query value, appends the parsed rows to the
 * shared list and posts to the handler, which updates the views. showCityList opens the popup and
 * starts getCity, whose sorted result arrives as handler message 2.
 */
package com.melnetia.fragment.discount;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.CityAdapter;
import com.melnetia.adapter.SituationAdapter;
import com.melnetia.entity.City;
import com.melnetia.utils.CharacterParser;
import com.melnetia.utils.PinyinComparatorCity;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.LoadingFramelayout.OnReloadListener;
import com.melnetia.views.SideBar;
import com.melnetia.views.XListView;
import com.melnetia.views.XListView.IXListViewListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State here is shared between the views, the HTTP callbacks and the handler: the row list, the
 * page counter and the city popup.
 */
@SuppressLint("InflateParams")
public class Fragment_discount_situation extends Fragment {

	/**
	 * Root view, built on the first onCreateView and kept; a non-null value means every view below
	 * is already found and wired.
	 */
	private LoadingFramelayout mLoadingFramelayout;

	private TextView txt_city;
	private XListView list_situation;

	/**
	 * Page of the next request; 1 means a fresh list, and onLoadMore raises it before fetching.
	 */
	private int pageNum = 1;
	private SituationAdapter situationAdapter;
	/**
	 * Rows with keys id, title, thumb, link, hits and date, filled by getListData and read by the
	 * adapter and the item click.
	 */
	private List<HashMap<String, Object>> list;
	private Intent intent;
	private LinearLayout layout_city;
	private PopupWindow pop_city;
	private ListView list_situation_city;
	/**
	 * Letter overlay for the side bar, added to the window manager on each opening of the popup.
	 */
	private TextView dialog;
	private View head;
	private WindowManager mWindowManager;
	private SideBar sideBar;

	private List<City> list_city;
	private CityAdapter cityAdapter;
	/**
	 * The "message" field of the last list reply, used as the served city name.
	 */
	private String message;
	/**
	 * Label text when the last list request was made, compared with message in handler case 1.
	 */
	private String cityRecord;
	/**
	 * Static, so every instance shares it; holds the saved "location" preference, empty when none
	 * was saved.
	 */
	public static String city_situation;

	@SuppressLint("CommitTransaction")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLoadingFramelayout == null) {
			mLoadingFramelayout = new LoadingFramelayout(getActivity(),
					R.layout.fragment_discount_situation);
			layout_city = (LinearLayout) mLoadingFramelayout
					.findViewById(R.id.layout_city);
			txt_city = (TextView) mLoadingFramelayout
					.findViewById(R.id.txt_city);
			txt_city.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCityList();
				}
			});

			list_situation = (XListView) mLoadingFramelayout
					.findViewById(R.id.list_situation);
			list_situation.setPullLoadEnable(true);

			list = new ArrayList<HashMap<String, Object>>();
			situationAdapter = new SituationAdapter(getActivity(), list);
			list_situation.setAdapter(situationAdapter);

			list_situation.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					intent = new Intent(getActivity(), WebViewActivity.class);
					// The row is found by id, not position, so this relies on SituationAdapter
					// returning list indexes as item ids.
					intent.putExtra("url", list.get((int) id).get("link")
							.toString());
					// The thumb value is joined to the site host, so it is treated as a path
					// relative to that host.
					intent.putExtra("img_url", "http://www.autodeals.example"
							+ list.get((int) id).get("thumb").toString());
					intent.putExtra("id", list.get((int) id).get("id")
							.toString());
					startActivity(intent);
				}
			});

			list_situation.setXListViewListener(new IXListViewListener() {
				@Override
				public void onRefresh() {
					// Clearing and notifying first empties the screen while page 1 loads;
					// getListData clears again for page 1.
					list.clear();
					situationAdapter.notifyDataSetChanged();
					pageNum = 1;
					getListData(pageNum);
				}

				@Override
				public void onLoadMore() {
					// After pages 1 and 2 have loaded, pageNum becomes 3 and that page's rows are
					// appended to the list.
					pageNum = pageNum + 1;
					getListData(pageNum);
				}
			});
		}

		// This runs on every onCreateView, so returning to the fragment rereads the saved location
		// and reloads page 1.
		onCreate();
		// A reused root may still sit in an earlier container, and a view can have only one
		// parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
		if (parent != null) {
			parent.removeView(mLoadingFramelayout);
		}

		return mLoadingFramelayout;
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the fragment; callbacks post
	 * 1 when a list page is ready, 2 when cities are ready and 3 when the server has no data for
	 * the city.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				layout_city.setVisibility(View.VISIBLE);
				list_situation.setVisibility(View.VISIBLE);
				// The server's message holds the city it actually served. If it differs from the
				// requested city, the user is told it fell back to a provincial capital, and the
				// label is changed to match. No toast once the fragment has left its activity.
				if (!cityRecord.equals(message) && getActivity() != null) {
					Toast.makeText(getActivity(), "您所定位城市没有相关降价信息，已为您自动定位到省会城市",Toast.LENGTH_SHORT).show();
				}
				txt_city.setText(message);
				// Appending rows with transcript mode off keeps the list from jumping to its end.
				list_situation.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				situationAdapter.notifyDataSetChanged();
				// Both are stopped because either a refresh or a load-more may have started this
				// request.
				list_situation.stopRefresh();
				list_situation.stopLoadMore();
				break;
			case 2:
				// Sorting happens before the adapter is built, so the adapter and the side bar
				// linked below see the ordered list.
				Collections.sort(list_city, new PinyinComparatorCity());
				cityAdapter = new CityAdapter(list_city, getActivity());
				list_situation_city.setAdapter(cityAdapter);
				list_situation_city.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				cityAdapter.notifyDataSetChanged();
				sideBar.setListViewForCity(list_situation_city);
				sideBar.setTextView(dialog);
				break;
			case 3:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "您所定位城市没有相关降价信息，已为您自动定位到全国", Toast.LENGTH_SHORT).show();
				}
				// With the label set to the nationwide text, the reload sends city=all.
				txt_city.setText("全国");
				pageNum = 1;
				getListData(pageNum);
				break;
			}
		}
	};

	private void getListData(final int pagenum) {
		if (pagenum == 1) {
			list.clear();
		}

		// Snapshot taken before the request, so it holds the requested city, not whatever the
		// label shows when the reply comes.
		cityRecord = txt_city.getText().toString();
		String city;
		if (!"全国".equals(txt_city.getText().toString())) {
			// The label becomes pinyin; a result such as "beijingshi" loses its last three letters
			// and is sent as "beijing".
			city = CharacterParser.getSelling(txt_city.getText().toString());
			// Drop the trailing "shi" (city suffix) from the pinyin name
			if ("shi".equals(city.substring(city.length() - 3, city.length()))) {
				city = city.substring(0, city.length() - 3);
			}
		} else {
			city = "all";
		}

		String url;
		// Page 1 carries no page parameter; later pages add page=n.
		if (pagenum > 1) {
			url = "http://www.autodeals.example/?m=app&c=app_benefit_data&a=app_yuhui_news_list&city=" + city
					+ "&page=" + pagenum;
		} else {
			url = "http://www.autodeals.example/?m=app&c=app_benefit_data&a=app_yuhui_news_list&city=" + city;
		}
		HttpUtils url_send = new HttpUtils();
		url_send.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The reload listener restarts from page 1, whatever page failed.
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout
						.setOnReloadListener(new OnReloadListener() {
							@Override
							public void onReload() {
								mLoadingFramelayout.startLoading();
								pageNum = 1;
								getListData(pageNum);
							}
						});
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Called before parsing, so the spinner ends even when the reply fails to parse.
				mLoadingFramelayout.completeLoading();
				JSONObject jsonobject;
				String code;
				JSONArray jsonarray;
				try {
					String json = arg0.result;
					if (json != null) {
						jsonobject = new JSONObject(json);
						code = jsonobject.getString("code");
						message = jsonobject.getString("message");
						// Codes are compared as strings; 401 hands off to case 3, 200 appends
						// rows, and any other code posts nothing.
						if ("401".equals(code)) {
							handler.sendEmptyMessage(3);
						} else if ("200".equals(code)) {
							jsonarray = jsonobject.getJSONArray("data");
							// Each field is read with getString, so a row missing a key throws and
							// ends the loop; rows already added stay in the list, but no message
							// is posted.
							for (int i = 0; i < jsonarray.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", jsonarray.getJSONObject(i)
										.getString("id"));
								map.put("title", jsonarray.getJSONObject(i)
										.getString("title"));
								map.put("thumb", jsonarray.getJSONObject(i)
										.getString("thumb"));
								map.put("link", jsonarray.getJSONObject(i)
										.getString("link"));
								map.put("hits", jsonarray.getJSONObject(i)
										.getString("hits"));
								map.put("date", jsonarray.getJSONObject(i)
										.getString("date"));
								list.add(map);
							}
							// The views are updated through the handler, not in this callback.
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showCityList() {
		// A second tap on the label while the popup is open just closes it.
		if (pop_city != null && pop_city.isShowing()) {
			pop_city.dismiss();
			return;
		}

		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mLayoutInflater.inflate(R.layout.popup_situation_city,
				null);

		int width = ScreenUtils.getWidth(getActivity());
		int heigth = ScreenUtils.getHeigth(getActivity());

		// Half the screen wide and four fifths high, in integer steps: 1080x1920 gives 270*2=540
		// by 1920-384=1536.
		pop_city = new PopupWindow(layout, width / 4 * 2, heigth
				- heigth / 5);
		// A background together with focusability lets outside touches and Back dismiss the popup.
		pop_city.setBackgroundDrawable(new BitmapDrawable());
		pop_city.setFocusable(true);
		pop_city.setAnimationStyle(R.style.filter_btn_anim);
		pop_city.showAtLocation(
				(View) getActivity().findViewById(R.id.linear_situation),
				Gravity.RIGHT, 0, 30);
		pop_city.update();

		TextView txt_gps_city = (TextView) layout
				.findViewById(R.id.txt_gps_city);
		// With no saved location the row shows a placeholder, and tapping it selects the
		// nationwide list.
		if (city_situation == null || city_situation.equals("")) {
			txt_gps_city.setText("无");
		} else {
			txt_gps_city.setText(city_situation);
		}
		txt_gps_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (city_situation == null || city_situation.equals("")) {
					txt_city.setText("全国");
				} else {
					txt_city.setText(city_situation);
				}
				pageNum = 1;
				getListData(pageNum);
				pop_city.dismiss();
			}
		});

		list_situation_city = (ListView) layout
				.findViewById(R.id.list_situation_city);
		sideBar = (SideBar) layout.findViewById(R.id.sideBar);
		// Each opening inflates a new letter overlay and adds it to the window manager; closing the
		// popup removes it again.
		dialog = (TextView) LayoutInflater.from(layout.getContext()).inflate(
				R.layout.list_position, null);
		dialog.setVisibility(View.INVISIBLE);
		head = LayoutInflater.from(layout.getContext()).inflate(
				R.layout.header, null);
		list_situation_city.addHeaderView(head, null, false);

		mWindowManager = (WindowManager) layout.getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// A square a quarter of the screen wide, e.g. 270x270 on a 1080-wide screen; it takes
		// neither focus nor touches, so the popup keeps input.
		int mWidth = ScreenUtils.getWidth(layout.getContext()) / 4;
		int mHeight = mWidth;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(mWidth,
				mHeight, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(dialog, lp);
		// Pairs the addView above, so each opening adds one overlay and each dismissal removes it.
		pop_city.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mWindowManager.removeView(dialog);
			}
		});

		// A new list for each opening, filled by getCity's callback; cities are fetched again
		// every time.
		list_city = new ArrayList<City>();
		getCity();

		list_situation_city.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index by id as with the main list: the header view shifts positions, so
				// CityAdapter's ids must be list indexes. The header is not selectable.
				String city_name = list_city.get((int) id).getName().toString();
				txt_city.setText(city_name);
				pageNum = 1;
				getListData(pageNum);
				pop_city.dismiss();
			}
		});
	}

	/**
	 * Failures are ignored, leaving the popup's city list empty; on success every city is added
	 * and message 2 sorts and shows them.
	 */
	private void getCity() {
		final String url = "http://www.autodeals.example/?m=app&c=app_benefit_data&a=app_yuhui_city_list";
		HttpUtils url_send = new HttpUtils();
		url_send.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jsonobject;
				JSONArray jsonarray;
				try {
					String json = arg0.result;
					if (json != null) {
						jsonobject = new JSONObject(json);
						jsonarray = jsonobject.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonData = jsonarray.getJSONObject(i);
							City city = new City();
							city.setId(jsonData.getString("id"));
							city.setPid(jsonData.getString("pid"));
							city.setName(jsonData.getString("name"));
							city.setEname(jsonData.getString("ename"));
							city.setOrder(jsonData.getString("order"));
							city.setHide(jsonData.getString("hide"));
							list_city.add(city);
						}
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Not the lifecycle callback; onCreateView calls it to restore the saved city and load page 1.
	 */
	public void onCreate() {
		city_situation = SharedPreferencesUtils.get(getActivity(), "location", "").toString();
		if (city_situation == null || city_situation.equals("")) {
			txt_city.setText("全国");
		} else {
			txt_city.setText(city_situation);
		}
		pageNum = 1;
		getListData(pageNum);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reattaching and notifying makes the list redraw rows changed while the fragment was
		// paused.
		list_situation.setAdapter(situationAdapter);
		situationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A city popup still open goes with the screen, and its letter overlay with it.
		if (pop_city != null && pop_city.isShowing()) {
			pop_city.dismiss();
		}
	}
}
