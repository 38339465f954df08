/*
 * Shows one car series: it loads the series detail for the series id passed in the Intent, then
 * fetches counts for discounts, articles, pictures and dealers to decide which entry rows appear.
 * It builds one tab and one car-list fragment for each model year. The HTTP callbacks fill fields
 * and post messages to `handler`, which runs the steps in order: GET_FINISH starts the count
 * requests, SUCCESS (sent after the discount reply) builds the years, and LOAD_FINISH reveals the
 * header. The location permission result decides which city the dealer count uses.
 * `MyOnPageChangeListener` moves the tab indicator as the pager scrolls.
 */
package com.melnetia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.melnetia.onekeyshare.ShareContentCustomizeCallback;

import com.melnetia.R;
import com.melnetia.adapter.FragmentMainAdapter;
import com.melnetia.application.MyApplication;
import com.melnetia.fragment.findcar.Fragment_findcar_carlist;
import com.melnetia.utils.GlideLoadUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.TextToolUtils;
import com.melnetia.views.CustomPager;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.NoteDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.mob.MobSDK;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型详情界面
 */
public class ModelDetailActivity extends FragmentActivity implements OnClickListener{
	private CustomPager pager;  

	/**
	 * True from the moment the pager starts settling until the next drag begins; while true,
	 * `onPageScrolled` stops moving the indicator.
	 */
	private boolean isEnd;
	/**
	 * Holds the launch Intent only until the first click handler reuses it for an outgoing Intent,
	 * so extras must be read in `onCreate` before any click.
	 */
	private Intent intent;

	private LoadingFramelayout mLoadingFramelayout;  //自定义的可以实现状态切换的布局
	
	private ImageView img_title_left,img_title_right,img_model;
	private TextView txt_title_left,txt_title,txt_website_price,txt_zaishouchexing;
	
	private LinearLayout lay_carinfo,lay_configuration,lay_depreciate,lay_article,lay_dealer,lay_pic;
	private Button btn_AskForPrice;
	
	private String img_model_url = "";
	private String txt_modelName = "",txt_websitePrice = "",pinpai_id = "",brand_name = "";
	private String chexi_id = "",factory_id = "";
	/**
	 * Car-model JSON reported by the first year fragment; stays "" until that fragment calls back,
	 * and is forwarded to `ConfigureActivity` and `AskForPriceActivity`.
	 */
	private String jsonCar = "";
	/**
	 * Screen size from `ScreenUtils`; `width` sizes the header image in LOAD_FINISH.
	 */
	private int width,height;

		private HorizontalScrollView mHorizontalScrollView; //上方车型nav栏
		private LinearLayout mLinearLayout;
		private ImageView mImageView;
		private int beginPosition;//动画图片偏移量
		private int currentFragmentIndex;
		private int endPosition;//动画图片终点位置
		private int item_width;//每个item的宽度
		private RelativeLayout relay_carList;  //车辆列表布局

		private JSONArray jsa_year = new JSONArray(); // stays empty when the series reply is not "200"
		private String filter = "";

		private List<HashMap<String, Object>> list_car;

		private String[] navStr = new String[0];

	/**
	 * One `Fragment_findcar_carlist` per entry of `jsa_year`, in the same order as the tabs.
	 */
	private ArrayList<Fragment> fragments;

		//消息标识常量：
		private static final int LOAD_FINISH = 1;
		/**
		 * Messages run in a fixed chain: GET_FINISH after the series reply, SUCCESS after the
		 * discount reply, and LOAD_FINISH after the years are built or found empty.
		 */
		private static final int GET_FINISH = 2;
		private static final int SUCCESS = 3;
		private static final int ERROR = 4;
		
		//车型分享内容
		private String SHAREURL;
		/**
		 * Raw "data" string of the discount-count reply, or "[]" when that request fails; every
		 * year fragment receives it, which is why the fragments are only built after SUCCESS.
		 */
		private String jiangjiaCount;
		/**
		 * Static fields, so the last city and province found are shared with every instance and
		 * with other classes, and they outlive this screen. The city is passed to the discount,
		 * dealer and price screens.
		 */
		public static String cityLocation = "",provinceLocation = "";  //市，省/直辖市

		private int mScreenWidth;  //屏幕宽度
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The wrapper layout switches between loading, failed and content states; LOAD_FINISH
		// calls `completeLoading` and a failed series request calls `loadingFailed`.
		mLoadingFramelayout= new LoadingFramelayout(this, R.layout.activity_model_detail);
        setContentView(mLoadingFramelayout);
        
		width = ScreenUtils.getWidth(ModelDetailActivity.this);
		height = ScreenUtils.getHeigth(ModelDetailActivity.this);
		
		// `getStringExtra` returns null for an absent key, which replaces the "" defaults; string
		// concatenation writes such a null as "null" inside the request URLs.
		intent = getIntent();
		brand_name = intent.getStringExtra("brand_name"); // 品牌名称
		pinpai_id = intent.getStringExtra("pinpai_id"); // 品牌id
		chexi_id = intent.getStringExtra("chexi_id"); // 车系id	
		factory_id = intent.getStringExtra("factoryid");
		filter = intent.getStringExtra("filter"); 
		
		// Views must be bound before `getModelList`, because its callbacks and the handler write
		// to them.
		init();
		getModelList(chexi_id);
		
	}
	/**
	 * Binds the views and attaches the click handlers; the rows only open their screens, and
	 * whether each row is visible is decided later by the count requests.
	 */
	private void init() {

		img_title_left = (ImageView)findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Gives the back arrow the initial focus when the screen opens.
		img_title_left.setFocusable(true);
		img_title_left.setFocusableInTouchMode(true);
		img_title_left.requestFocus();
		img_title_left.requestFocusFromTouch();
		
		txt_title_left = (TextView)findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		
		img_title_right = (ImageView)findViewById(R.id.img_share);
		img_title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
			
		//车型详情
		img_model = (ImageView)findViewById(R.id.img_model);
		txt_website_price = (TextView)findViewById(R.id.txt_website_price);
		lay_carinfo = (LinearLayout)findViewById(R.id.lay_carinfo);
		
		lay_configuration = (LinearLayout)findViewById(R.id.lay_configuration);
		lay_configuration.setClickable(false);
		lay_configuration.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the configuration screen with whatever `jsonCar` holds at click time,
				// which is "" before the first year fragment has reported.
				intent = new Intent(ModelDetailActivity.this,ConfigureActivity.class);
				intent.putExtra("jsonCarModel", jsonCar);
				startActivity(intent);
			}
		});
		
		lay_depreciate = (LinearLayout)findViewById(R.id.lay_depreciate);
		lay_depreciate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current static city and province; this row is shown or hidden by
				// `getDisCount`.
				intent = new Intent(ModelDetailActivity.this,JiangJiaActivity.class);
				intent.putExtra("chexi_id", chexi_id);
				intent.putExtra("city", cityLocation);
				intent.putExtra("province", provinceLocation);
				startActivity(intent);
			}
		});
		
		lay_article = (LinearLayout)findViewById(R.id.lay_article);
		lay_article.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(ModelDetailActivity.this,WenZhangActivity.class);
				intent.putExtra("chexi_id", chexi_id);
				startActivity(intent);
			}
		});
		
		lay_dealer = (LinearLayout)findViewById(R.id.lay_dealer);
		lay_dealer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dealer screen gets the same city used for the dealer count: "" when
				// permission was refused, or the geocoded city without a trailing 市.
				intent = new Intent(ModelDetailActivity.this,DealerActivity.class);
				intent.putExtra("chexi_id", chexi_id);
				intent.putExtra("city", cityLocation);
				intent.putExtra("factory_id", factory_id);
				startActivity(intent);
			}
		});
		
		lay_pic = (LinearLayout)findViewById(R.id.lay_pic);
		lay_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the network before opening the gallery; when offline it shows a toast
				// instead.
				if (NetWorkUtils.isNetworkAvailable(ModelDetailActivity.this)) {
					intent = new Intent(ModelDetailActivity.this,CarPicActivity.class);
					intent.putExtra("chexi_id",chexi_id);
					intent.putExtra("chexi_name",txt_modelName);
					intent.putExtra("pinpai_id", pinpai_id);
					startActivity(intent);
				} else {
					Toast.makeText(ModelDetailActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btn_AskForPrice = (Button)findViewById(R.id.btn_AskForPrice);
		btn_AskForPrice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (NetWorkUtils.isNetworkAvailable(ModelDetailActivity.this)) {
					intent = new Intent(ModelDetailActivity.this,AskForPriceActivity.class);
					intent.putExtra("jsonCarModel", jsonCar);
					intent.putExtra("chexi_id", chexi_id);
					intent.putExtra("chexi_name", txt_modelName);
					intent.putExtra("cityLocation",cityLocation);
					intent.putExtra("factory_id", factory_id);
					// With no model years, such as after a non-"200" series reply, it posts ERROR
					// to show the "no cars on sale" toast instead of opening the price request
					// screen.
					if (jsa_year.length() != 0) {
						startActivity(intent);
					}else{
						handler.sendEmptyMessage(ERROR);
					}
				} else {
					Toast.makeText(ModelDetailActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//在售车型
		txt_zaishouchexing = (TextView)findViewById(R.id.txt_zaishouchexing);
		list_car = new ArrayList<HashMap<String,Object>>();

	}
	
	/**
	 * Builds a one-key share panel. The customize callback runs for the platform the user picks
	 * and matches it by name string. Platforms not named here keep the panel's default parameters.
	 * The link and image come from the series reply.
	 */
	@SuppressWarnings("deprecation")
	public void showShare() {

		OnekeyShare oks = new OnekeyShare();
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				//新浪微博
				if ("SinaWeibo".equals(platform.getName())) {
					// 分享的内容
					paramsToShare.setText(txt_modelName+SHAREURL);
					paramsToShare.setImageUrl(img_model_url);//url可以为本地也可以为网络
				}
				
				// Both Wechat targets, and Moments below, share a web page whose text and link are
				// both SHAREURL.
				if ("Wechat".equals(platform.getName())|| "WechatFavorite".equals(platform.getName())) {// 微信
					paramsToShare.setTitle(txt_modelName);// title标题
					paramsToShare.setText(SHAREURL);// text是分享文本
					paramsToShare.setImageUrl(img_model_url);
					paramsToShare.setUrl(SHAREURL);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					Log.d("ShareSDK",paramsToShare.toMap().toString());
				}
				if ("WechatMoments".equals(platform.getName())) {// 微信朋友圈
					paramsToShare.setTitle(txt_modelName);// title标题
					paramsToShare.setText(SHAREURL);// text是分享文本
					paramsToShare.setImageUrl(img_model_url);
					paramsToShare.setUrl(SHAREURL);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					Log.d("ShareSDK",paramsToShare.toMap().toString());
				}
				
				// The QQ and QZone branches attach the link as a title URL rather than as a page
				// URL.
				if ("QQ".equals(platform.getName())) {// QQ
					// 设置分享文本内容
					paramsToShare.setTitle(txt_modelName);
					paramsToShare.setTitleUrl(SHAREURL);
					paramsToShare.setText(txt_modelName);
					paramsToShare.setImageUrl(img_model_url);
					Log.d("ShareSDK",platform.getName()+paramsToShare.toMap().toString());
				}
				if ("QZone".equals(platform.getName())) { // QQ空间
					paramsToShare.setTitle(txt_modelName);
					paramsToShare.setTitleUrl(SHAREURL); // 标题的超链接
					paramsToShare.setText(txt_modelName);
					paramsToShare.setImageUrl(img_model_url);
					paramsToShare.setSite(txt_modelName);
					paramsToShare.setSiteUrl("http://www.autoportal.example/");
					Log.d("ShareSDK",paramsToShare.toMap().toString());
				}
			}
		});
		
		// Each share outcome only shows a toast; nothing else in the screen changes.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onCancel(Platform platform,int arg1) {
				//分享取消
				Toast.makeText(ModelDetailActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(Platform platform, int arg1,HashMap<String, Object> arg2) {
				// 分享成功
				Toast.makeText(ModelDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onError(Platform platform,int arg1, Throwable t) {
				Toast.makeText(ModelDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
		oks.show(MobSDK.getContext());
	}
	
		/**
		 * Builds the year tab strip, then the pager. SUCCESS calls it only when `jsa_year` is
		 * non-empty, which `getChildAt(0)` below relies on.
		 */
		private void initNav(){
			relay_carList = (RelativeLayout)findViewById(R.id.relay_carlist);
			
			//获取屏幕宽度
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			// Rounds a fifth of the screen to the nearest pixel so five tabs fit across it: 1080
			// px gives 216.0 + 0.5, which truncates to 216. The indicator uses the same width.
			item_width = (int)(mScreenWidth/5.0+0.5f);
			
			mHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.hsv_view);
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mHorizontalScrollView.getLayoutParams(); 
			params.width = mScreenWidth;
			// The strip is one eighth of the screen tall, for example 1080 / 8 = 135 px.
			params.height = params.width / 8;
			mHorizontalScrollView.setLayoutParams(params);   
			
			mLinearLayout = (LinearLayout)findViewById(R.id.hsv_content);
			mImageView = (ImageView)findViewById(R.id.img1);
			mImageView.getLayoutParams().width = item_width;
			
			pager = (CustomPager)findViewById(R.id.viewpager);
			
			// Adds one centred tab label per model year; a year that fails to read as a string
			// leaves its label empty but still adds the tab.
			for (int i = 0; i < jsa_year.length(); i++) {
				RelativeLayout relativeLayout = new RelativeLayout(ModelDetailActivity.this);
				
				TextView textView = new TextView(ModelDetailActivity.this);
				try {
					textView.setText(jsa_year.getString(i));
				} catch (JSONException e) {
				}
				textView.setTextColor(this.getResources().getColorStateList(R.drawable.main_nav_txt_color));
				textView.setTextSize(17.0f);
				textView.setGravity(Gravity.CENTER);
				// The label height is a ninth of the width plus 5, for example 1080 / 9 + 5 = 125
				// px.
				android.widget.RelativeLayout.LayoutParams textLp = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth/9+5);
				textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
				relativeLayout.addView(textView,textLp);
				
				mLinearLayout.addView(relativeLayout,(int)(mScreenWidth/5+0.5f),mScreenWidth/9+5);
				relativeLayout.setOnClickListener(this);
				// The tag is the year index; `onClick` turns it back into the pager page.
				relativeLayout.setTag(i);
			}
			//设置初始化字体颜色
			((TextView)((RelativeLayout) mLinearLayout.getChildAt(0)).getChildAt(0)).setTextColor(this.getResources().getColorStateList(R.color.theme_color));
			
			initViewPager();
		}
		
		//初始化下方的viewpager
		private void initViewPager() {
			
			// Each fragment gets the pager and a Bundle with its index, year, filter, series and
			// factory ids, the model name and the discount count.
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < jsa_year.length(); i++) {
				Fragment_findcar_carlist fragment_findcar_carlist = new Fragment_findcar_carlist();
				fragment_findcar_carlist.setPager(pager);
				// Only the first year's fragment reports the model JSON back, so `jsonCar` always
				// describes the first year's list.
				if (i==0) {
					fragment_findcar_carlist.setOnListener(new Fragment_findcar_carlist.onListener() {
						
						@Override
						public void doSomeThing(String messgae) {
							jsonCar = messgae;
							btn_AskForPrice.setClickable(true);  //加载完车型数据后可以点击
						}
					});
				}

				Bundle bundle = new Bundle();
				bundle.putInt("num", i);
				try {
					bundle.putString("year", jsa_year.getString(i));
				} catch (JSONException e) {
				}
				bundle.putString("filter", filter);
				bundle.putString("chexi_id", chexi_id);
				bundle.putString("txt_modelName",txt_modelName);
				bundle.putString("factory_id",factory_id);
				bundle.putString("jiangjiaCount",jiangjiaCount);
				
				fragment_findcar_carlist.setArguments(bundle);
				fragments.add(fragment_findcar_carlist);
			}
	        FragmentMainAdapter adapter = new FragmentMainAdapter(getSupportFragmentManager(), fragments);  
	        if (fragments != null) {  
	            adapter.setFragments(fragments);  
	        }  
	        
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new MyOnPageChangeListener());
			// Selects page 0, matching the tab that `initNav` coloured first.
			pager.setCurrentItem(0);  
			
			relay_carList.setVisibility(View.VISIBLE);
			// Posts LOAD_FINISH only after the pager has its adapter, so the header appears
			// together with the list.
			handler.sendEmptyMessage(LOAD_FINISH);
		}

/**
 * Created without a Looper while the activity is being constructed on the main thread, so every
 * case below runs there and may touch views.
 */
Handler handler = new Handler(){
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		// Ends the loading state and shows the header. The image height is two thirds of the
		// screen width, computed in integers: 1080 / 3 * 2 = 720, and 1000 / 3 * 2 = 666. An empty
		// reference price shows 暂无.
		case LOAD_FINISH:
			mLoadingFramelayout.completeLoading();
			txt_title.setText(txt_modelName);
			
			ViewGroup.LayoutParams layoutParams = img_model.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width/3*2;
			img_model.setLayoutParams(layoutParams);
			GlideLoadUtils impl = new GlideLoadUtils();
			impl.glideLoad(ModelDetailActivity.this, img_model_url, img_model, R.drawable.default_pic_32);
			
			txt_website_price.setText(TextUtils.isEmpty(txt_websitePrice) ? "暂无" : txt_websitePrice);
			lay_carinfo.setVisibility(View.VISIBLE);

			txt_zaishouchexing.setVisibility(View.VISIBLE);
			lay_configuration.setClickable(true);
			
			break;
		// Starts the three count requests and the permission check together; their replies may
		// arrive in any order.
		case GET_FINISH:
			getDisCount(chexi_id);
			getNewsCount(chexi_id);
			getPicCount(chexi_id);
			checkLocationPermission();
			break;
		// With no years it shows the "no cars on sale" text and hides the configuration row, then
		// still posts LOAD_FINISH so the loading state ends.
		case SUCCESS:
			if(jsa_year.length()!=0){
				initNav();
			}else{
				txt_zaishouchexing.setText("暂无在售车型");
				lay_configuration.setVisibility(View.GONE);  //暂无在售车型时，配置隐藏
				handler.sendEmptyMessage(LOAD_FINISH);
			}
			break;
		case ERROR:
			// Uses the application context for the toast rather than this activity.
			Toast.makeText(MyApplication.context, "暂无在售车型", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	};
};

	@Override
	public void onClick(View v) {
		// Only the year tabs register the activity itself as a click listener, and each carries an
		// Integer tag.
		pager.setCurrentItem((Integer) v.getTag());  
	}



	//加载车系数据
	private void getModelList(String cx_id){
		// Fetches the series detail; the request is retried up to 2 times before `onFailure` runs.
		String url = "http://www.autoportal.example/?m=app&c=app_car_data&a=app_series_detail&sid="+cx_id;
		HttpUtils http = new HttpUtils();
		http.configRequestRetryCount(2);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Switches to the failed state; tapping reload shows loading again and repeats the
				// request for the same `chexi_id`.
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {  
			            @Override  
			            public void onReload() {
			                // retry to get your data  
			            	mLoadingFramelayout.startLoading();  
			            	getModelList(chexi_id);
			            }  
			        });  
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					String str = info.result;
					if (str!=null) {
						JSONObject json = new JSONObject(str);
						// Only a "200" code fills the fields; otherwise the server message is
						// shown and `jsa_year` keeps its empty value.
						if("200".equals(json.getString("code"))){
							JSONObject data = json.getJSONObject("data");
							// The reply's thumb and link are site-relative paths, so the site root
							// is prefixed to each.
							img_model_url = "http://www.autoportal.example"+data.getString("thumb");
							txt_modelName = data.getString("series");
							txt_websitePrice = data.getString("cankaojia");
							jsa_year = data.getJSONArray("year");
							SHAREURL = "http://www.autoportal.example"+data.getString("link"); //车型详情分享链接
						}else {
							String message = json.getString("message");
							Toast.makeText(ModelDetailActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						// GET_FINISH is sent on both code paths, so the empty-year result still
						// reaches LOAD_FINISH. A JSON error skips it, and fields already assigned
						// before the missing key stay assigned.
						handler.sendEmptyMessage(GET_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	//获取经销商信息
	private void getDealerCount(String cx_id,String city) {
		// The city is converted with `TextToolUtils.getCitySpell` before it goes into the query,
		// together with the factory id.
		String url = "http://www.autoportal.example/?m=app&c=app_car_data&a=app_series_dealer_num&sid="+cx_id+"&city="+TextToolUtils.getCitySpell(city)+"&fid="+factory_id;
		HttpUtils http = new HttpUtils();
		http.configRequestRetryCount(2); //设置重试次数
		// Allows 1000 ms per attempt, with up to 2 retries.
		http.configTimeout(1000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String str = arg0.result;
					if (str!=null) {
						JSONObject json = new JSONObject(str);
						String data = json.getString("data");
						// An empty string or "[]" in data means there are no dealers and the row
						// is hidden; any other value shows the row and makes it clickable.
						if (data == null||"".equals(data)||"[]".equals(data)) {
							lay_dealer.setVisibility(View.GONE);
						}else {
							lay_dealer.setVisibility(View.VISIBLE);
							lay_dealer.setClickable(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// On failure the row keeps the visibility it already had.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	//获取文章信息
	private void getNewsCount(String cx_id) {
		// Same pattern as the dealer count, applied to the article row.
		String url = "http://www.autoportal.example/?m=app&c=app_car_data&a=app_series_news_num&sid="+cx_id;
		HttpUtils http = new HttpUtils();
		http.configRequestRetryCount(2); //设置重试次数
		http.configTimeout(1000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String str = arg0.result;
					if (str!=null) {
						JSONObject json = new JSONObject(str);
						String data = json.getString("data");
						if (data == null||"".equals(data)||"[]".equals(data)) {
							lay_article.setVisibility(View.GONE);
						}else {
							lay_article.setVisibility(View.VISIBLE);
							lay_article.setClickable(true);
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
	//获取降价信息
	private void getDisCount(String cx_id) {
		// Same pattern for the discount row. This is the only count reply that drives the flow: it
		// posts SUCCESS.
		String url = "http://www.autoportal.example/?m=app&c=app_car_data&a=app_series_news_jiangjia&sid="+cx_id+"&g=num";
		HttpUtils http = new HttpUtils();
		http.configRequestRetryCount(2); //设置重试次数
		http.configTimeout(1000);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String str = arg0.result;
					if (str!=null) {
						JSONObject json = new JSONObject(str);
						jiangjiaCount = json.getString("data");
						if (jiangjiaCount == null||"".equals(jiangjiaCount)||"[]".equals(jiangjiaCount)) {
							lay_depreciate.setVisibility(View.GONE);
						}else {
							lay_depreciate.setVisibility(View.VISIBLE);
							lay_depreciate.setClickable(true);
						}
						// SUCCESS is sent only after `jiangjiaCount` is assigned, so the fragments
						// built next receive it.
						handler.sendEmptyMessage(SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// No count: the entry stays hidden, and the years are still built
				jiangjiaCount = "[]";
				handler.sendEmptyMessage(SUCCESS);
			}
		});
	}
	//获取图片信息
		private void getPicCount(String cx_id) {
			// Unlike the other counts, this query also sends the brand id.
			String url = "http://www.autoportal.example/?m=app&c=app_car_data&a=app_series_images_num&g=num&bid="+pinpai_id+"&sid="+cx_id;
			HttpUtils http = new HttpUtils();
			http.configRequestRetryCount(2); //设置重试次数
			http.configTimeout(1000);
			http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						String str = arg0.result;
						if (str!=null) {
							JSONObject json = new JSONObject(str);
							String data = json.getString("data");
							if (data == null||"".equals(data)||"[]".equals(data)) {
								lay_pic.setVisibility(View.GONE);
							}else {
								lay_pic.setVisibility(View.VISIBLE);
								lay_pic.setClickable(true);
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
	 * Run from GET_FINISH. Without permission
	 * it explains, then asks with request code 100; cancelling the dialog makes no dealer request
	 * at all. With permission granted it fetches the dealer count for an empty city and does not
	 * read the location.
	 */
	public void checkLocationPermission() {
		//未获得定位权限时先弹窗说明再申请；已获得时按默认空城市获取经销商信息
		if (ContextCompat.checkSelfPermission(ModelDetailActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// The dialog is final so that both button listeners can dismiss it.
			final NoteDialog noteDialog = new NoteDialog(this);
			noteDialog.setTitle("权限使用说明").setNote("位置：易驾行申请向您获取\"位置\"权限，以保证获取对应地区相关车型、经销商、优惠信息等功能正常使用。")
			.setCancel("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					noteDialog.dismiss();
				}
			}).setConfirm("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					noteDialog.dismiss();
					// Request code 100 is not checked in `onRequestPermissionsResult`, which
					// handles every result it receives the same way.
					ActivityCompat.requestPermissions(ModelDetailActivity.this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
				}
			}).show();
		} else {
			//不跳转时，取默认空
			ModelDetailActivity.cityLocation = "";
			getDealerCount(chexi_id, "");
		}
	}
	
	/**
	 * Finds the city from the last known GPS fix, falling back to the network fix. It
	 * reverse-geocodes one address, saves the city under "location", then requests the dealer
	 * count for that city. When there is no fix or no address, no dealer request is made.
	 */
	private void getLocation(){
//		通过系统服务获取位置
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		//没有定位权限时不处理
		if (ContextCompat.checkSelfPermission(ModelDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(ModelDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

		} else {
			//获取最近位置
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location == null) {
				return;
			}

			Geocoder geocoder = new Geocoder(ModelDetailActivity.this, Locale.getDefault());
			List<Address> list = null;
			try {
				// An IOException from the geocoder leaves `list` null, which the next check treats
				// the same as no address.
				list = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list != null && list.size() > 0) {
				Address address = list.get(0);
				//获取到市
				String locality = address.getLocality();
				//获取到省/直辖市
				String adminArea = address.getAdminArea();
				// A null locality becomes "" so that the string calls below are valid; the
				// province may stay null.
				ModelDetailActivity.cityLocation = locality == null ? "" : locality;
				ModelDetailActivity.provinceLocation = adminArea;
				// Drops a trailing 市 so the city matches the short form; for example 北京市 becomes
				// 北京, and a city without that suffix is kept as it is.
				String lastChar = cityLocation.isEmpty() ? "" : cityLocation.substring(ModelDetailActivity.cityLocation.length() - 1, ModelDetailActivity.cityLocation.length());
				if ("市".equals(lastChar)) {
					ModelDetailActivity.cityLocation = ModelDetailActivity.cityLocation.substring(0, cityLocation.length() - 1);
				}
				try {
					// Removes the old value before storing the new city; the reflection-based
					// helper can throw the three checked exceptions caught below, and each is only
					// printed.
					SharedPreferencesUtils.remove(ModelDetailActivity.this,"location");
					SharedPreferencesUtils.put(ModelDetailActivity.this, "location", ModelDetailActivity.cityLocation);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				getDealerCount(chexi_id, cityLocation);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is requested, so this normally runs once. A grant reads the
		// location; a refusal requests the dealer count with an empty city.
		for (int i = 0;i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
				getLocation();
			}else {
				cityLocation = "";
				getDealerCount(chexi_id, cityLocation);
			}
		}
	}
		
	/**
	 * Moves the indicator image under the tabs with zero-length `TranslateAnimation`s that keep
	 * their end position (`fillAfter`). `beginPosition` and `endPosition` are pixel offsets, and
	 * `currentFragmentIndex` is the page the indicator belongs to.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener { 
		
		@Override  
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = item_width * (currentFragmentIndex);
				// When settling returns to the same page, the indicator snaps back from wherever
				// the drag left it to `item_width * index` over 1 ms.
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition, item_width * currentFragmentIndex, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = item_width * currentFragmentIndex;
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					// Dragging toward the next page: with `item_width` 216, index 1 and offset
					// 0.5, `endPosition` = 216 + 108 = 324.
					endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					// Dragging toward the previous page: with index 1, position 0 and offset 0.5,
					// `endPosition` = 216 - (int)(216 * 0.5) = 108.
					endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
				}
				Animation animation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
			}

		}

		@Override  
		public void onPageSelected(final int position) {  
			 Animation animation = new TranslateAnimation(  
	                    endPosition, item_width * position, 0, 0);
			beginPosition = item_width * (position);
			currentFragmentIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(0);
			mImageView.startAnimation(animation);

			// Scrolls so the tab before the selected one stays visible: position 3 with 216 px
			// tabs targets 432. The target of -216 for position 0 is held at the left edge by the
			// scroll view.
			mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
			for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
				TextView emp = (TextView)((RelativeLayout) mLinearLayout.getChildAt(i)).getChildAt(0);
				if (currentFragmentIndex == i) {
					emp.setTextColor(ModelDetailActivity.this.getResources().getColorStateList(R.color.theme_color));
				}else {
					emp.setTextColor(ModelDetailActivity.this.getResources().getColorStateList(R.color.txt_nav_uncheck));
				}
			}
			// Passes the selected index to the pager's `resetHeight` after the tab colours are
			// updated.
			pager.resetHeight(position); 
		}  
	} 

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
