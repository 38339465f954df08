/*
 * Shows the recommended feed: a carousel of focus images, an ad slot, a featured video and a paged
 * list of news items, all filled from JSON over HTTP. Loading is a chain driven by the handler's
 * message codes: the carousel request sends 2, which starts the ad request; that sends 3, which
 * starts the video request; that sends 4, which starts the news page request and sets up refresh
 * and paging. A finished news page sends 1, which rebuilds the header views and refreshes the
 * list. The isRefreash flag and pageNum are shared by pull-to-refresh, load-more and the request
 * callbacks, so that only one request cycle runs at a time.
 */
package com.melnetia.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.R;
import com.melnetia.activity.LiveListActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.SuperPlayerActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.ImageAdapter;
import com.melnetia.adapter.RecommendedAdapter;
import com.melnetia.application.MyApplication;
import com.melnetia.refresh.LoadingFooter;
import com.melnetia.refresh.PtrClassicFrameLayout;
import com.melnetia.refresh.PtrDefaultHandler;
import com.melnetia.refresh.PtrFrameLayout;
import com.melnetia.refresh.PtrHandler;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.TextToolUtils;
import com.melnetia.views.ChildViewPager;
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

public class Fragment_main_recommended extends Fragment {
	private LoadingFramelayout mLoadingFramelayout;
	private PtrClassicFrameLayout mPtrFrame;
	private RecommendedAdapter newCarListAdapter;
	private ImageAdapter viewPagerAdapter;
	private ListView listView;
	/**
	 * 存放新车资讯的k-v
	 */
	private List<HashMap<String, Object>> newsList;
	/**
	 * Created once in onCreateView and used only to delay the news requests, apart from the
	 * message-driven handler below.
	 */
	private Handler mHandler;
	private LoadingFooter mLoadingFooter;
	/**
	 * 判断是否为刷新状态
	 */
	private boolean isRefreash = false;
	/**
	 * Screen width in pixels, read once; every header size below (carousel, ads, video) is derived
	 * from it.
	 */
	private int width;
	private LinearLayout lay_ad_video;
	private ImageView img_play;
	private RelativeLayout relay_video_info2;
	private ChildViewPager viewPager;
	private View head_newcar;
	/**
	 * 存放图片的k-v
	 */
	private List<HashMap<String, String>> pagerList;
	/**
	 * 存放广告信息的k-v
	 */
	private List<HashMap<String, String>> adList;
	/**
	 * 存放视频直播信息的k-v
	 */
	private List<HashMap<String, Object>> listForVideo;
	private View view_line;
	private View view_line2;

	private LinearLayout dotGroup;
	/**
	 * One indicator per carousel page; setCurDot keeps exactly one of them white.
	 */
	private ImageView[] dots;
	private ImageView dot;
	/**
	 * 页面切换时间
	 */
	private int autoChangeTime = 3000;
	/**
	 * Auto-advance task built in initViewPager; it posts the next page index to viewHandler.
	 */
	private Runnable runnable;

	private List<RelativeLayout> viewlist;
	/**
	 * Last page of news requested; loadingNext raises it before fetching and a failed fetch lowers
	 * it back.
	 */
	private int pageNum = 1;
	/**
	 * 是否有广告
	 */
	private boolean isHaveAd = false;
	/**
	 * 是否有视频
	 */
	private boolean isHaveVideo = false;
	/**
	 * 判断广告图片的布局
	 */
	private boolean isTongLan = false;
	private Intent intent;
	private String username = null;
	private String nickname = null;
	private String userphone = null;
	private String usericon = null;
	private String token;

	/**
	 * Steps the load chain: 2 after carousel data, 3 after ads, 4 after video, 1 after a news
	 * page; each code starts the next request or, for 1, draws the results.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Header views are rebuilt from the lists filled earlier in the chain, so this
				// only runs after a news page has been received or has failed to parse.
				initViewPager();
				initAd();
				initVideo();
				view_line2.setVisibility(View.VISIBLE);
				newCarListAdapter.notifyDataSetChanged();

				// The footer exists here because message 4 always runs initRefresh before any news
				// request can complete.
				mLoadingFooter.setState(LoadingFooter.State.Idle);
				isRefreash = false;
				break;
			case 2:

				getAdDate();
				break;

			case 3:
				getVideoData();
				break;
			case 4:
				// A first load fetches the current page after 1 s; a pull-to-refresh (isRefreash
				// set by firstLoading) restarts from page 1, empties the list and ends the pull
				// animation after 2 s.
				if (!isRefreash) {

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getNetData(pageNum);

						}
					}, 1000);
				} else {
					pageNum = 1;

					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {

							newsList.clear();
							newCarListAdapter.notifyDataSetChanged();
							getNetData(pageNum);
							mPtrFrame.refreshComplete();
						}
					}, 2000);
				}

				// Called on each pass through message 4; the footer is added only once, but the
				// refresh handler and scroll listener are set again each time.
				initRefresh();
				break;

			}
		}
	};
	/**
	 * Each message's what field is a carousel page index, handed straight to setCurView.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			setCurView(msg.what);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The whole layout is built only on the first call and reused afterwards, so data already
	 * loaded survives the view being recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (mLoadingFramelayout == null) {
			//首次打开应用,从网络加载数据
			mLoadingFramelayout = new LoadingFramelayout(getActivity(),
					R.layout.fragment_main_recommend);
			mHandler = new Handler();
			// Screen width is read from the default display's metrics and drives every size set
			// later in the header.
			DisplayMetrics dm = new DisplayMetrics();
			//获取屏幕分辨率
			// 取得窗口属性

			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			// 窗口的宽度

			width = dm.widthPixels;

			// 设置头布局
			head_newcar = LayoutInflater.from(getActivity()).inflate(R.layout.head_recommend, null);
			lay_ad_video = (LinearLayout) head_newcar
					.findViewById(R.id.lay_ad_video);

			img_play = (ImageView) head_newcar.findViewById(R.id.img_play);

			relay_video_info2 = (RelativeLayout) head_newcar
					.findViewById(R.id.relay_video_info2);

			listForVideo = new ArrayList<HashMap<String, Object>>();

			adList = new ArrayList<HashMap<String, String>>();
			view_line = head_newcar.findViewById(R.id.view_line);
			view_line2 = head_newcar.findViewById(R.id.view_line2);
			pageNum = 1;
			// Starts the load chain; each later step is triggered from a callback of the step
			// before it.
			getImgUrls();// 轮播的视图图片

			initView(mLoadingFramelayout);

		}
		// A View can have only one parent, so the reused layout is detached from its previous
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) mLoadingFramelayout.getParent();
		if (parent != null) {
			parent.removeView(mLoadingFramelayout);
		}

		return mLoadingFramelayout;
	}

	/**
	 * Wires the list and its header and binds the adapter to newsList, which the news callbacks
	 * fill in place.
	 */
	private void initView(View contentView) {

		mPtrFrame = (PtrClassicFrameLayout) contentView
				.findViewById(R.id.rotate_header_list_view_frame);

		// 1.初始化listview

		listView = (ListView) contentView.findViewById(R.id.list_newcar);

		// The header is added before setAdapter, so the list wraps the adapter and the header
		// takes the first row position.
		listView.addHeaderView(head_newcar);

		newsList = new ArrayList<HashMap<String, Object>>();
		//适配器视图
		newCarListAdapter = new RecommendedAdapter(getActivity(), newsList);
		listView.setAdapter(newCarListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// 表头与脚布局的id为-1，不是新闻行
				if (arg3 < 0) {
					return;
				}
				// Tag "2" marks a video row, which plays through the player by its vuid; every
				// other row opens its link in the web view with the thumbnail made absolute.
				if (newsList.get((int) arg3).get("tag").toString()
						.equals("2")) {

					try {
						String vuid = newsList.get((int) arg3).get("vuid")
								.toString();
						String nickname = newsList.get((int) arg3)
								.get("nickname").toString();
						String title = newsList.get((int) arg3).get("title")
								.toString();
						String date = newsList.get((int) arg3).get("date")
								.toString();
						String introduce = newsList.get((int) arg3)
								.get("introduce").toString();

						String type = newsList.get((int) arg3).get("type")
								.toString();

						// An empty vuid starts nothing; a missing key throws and is caught below,
						// so a bad row click only logs.
						if (!TextUtils.isEmpty(vuid)) {
							startLeCloudVodLive(vuid, title, date, nickname,
									introduce, type);
						}

					} catch (Exception e) {
						Log.e("TAG", e.getMessage());
						e.printStackTrace();
					}

				} else {
					String link = newsList.get((int) arg3).get("link")
							.toString();
					// The feed returns thumb paths relative to the site root, so the host is
					// prepended here.
					String imgUrl = "http://www.autonews.example"
							+ newsList.get((int) arg3).get("imgUrl").toString();
					String id = newsList.get((int) arg3).get("id").toString();
					intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("url", link);
					intent.putExtra("img_url", imgUrl);
					startActivity(intent);

				}

			}
		});

	}

	/**
	 * 获取网络数据
	 */
	private void getNetData(int pageNum) {
		// Any pageNum of 1 or less, including 0 after a failed first load, requests page 1.
		String urlPath;
		if (pageNum > 1) {
			urlPath = "http://www.autonews.example/?m=app&c=app_news_data&a=app_latest_news2&page=" + pageNum;
		} else {
			urlPath = "http://www.autonews.example/?m=app&c=app_news_data&a=app_latest_news2&page=" + "1";
		}
		// Each request gets a fresh client with 2 s connect and read timeouts and up to 10
		// retries.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(2000);
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.configSoTimeout(2000);
		httpUtils.configRequestRetryCount(10);

		httpUtils.send(HttpRequest.HttpMethod.GET, urlPath,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 结束请求状态，失败的页下次重新请求；首次加载时也关闭加载页
						isRefreash = false;
						// The parameter is the page that just failed, so the field goes back one
						// page; for example, a failed page 3 leaves pageNum at 2, and the next
						// loadingNext asks for page 3 again.
						Fragment_main_recommended.this.pageNum = pageNum - 1;
						mLoadingFooter.setState(LoadingFooter.State.InvalidateNet);
						// Also hides the full-screen loading view when the very first page fails.
						mLoadingFramelayout.completeLoading();
					}


					@Override
					public void onSuccess(ResponseInfo<String> info) {

						try {
							String jsonString = info.result;
							if (jsonString != null) {
								JSONObject jsonObject = new JSONObject(
										jsonString);
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo = jsonArray.getJSONObject(i);
									HashMap<String, Object> newsMap = new HashMap<String, Object>();
									// Server fields are stored under the names the adapter and
									// click handler read: thumb becomes imgUrl, c_type becomes
									// type, vu becomes vuid and desc becomes introduce.
									newsMap.put("id", jo.getString("id"));
									newsMap.put("n_id", jo.getString("n_id"));
									newsMap.put("v_id", jo.getString("v_id"));
									newsMap.put("imgUrl", jo.getString("thumb"));
									newsMap.put("imgUrl2",
                                            jo.getString("thumb2"));
									newsMap.put("imgUrl3",
                                            jo.getString("thumb3"));

									newsMap.put("type", jo.getString("c_type"));

									newsMap.put("title", jo.getString("title"));
									newsMap.put("date", jo.getString("date"));
									newsMap.put("link", jo.getString("link"));
									newsMap.put("vuid", jo.getString("vu"));
									newsMap.put("nickname",
											jo.getString("nickname"));
									newsMap.put("time_long",
											jo.getString("time_long"));
									newsMap.put("introduce", jo.getString("desc"));
									newsMap.put("tag", jo.getString("tag"));

									// Rows are appended, so a new page extends the list; only the
									// refresh branch of message 4 clears it first.
									newsList.add(newsMap);
								}
								handler.sendEmptyMessage(1);
							}

						} catch (Exception e) {
							Log.e("TAG", e.getMessage());
							e.printStackTrace();
							// Even a page that fails to parse sends 1, so the footer returns to
							// Idle and isRefreash is cleared.
							handler.sendEmptyMessage(1);
						}

					}
				});
	}

	/**
	 * 下拉刷新
	 */
	private void initRefresh() {

		// 2. 脚布局
		if (mLoadingFooter == null) {
			// The footer is created once and kept as the last row of the list for the life of the
			// view.
			mLoadingFooter = new LoadingFooter(getActivity());

			listView.addFooterView(mLoadingFooter.getView());
		}
		//4.脚布局初始状态
		mLoadingFooter.setState(LoadingFooter.State.Idle);

		// 3. 下拉刷新
		mPtrFrame.setPtrHandler(new PtrHandler() {
			// A pull while a request is already running (isRefreash true) is closed at once
			// instead of starting a second cycle.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				if (!isRefreash) {
					firstLoading();// 下拉刷新
				} else {
					mPtrFrame.refreshComplete();
				}

			}

			// Pulling is allowed only when the list content is already scrolled to its top.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// 加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Both counters are refreshed on every onScroll and read only when the scroll state
			// changes.
			private int lastIndex = 0; // 最后一条数据的索引
			private int totalItemCount = 0; // 总共的数据量

			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {

				// 未在请求数据，且脚布局处于空闲状态
				if (!isRefreash
						&& mLoadingFooter.getState() == LoadingFooter.State.Idle) {
					//当前索引大于总数据时开始加载下一页
					if (lastIndex >= totalItemCount && totalItemCount != 0
							&& newCarListAdapter.getCount() > 0) {

						loadingNext();// 加载下一页数据
					}
				} else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet) {// 提示网络问题时，脚布局不可见则恢复空闲状态

					// After a network error the footer stays in InvalidateNet until it has been
					// scrolled out of view, which stops repeated automatic retries while it is on
					// screen.
					if (!mLoadingFooter.getView().isShown())
						mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				this.lastIndex = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
	}

	/**
	 * 加载下一页数据
	 */
	private void loadingNext() {
		// 进入请求数据状态
		isRefreash = true;
		// Sets the busy flag first, so scrolling and pulling are ignored until the fetch callback
		// clears it.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// The page number is raised before the request; onFailure lowers it again.
		pageNum++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNetData(pageNum);
			}
		}, 2000);

	}

	/**
	 * 第一次刷新
	 */
	private void firstLoading() {

		// 进入请求数据状态
		isRefreash = true;

		// With isRefreash now true, message 4 later takes the refresh branch: it resets pageNum,
		// clears the list and ends the pull animation.
		mLoadingFooter.setState(LoadingFooter.State.Idle);

		getImgUrls();// 轮播的视图图片

	}

	/**
	 * 获取轮播的视图图片
	 */
	private void getImgUrls() {

		// A new list replaces the old one, so each refresh builds the carousel only from the
		// latest response.
		pagerList = new ArrayList<HashMap<String, String>>();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(2000);
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.configSoTimeout(2000);
		httpUtils.configRequestRetryCount(10);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.autonews.example/?m=app&c=app_news_data&a=app_focus_images", new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the loading view shows its error state, and its reload button
						// starts this same request again.
						mLoadingFramelayout.loadingFailed();

						mLoadingFramelayout
								.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
									@Override
									public void onReload() {
										mLoadingFramelayout.startLoading();
										getImgUrls();
									}
								});

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						try {
							String jsonString = info.result;
							if (jsonString != null) {
								JSONObject jsonObject = new JSONObject(
										jsonString);
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");

								for (int i = 0; i < jsonArray.length(); i++) {

									HashMap<String, String> newsMap = new HashMap<String, String>();
									JSONObject jo = jsonArray.getJSONObject(i);
									newsMap.put("id", jo.getString("id"));
									newsMap.put("stitle", jo.getString("stitle"));
									// Focus-image thumbs are also relative, so the host is
									// prepended before they reach Glide.
									newsMap.put(
											"thumb",
											"http://www.autonews.example"
													+ jo.getString("thumb"));
									newsMap.put("link", jo.getString("link"));

									pagerList.add(newsMap);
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
	 * 获取广告
	 */
	private void getAdDate() {
		// Ad data feeds initAd; whatever the response, the chain continues to the video step with
		// message 3, except when parsing throws.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(2000);
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.configSoTimeout(2000);
		httpUtils.configRequestRetryCount(10);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.autonews.example/?m=app&c=app_ad_data&a=app_ad_data",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						isHaveAd = false;
						handler.sendEmptyMessage(3);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							String jsonString = responseInfo.result;
							if (jsonString != null) {

								JSONObject jsonObject = new JSONObject(
										jsonString);
								String code = jsonObject.getString("code");
								// Only a code of "200" counts as success; any other code clears
								// isHaveAd and moves on.
								if (!TextUtils.isEmpty(code) && "200".equals(code)) {
									isHaveAd = jsonObject.getJSONArray("data").length() > 0;
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");

									// A single ad selects the full-width banner layout; otherwise
									// the entries are used as the two half-width images.
									if (jsonArray.length() == 1) {
										isTongLan = true;
										HashMap<String, String> adMap = new HashMap<String, String>();
										JSONObject jsonObject2 = jsonArray
												.getJSONObject(0);

										adMap.put("title",
												jsonObject2.getString("title"));
										adMap.put(
												"thumb",
												"http://www.autonews.example"
														+ jsonObject2
														.getString("thumb"));
										adMap.put("link",
												jsonObject2.getString("link"));
										adMap.put("click",
												jsonObject2.getString("click"));
										adMap.put("visible",
												jsonObject2.getString("visible"));
										// The visible flag overrides the length check made above;
										// in the loop below, each entry overwrites it, so the last
										// entry's flag decides whether ads are shown.
										if (jsonObject2
												.getString("visible")
												.equals("true")) {
											isHaveAd = true;
										} else {
											isHaveAd = false;

										}
										adList.add(adMap);

									} else {

										for (int i = 0; i < jsonArray.length(); i++) {

											HashMap<String, String> adMap = new HashMap<String, String>();
											JSONObject jsonObject2 = jsonArray
													.getJSONObject(i);

											adMap.put("title",
													jsonObject2.getString("title"));
											adMap.put(
													"thumb",
													"http://www.autonews.example"
															+ jsonObject2
															.getString("thumb"));
											adMap.put("link",
													jsonObject2.getString("link"));
											adMap.put("click",
													jsonObject2.getString("click"));
											adMap.put("visible",
													jsonObject2.getString("visible"));
											if (jsonObject2
													.getString("visible")
													.equals("true")) {
												isHaveAd = true;
											} else {
												isHaveAd = false;

											}
											adList.add(adMap);

										}
									}

									handler.sendEmptyMessage(3);

								} else {
									isHaveAd = false;
									handler.sendEmptyMessage(3);
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

	}

	/**
	 * 获取视频数据
	 */
	private void getVideoData() {

		// Video data feeds initVideo; success, a non-200 code and network failure all send 4,
		// which goes on to the news request.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(2000);
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.configSoTimeout(2000);
		httpUtils.configRequestRetryCount(10);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.autonews.example/?m=app&c=app_video&a=app_video_ad",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						isHaveVideo = false;
						handler.sendEmptyMessage(4);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							String jsonString = responseInfo.result;
							if (jsonString != null) {

								JSONObject jsonObject = new JSONObject(
										jsonString);
								String code = jsonObject.getString("code");
								if (!TextUtils.isEmpty(code) && "200".equals(code)) {

									isHaveVideo = jsonObject.getJSONArray("data").length() > 0;

									JSONArray jsonArray = jsonObject
											.getJSONArray("data");

									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject jsonObject2 = jsonArray.getJSONObject(i);
										HashMap<String, Object> videoMap = new HashMap<String, Object>();
										// The server's activityId is stored under the lower-case
										// key activityid, which the click handler in initVideo
										// reads.
										videoMap.put("activityid",
												jsonObject2.getString("activityId"));
										videoMap.put("type_name",
												jsonObject2.getString("type_name"));
										videoMap.put("time_long",
												jsonObject2.getString("time_long"));
										videoMap.put("vuid",
												jsonObject2.getString("vuid"));

										videoMap.put("link",
												jsonObject2.getString("link"));
										videoMap.put("nickname",
												jsonObject2.getString("nickname"));
										videoMap.put("roomid",
												jsonObject2.getString("roomid"));
										videoMap.put("title",
												jsonObject2.getString("title"));
										videoMap.put("thumb",
												jsonObject2.getString("thumb"));
										videoMap.put("time",
												jsonObject2.getString("time"));

										videoMap.put("icon",
												jsonObject2.getString("icon"));
										videoMap.put("introduce",
												jsonObject2.getString("introduce"));

										videoMap.put("visible",
												jsonObject2.getString("visible"));
										// As with ads, each entry overwrites isHaveVideo, so the
										// last entry's visible flag decides whether the video
										// block appears.
										if (jsonObject2.getString("visible")
												.equals("true")) {
											isHaveVideo = true;
										} else {
											isHaveVideo = false;

										}

										listForVideo.add(videoMap);

									}

									handler.sendEmptyMessage(4);

								} else {
									isHaveVideo = false;
									handler.sendEmptyMessage(4);

								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * 配置广告
	 */
	private void initAd() {
		// Chooses between no ad, one full-width banner and two half-width images, using isHaveAd
		// and isTongLan from getAdDate.
		ImageView img_order_entry = (ImageView) head_newcar
				.findViewById(R.id.img_order_entry);

		ImageView img_ad = (ImageView) head_newcar.findViewById(R.id.img_ad);
		ImageView img_ad_tonglan = (ImageView) head_newcar
				.findViewById(R.id.img_ad_tonglan);

		if (!isHaveAd) {
			img_order_entry.setVisibility(View.GONE);
			img_ad.setVisibility(View.GONE);
			img_ad_tonglan.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);

			if (isTongLan) {

				img_order_entry.setVisibility(View.GONE);
				img_ad.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) img_ad_tonglan
						.getLayoutParams();
				layoutparams.width = width;
				// Integer division runs first, so a 1080 px width gives 1080 / 200 = 5 and a
				// height of 5 * 87 = 435 px.
				layoutparams.height = layoutparams.width / 200 * 87;
				img_ad_tonglan.setLayoutParams(layoutparams);

				String ad_imgURL = adList.get(0).get("thumb");
				Glide.with(getActivity()).load(ad_imgURL)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.placeholder(R.drawable.default_pic_tonglan)
						.into(img_ad_tonglan);

				img_ad_tonglan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A click does nothing unless the ad's click flag is "true"; an empty link
						// opens the live list titled by the ad instead of a web page.
						if (adList.get(0).get("click").equals("true")) {

							if (!TextUtils.isEmpty(adList.get(0).get("link"))) {
								intent = new Intent(getActivity(),
										WebViewActivity.class);
								intent.putExtra("img_url", ad_imgURL);
								intent.putExtra("url", adList.get(0).get("link"));
								startActivity(intent);
							} else {
								intent = new Intent(getActivity(),
										LiveListActivity.class);
								intent.putExtra("title", adList.get(0).get("title"));
								startActivity(intent);
							}

						}
					}
				});

			} else {

				img_ad_tonglan.setVisibility(View.GONE);
				// 设置两张广告图片的宽高
				LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) img_order_entry
						.getLayoutParams();
				layoutparams.width = width / 2;
				// Each image takes half the width; for 1080 px that is 540, and 540 / 145 = 3
				// gives a height of 3 * 72 = 216 px.
				layoutparams.height = layoutparams.width / 145 * 72;
				img_order_entry.setLayoutParams(layoutparams);

				LinearLayout.LayoutParams layoutparams2 = (LinearLayout.LayoutParams) img_ad
						.getLayoutParams();
				layoutparams2.width = width / 2;
				layoutparams2.height = layoutparams2.width / 145 * 72;
				img_ad.setLayoutParams(layoutparams2);

				String ad_imgURL = adList.get(0).get("thumb");
				Glide.with(getActivity()).load(ad_imgURL)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.placeholder(R.drawable.default_pic_ad)
						.error(R.drawable.default_pic_ad)
						.into(img_ad);

				img_ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (adList.get(0).get("click").equals("true")) {
							if (!TextUtils.isEmpty(adList.get(0).get("link"))) {
								intent = new Intent(getActivity(), WebViewActivity.class);
								intent.putExtra("url", adList.get(0).get("link"));
								startActivity(intent);
							} else {
								intent = new Intent(getActivity(), LiveListActivity.class);
								intent.putExtra("title", adList.get(0).get("title"));
								startActivity(intent);
							}

						}
					}
				});

				// The two-image layout reads entries 0 and 1: entry 0 goes to img_ad and entry 1
				// to img_order_entry.
				String ad_imgURL2 = adList.get(1).get("thumb");
				Glide.with(getActivity()).load(ad_imgURL2)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.placeholder(R.drawable.default_pic_ad)
						.error(R.drawable.default_pic_ad)
						.into(img_order_entry);

				img_order_entry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (adList.get(1).get("click").equals("true")) {
							if (!TextUtils.isEmpty(adList.get(1).get("link"))) {
								intent = new Intent(getActivity(),
										WebViewActivity.class);
								intent.putExtra("url", adList.get(1).get("link"));
								startActivity(intent);
							} else {
								intent = new Intent(getActivity(),
										LiveListActivity.class);
								intent.putExtra("title", adList.get(1).get("title"));
								startActivity(intent);
							}

						}
					}
				});

			}

		}

	}

	/**
	 * 配置视频模块
	 */
	private void initVideo() {
		// Draws only the first video entry; the block is hidden when isHaveVideo is false.
		ImageView img_live = (ImageView) head_newcar.findViewById(R.id.img_live);

		ImageView img_liveing = (ImageView) head_newcar
				.findViewById(R.id.img_liveing);

		TextView txt_live_title = (TextView) head_newcar
				.findViewById(R.id.txt_live_title);
		TextView txt_live_type = (TextView) head_newcar
				.findViewById(R.id.txt_live_type);
		TextView txt_live_date = (TextView) head_newcar
				.findViewById(R.id.txt_live_date);
		TextView txt_live_host = (TextView) head_newcar
				.findViewById(R.id.txt_live_host);

		ViewGroup.LayoutParams layoutparams = img_live
				.getLayoutParams();
		layoutparams.width = width;
		// The video image is sized 3:2 to the screen width; for example 1080 * 400 / 600 = 720 px
		// high.
		layoutparams.height = width * 400 / 600;
		img_live.setLayoutParams(layoutparams);
		if (isHaveVideo) {
			lay_ad_video.setVisibility(View.VISIBLE);

			img_play.setVisibility(View.VISIBLE);
			relay_video_info2.setVisibility(View.VISIBLE);

			Glide.with(MyApplication.context)
					.load(listForVideo.get(0).get("thumb").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic)
					.into(img_live);

			txt_live_title
					.setText(listForVideo.get(0).get("title").toString());
			txt_live_type.setText(listForVideo.get(0).get("type_name")
					.toString());
			txt_live_date.setText(listForVideo.get(0).get("time").toString());
			txt_live_host.setText("主播："
					+ listForVideo.get(0).get("nickname").toString());

			// The live badge is shown exactly when the entry has no vuid, that is when it is not
			// an on-demand video.
			if (TextUtils.isEmpty((listForVideo.get(0).get("vuid").toString()))) {
				img_liveing.setVisibility(View.VISIBLE);

			} else {
				img_liveing.setVisibility(View.GONE);

			}

			img_live.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Login details are read from preferences at click time, so a login made after
					// this header was built is still seen.
					userphone = (String) SharedPreferencesUtils.get(
							getActivity(), "phone", "");
					username = (String) SharedPreferencesUtils.get(
							getActivity(), "username", "");
					nickname = (String) SharedPreferencesUtils.get(
							getActivity(), "nickname", "");
					usericon = (String) SharedPreferencesUtils.get(
							getActivity(), "icon", "");
					try {
						String activity_id = listForVideo.get(0)
								.get("activityid").toString();
						String vuid = listForVideo.get(0).get("vuid").toString();
						String roomid = listForVideo.get(0).get("roomid")
								.toString();
						String link = listForVideo.get(0).get("link")
								.toString();
						String nickname = listForVideo.get(0).get("nickname")
								.toString();
						String icon = listForVideo.get(0).get("icon")
								.toString();
						String title = listForVideo.get(0).get("title")
								.toString();
						String date = listForVideo.get(0).get("time")
								.toString();
						String introduce = listForVideo.get(0)
								.get("introduce").toString();
						String type = listForVideo.get(0).get("type_name")
								.toString();
						// The three checks are independent: each non-empty identifier (vuid,
						// activity id, link) starts the player once.
						if (!TextUtils.isEmpty(vuid)) {
							startLeCloudVodLive(vuid, title, date, nickname,
									introduce, type);
						}

						if (!TextUtils.isEmpty(activity_id)) {
							startLeCloudActionLive(activity_id, title, roomid,
									nickname, icon, introduce, type);
						}

						if (!TextUtils.isEmpty(link)) {
							// Opening by link needs a logged-in user; with no stored username the
							// login screen opens instead.
							if (username == null || username.equals("")) {
								Intent intent = new Intent(getActivity(),LoginActivity.class);
								startActivity(intent);
							} else {
								token = (String) SharedPreferencesUtils.get(
										getActivity(), "token", "");
								startLeCloudMobileLive(link, title, roomid,
										nickname, icon, introduce, type);
							}

						}

					} catch (Exception e) {
						Log.e("TAG", e.getMessage());
						e.printStackTrace();
					}

				}
			});

		} else {

			lay_ad_video.setVisibility(View.GONE);
			img_play.setVisibility(View.GONE);
			relay_video_info2.setVisibility(View.GONE);

		}

	}

	/**
	 * The activity id goes to the player under the "activityId" key, with time sent as null.
	 */
	private void startLeCloudActionLive(final String activity_id, final String title,
                                        final String roomid, final String nickname, final String icon,
                                        final String introduce, final String type) {
		startPlayer("activityId", activity_id, title, null, nickname, introduce, type);
	}

	/**
	 * The link goes to the player under the "link" key, with time sent as null.
	 */
	private void startLeCloudMobileLive(final String link, final String title,
                                        final String roomid, final String nickname, final String icon,
                                        final String introduce, final String type) {
		startPlayer("link", link, title, null, nickname, introduce, type);
	}

	/**
	 * Only this on-demand path passes a time value, taken from the row or entry date.
	 */
	private void startLeCloudVodLive(final String vuid, final String title,
                                     final String time, final String hostname, final String introduce,
                                     final String type) {
		startPlayer("vuid", vuid, title, time, hostname, introduce, type);
	}

	/** Opens the player on the video ("vuid"), the live ("link") or the action live ("activityId"). */
	private void startPlayer(String key, String value, String title, String time,
                             String hostname, String introduce, String type) {

		// All values travel in one Bundle under the "data" extra; the key name tells the player
		// which kind of source the value is.
		Intent intent = new Intent(getActivity(), SuperPlayerActivity.class);
		Bundle data = new Bundle();
		data.putString(key, value);
		data.putString("title", title);
		data.putString("time", time);
		data.putString("hostname", hostname);
		data.putString("introduce", introduce);
		data.putString("type", type);
		intent.putExtra("data", data);
		startActivity(intent);

	}

	/**
	 * 配置自动播放器
	 */
	private void initViewPager() {
		// Hides the full-screen loading view; it runs on message 1, so the first screen appears
		// only after the whole chain has finished.
		mLoadingFramelayout.completeLoading();

		viewPager = (ChildViewPager) head_newcar.findViewById(R.id.viewpager);
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		layoutparams.width = width;
		// The carousel keeps a 41:25 ratio; for 1080 px width, 27000 / 41 gives 658 px.
		layoutparams.height = layoutparams.width * 25 / 41;
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();

		viewlist = new ArrayList<RelativeLayout>();
		RelativeLayout[] views = new RelativeLayout[pagerList.size()];

		for (int i = 0; i < pagerList.size(); i++) {

			RelativeLayout view_pager_item = (RelativeLayout) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.item_newcar_viewpager, null);
			view_pager_item.setLayoutParams(layoutparams);
			TextView txt_img_title = (TextView) view_pager_item
					.findViewById(R.id.txt_newcar_img_title);
			txt_img_title.setSingleLine(true);
			txt_img_title.setText(pagerList.get(i).get("stitle").toString());
			txt_img_title.setTextSize(20);

			ImageView image = (ImageView) view_pager_item
					.findViewById(R.id.img_newcar_viewpager);
			String path = pagerList.get(i).get("thumb").toString();
			Glide.with(getActivity()).load(path)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.default_pic)
					.override(width, width * 25 / 41)
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.into(image);

			// The item id is kept in the image tag; clicks read the current pagerList entry rather
			// than this tag.
			image.setTag(pagerList.get(i).get("id").toString());

			views[i] = view_pager_item;
			viewlist.add(views[i]);

		}
		viewPagerAdapter = new ImageAdapter(viewlist);
		viewPager.setAdapter(viewPagerAdapter);
		// 设置触摸监听器
		viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {

				/*
				 * 网页跳转界面
				 */

				String url = pagerList.get(viewPager.getCurrentItem()).get("link").toString();
				String img_url = pagerList.get(viewPager.getCurrentItem()).get("thumb").toString();
				String id = pagerList.get(viewPager.getCurrentItem()).get("id").toString();

				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("img_url", img_url);
				// The id extra is added only when it is non-empty.
				if (id != null) {
					if (!id.equals("")) {
						intent.putExtra("id", id);/* 当ID不为空时传给WebView */
					}
				}
				startActivity(intent);


			}
		});
		//配置监听器
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

						// Each page change, manual or automatic, restarts the 3000 ms countdown,
						// so a swipe always gets a full interval before the next automatic move.
						setCurDot(position);
						viewHandler.removeCallbacks(runnable);
						viewHandler.postDelayed(runnable, autoChangeTime);

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		dotGroup = (LinearLayout) head_newcar.findViewById(R.id.dotGroup);
		// Old dots are removed first, because this method runs again after every news page and
		// every refresh.
		dotGroup.removeAllViews();
		//配置小圆点的布局
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				TextToolUtils.dip2px(getActivity(), 8),
				TextToolUtils.dip2px(getActivity(), 8));
		params.setMargins(TextToolUtils.dip2px(getActivity(), 5),
				TextToolUtils.dip2px(getActivity(), 5),
				TextToolUtils.dip2px(getActivity(), 5),
				TextToolUtils.dip2px(getActivity(), 5));
		// Dots are sized 8 dp with 5 dp margins, one per page, and the first starts highlighted
		// because the pager opens on page 0.
		dots = new ImageView[viewPagerAdapter.getCount()];
		for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
			dot = new ImageView(getActivity());
			dot.setLayoutParams(params);
			dots[i] = dot;
			dots[i].setTag(i);
			dots[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int position = (Integer) v.getTag();
					setCurView(position);

				}
			});
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.point_white);
			} else {
				dots[i].setBackgroundResource(R.drawable.point);
			}
			dotGroup.addView(dots[i]);
		}
		//自动切换到下一页
		runnable = new Runnable() {
			@Override
			public void run() {
				// Wraps around after the last page; with 4 pages, current 3 gives next 4, which
				// becomes 0.
				int curPosition = viewPager.getCurrentItem();
				int nextPosition = curPosition + 1;

				if (nextPosition >= viewPagerAdapter.getCount()) {
					nextPosition = 0;
				}
				// The move goes through viewHandler, and the resulting onPageSelected posts this
				// runnable again, which keeps the rotation going.
				viewHandler.sendEmptyMessage(nextPosition);

			}
		};
		//延迟操作
		viewHandler.postDelayed(runnable, autoChangeTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止自动轮播
		viewHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 更换当前View
	 */
	private void setCurView(int position) {
		// A negative index wraps to the last page before the pager is moved.
		if (position < 0) {
			position = viewPagerAdapter.getCount() - 1;
		}
		if (position > viewPagerAdapter.getCount()) {
			position = 0;
		}
		viewPager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Exactly one dot, the one at the selected position, gets the white drawable; all the
		// others are reset.
		for (int i = 0; i < dots.length; i++) {
			if (positon == i) {
				dots[i].setBackgroundResource(R.drawable.point_white);
			} else {
				dots[i].setBackgroundResource(R.drawable.point);
			}
		}
	}
}
