/*
 * Shows one car model's details and the dealers for its series. onCreate reads ids, city,
 * province, factory id and the markdown value from the launching Intent, init wires the views, and
 * getModelData fetches the model. Only a "200" model reply starts getDealerData, which fills
 * list_dealer and posts message 1 to the handler; the handler fills the header views and refreshes
 * the dealer list. An HTTP failure puts LoadingFramelayout into its failed state with a reload
 * listener that repeats the request that failed. The buttons pass the stored ids, the model name
 * shown on screen and the raw dealer JSON to other activities.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.DealerAdapter;
import com.melnetia.utils.GlideLoadUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.utils.TextToolUtils;
import com.melnetia.views.LoadingFramelayout;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the back, compare, configure, markdown and ask-for-price views, told
 * apart by view id.
 */
public class CarDetailsActivity extends Activity implements View.OnClickListener {

    /*
     * 控件 查车数据界面 车型详情
     */
    /* 激活视界控件 的有：*/
    private TextView txt_back;//返回

    private TextView txt_title;//标题

    private ImageView img_model;//车型主图图片
    private TextView txt_model_name;//车型名称(例：MINIJCW2016款1.2TGP)
    private TextView txt_website_price;//车网指导价

    private Button btn_AskForPrice;//询价

    private Button btn_peizhi;//配置
    private Button btn_jiangjia;//降价

    private TextView txt_comparison;//比较
    private NoScrollListView listView;//所有经销商(不可上下滑动)
    /**
     * init creates this list and hands it to DealerAdapter. getDealerData only appends to it, and
     * the handler then calls notifyDataSetChanged, so the list object is never replaced.
     */
    private List<HashMap<String, Object>> list_dealer;//车型对应的所有经销商
    private DealerAdapter dealerAdapter;//经销商适配器
    private TextView txt_car_jingxiaoshang;//提示，车型所对应的经销商个数
    /* 隐式视界控件 的有：*/
    private LinearLayout layout_carinfo;//车型图片，车型名称，指导价，配置，询价等
    private View view_line;//分割线
    private LoadingFramelayout mLoadingFramelayout;

    /* 意图用的有：将选中的车型名称,id传递至下一界面 */
    private Intent intent;

    /* 加载车型详情界面，有上个界面传递而来：车系id，车系名，车型id，用来界面初始化*/
    private String chexi_id = "";//车系id
    private String chexi_name = "";//车系名称
    private String chexing_id = "";//车型id

    /* 当前城市、厂商id */
    private String cityLocation = "";
    private String factory_id = "";

    //存储车型对应的经销商信息，点击询价时要传递给询价界面
    private String jsonDealer = "";
    //降价信息，为"[]"时表示暂无降价
    private String jiangjiaCount;
    //传递给降价界面的省份
    private String provinceLocation = "";

    /**
     * Holds the first element of the model reply's "data" array. It is set before the dealer
     * request starts, so the handler can read it when message 1 arrives.
     */
    private JSONObject jso; //存储车型

    //屏幕分辨率
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView runs before init() because init's findViewById calls search the content
        // view set here.
        mLoadingFramelayout=new LoadingFramelayout(this,R.layout.activity_cardetails);
        setContentView(mLoadingFramelayout);

        // width later sizes the model image to the full screen width at a 3:2 ratio.
        width = ScreenUtils.getWidth(this);
        height = ScreenUtils.getHeigth(this);

        /*接收界面传递而来的数据*/
        intent = getIntent();
        chexi_id = intent.getStringExtra("chexi_id");
        chexi_name = intent.getStringExtra("chexi_name");
        chexing_id = intent.getStringExtra("chexing_id");

        cityLocation = intent.getStringExtra("city");
        provinceLocation = intent.getStringExtra("province");
        factory_id = intent.getStringExtra("factory_id");

        // onClick compares this value with "[]" to decide whether the markdown page opens.
        jiangjiaCount = intent.getStringExtra("jiangjiaCount");

        init();//初始化，控件

        // The page stays in the loading state until both requests finish and the handler receives
        // message 1.
        getModelData(chexing_id);//获取车型对应的数据

    }

    private void init() {
        //标题
        txt_back = (TextView) findViewById(R.id.txt_title_left);
        txt_back.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(chexi_name);//车系名称

        //车型主图图片
        img_model = (ImageView) findViewById(R.id.img_model);
        //车型名称
        txt_model_name = (TextView) findViewById(R.id.txt_model_name);
        //车网指导价
        txt_website_price = (TextView) findViewById(R.id.txt_website_price);

        btn_peizhi = (Button) findViewById(R.id.btn_peizhi);
        btn_peizhi.setOnClickListener(this);
        btn_jiangjia = (Button) findViewById(R.id.btn_jiangjia);
        btn_jiangjia.setOnClickListener(this);
        btn_AskForPrice = (Button) findViewById(R.id.btn_AskForPrice);
        btn_AskForPrice.setOnClickListener(this);
        //经销商列表
        list_dealer = new ArrayList<HashMap<String, Object>>();
        listView = (NoScrollListView) findViewById(R.id.list_dealer);
        // DealerAdapter gets list_dealer while it is still empty; the rows appear only after the
        // dealer request adds maps and the handler notifies the adapter.
        dealerAdapter = new DealerAdapter(list_dealer, CarDetailsActivity.this);
        listView.setAdapter(dealerAdapter);

        txt_car_jingxiaoshang = (TextView) findViewById(R.id.txt_car_jingxiaoshang);
        //放在了标题右侧
        txt_comparison = (TextView) findViewById(R.id.txt_title_right);
        txt_comparison.setOnClickListener(this);

        layout_carinfo = (LinearLayout) findViewById(R.id.layout_carinfo);
        view_line = findViewById(R.id.view_line);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_title_left://返回
                finish();
                break;
            case R.id.txt_title_right://比较
                // This reassigns the intent field. The launching Intent's extras were already
                // copied to fields in onCreate, so nothing else reads them from it.
                intent = new Intent(CarDetailsActivity.this, ComparisonActivity.class);
                intent.putExtra("chexing_id", chexing_id);
                intent.putExtra("chexi_name", chexi_name);
                // The name is read from the TextView, which holds the model name once the handler
                // has set it.
                intent.putExtra("chexing_name", txt_model_name.getText().toString());
                startActivity(intent);
                break;

            case R.id.btn_peizhi://配置
                intent = new Intent(CarDetailsActivity.this, ConfigureActivity.class);
                intent.putExtra("chexing_id", chexing_id);
                startActivity(intent);
                break;
            case R.id.btn_jiangjia://降价
                // Only the exact string "[]" shows the toast. Any other value opens
                // JiangJiaActivity with the series id, city and province.
                if (jiangjiaCount.equals("[]")) {
                    Toast.makeText(CarDetailsActivity.this, "暂无降价信息", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(CarDetailsActivity.this, JiangJiaActivity.class);
                    intent.putExtra("chexi_id", chexi_id);
                    intent.putExtra("city", cityLocation);
                    intent.putExtra("province", provinceLocation);
                    startActivity(intent);
                }

                break;
            case R.id.btn_AskForPrice://询价(需要将存储好的所有经销商递过去)
                // Ask-for-price opens only while a network is available. It receives jsonDealer,
                // the whole dealer reply body, not the parsed list.
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    intent = new Intent(CarDetailsActivity.this, AskForPriceActivity.class);
                    intent.putExtra("jsonDealer", jsonDealer);//经销商的列表
                    intent.putExtra("modelName", txt_model_name.getText().toString());//车型名称
                    intent.putExtra("chexi_name", chexi_name);//车系名称
                    intent.putExtra("factory_id", factory_id);//厂商id
                    intent.putExtra("chexing_id_CarDetails", chexing_id);//车型id
                    startActivity(intent);
                } else {
                    Toast.makeText(CarDetailsActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /*获取车型信息,json解析*/
    private void getModelData(String chexingID) {

        // The model id is appended as the mid query parameter of a GET request.
        String url = "http://www.autodata.example/?m=app&c=app_car_data&a=app_car_model&mid=" + chexingID;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // onSuccess also calls this method directly with null arguments. The
                        // arguments are not read here, so those calls show the same failed state.
                        mLoadingFramelayout.loadingFailed();
                        mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                            @Override
                            public void onReload() {
                                mLoadingFramelayout.startLoading();
                                // The retry uses the chexing_id field, which is the value onCreate
                                // passed in.
                                getModelData(chexing_id);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {

                        try {
                            // 如果返回的json数据为空，返回jso不做处理
                            String jsonStr = result.result;

                            if (jsonStr != null) {
                                JSONObject obj = new JSONObject(jsonStr);
                                // Only code "200" counts as success. Any other code shows a toast
                                // and the failed state with its reload, and never starts the
                                // dealer request.
                                String recode = obj.getString("code");

                                if ("200".equals(recode)) {
                                    JSONArray array = obj.getJSONArray("data");
                                    // Only the first model is kept. An empty "data" array makes
                                    // getJSONObject(0) throw, and the catch below shows the failed
                                    // state with a model reload.
                                    jso = array.getJSONObject(0);

                                    // The dealer request goes by series id, not by model id.
                                    getDealerData(chexi_id);
                                } else {
                                    Toast.makeText(CarDetailsActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                    onFailure(null, null);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse error, such as a missing "code" key, ends in the failed
                            // state, and its reload fetches the model again.
                            onFailure(null, null);
                        }

                    }

                });

    }

    /*获取车型对应的经销商信息,json解析*/
    private void getDealerData(String chexiID) {

        // sid is the series id and fid the factory id. The city name passes through
        // TextToolUtils.getCitySpell before it is appended.
        String url = "http://www.autodata.example/?m=app&c=app_car_data&a=app_series_dealer_list&sid=" + chexiID
                + "&city=" + TextToolUtils.getCitySpell(cityLocation) + "&fid=" + factory_id;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The model is known: the reload asks for the dealers again.
                        mLoadingFramelayout.loadingFailed();
                        mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                            @Override
                            public void onReload() {
                                mLoadingFramelayout.startLoading();
                                getDealerData(chexi_id);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        try {
                            // 如果返回的json数据为空，返回jso不做处理
                            String jsonStr = result.result;
                            if (jsonStr != null) {
                                JSONObject obj = new JSONObject(jsonStr);
                                // The body is stored before the code is checked, so a non-"200"
                                // reply is still passed on to the ask-for-price page.
                                jsonDealer = jsonStr;
                                String recode = obj.getString("code");
                                if ("200".equals(recode)) {
                                    JSONArray array = obj.getJSONArray("data");
                                    HashMap<String, Object> map = null;
                                    // Each dealer becomes a map keyed by its JSON field names. A
                                    // missing field throws, and the dealers after it in the array
                                    // are skipped; the page still shows with those before it.
                                    for (int i = 0; i < array.length(); i++) {
                                        // This local jso shadows the field, so the field keeps the
                                        // model while each dealer is parsed.
                                        JSONObject jso = array.getJSONObject(i);
                                        map = new HashMap<String, Object>();

                                        map.put("id", jso.getString("id"));
                                        map.put("name", jso.getString("name"));
                                        map.put("sname", jso.getString("sname"));
                                        map.put("domain", jso.getString("domain"));
                                        map.put("group", jso.getString("group"));
                                        map.put("pinpai", jso.getString("pinpai"));
                                        map.put("pinpai2", jso.getString("pinpai2"));
                                        map.put("xstel", jso.getString("xstel"));
                                        map.put("shtel", jso.getString("shtel"));
                                        map.put("address", jso.getString("address"));
                                        map.put("status", jso.getString("status"));
                                        map.put("contact", jso.getString("contact"));
                                        map.put("gps", jso.getString("gps"));
                                        map.put("etime", jso.getString("etime"));
                                        map.put("city", jso.getString("city"));

                                        list_dealer.add(map);
                                    }

                                } else {
                                    // With a non-"200" code the page still completes below,
                                    // showing the model with a no-dealer notice and an empty list.
                                    txt_car_jingxiaoshang.setText("暂无经销商");
                                    Toast.makeText(CarDetailsActivity.this, "暂无经销商数据", Toast.LENGTH_SHORT).show();
                                }
                                // Message 1 ends loading whether or not the code was "200".
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A dealer parse error still completes loading, so it never leaves the
                            // page spinning.
                            handler.sendEmptyMessage(1);
                        }
                    }

                });

    }

    /**
     * The handler is created as a field during construction on the main thread, so handleMessage
     * runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mLoadingFramelayout.completeLoading();
                    ViewGroup.LayoutParams layoutParams;
                    layoutParams = img_model.getLayoutParams();
                    layoutParams.width = width;
                    // Integer division runs first. For example, width 1080 gives 1080/3 = 360,
                    // times 2 = 720; width 1000 gives 333 × 2 = 666.
                    layoutParams.height = width / 3 * 2;
                    try {
                        img_model.setLayoutParams(layoutParams);
                        GlideLoadUtils glideLoadUtils=new GlideLoadUtils();
                        // The image URL is the site host plus the relative "seriesthumb" path,
                        // with default_pic_32 as the placeholder.
                        glideLoadUtils.glideLoad(CarDetailsActivity.this,"http://www.autodata.example"+jso.getString("seriesthumb"),img_model,R.drawable.default_pic_32);
                        // These views become visible only after "seriesthumb" is read. A missing
                        // key jumps to the catch and leaves them hidden.
                        layout_carinfo.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);
                        txt_car_jingxiaoshang.setVisibility(View.VISIBLE);
                        //动态解析车型名称
                        txt_model_name.setText(jso.getString("model"));


                        // An empty value or "0.00" shows 暂无. Any other value gets 万 appended, so
                        // "25.98" is shown as 25.98万.
                        if (jso.getString("zhidaojia") == null || "".equals(jso.getString("zhidaojia")) || "0.00".equals(jso.getString("zhidaojia"))) {
                            txt_website_price.setText("暂无");
                        } else {
                            txt_website_price.setText(jso.getString("zhidaojia") + "万");
                        }

                    } catch (JSONException e) {

                    }
                    // This call is outside the try, so dealers are listed even when reading the
                    // model fields failed.
                    dealerAdapter.notifyDataSetChanged();

                    break;

                default:
                    break;
            }
        }
    };

}
