/*
 * Fetches car brands over HTTP and shows them in a sorted, selectable list with a letter side
 * index and a floating hint view. onCreate wraps the layout in a loading frame, wires the views in
 * init, then starts the request. On success the callback parses the JSON into the shared map field
 * and sends message 1. The handler turns that map into Brand objects, sorts them and attaches the
 * adapter. A failure shows a reload action that repeats the same request; tapping a brand opens
 * the series screen with its name and id.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.adapter.FindcarBrandAdapter;
import com.melnetia.entity.Brand;
import com.melnetia.utils.PinyinComparatorBrand;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.SideBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegBrandActivity extends Activity {

    private ListView brandListView;
    private FindcarBrandAdapter findcarBrandAdapter;
    private List<Brand> listBrands;
    private Intent intent;
    private TextView txt_title_left;
    private SideBar sideBar;// 索引
    private TextView dialog;// 索引提示框
    private WindowManager mWindowManager;// 提示框管理者
    private View head;
    private LoadingFramelayout mLoadingFramelayout;//加载布局

    /**
     * Each key is a group name taken from the response's "data" object, and its value is that
     * group's brands as maps keyed brand_id, brand_img, brand_name, brand_letter and
     * brand_country; onSuccess writes it and the handler reads it.
     */
    HashMap<String, List<HashMap<String, Object>>> map=new HashMap<String, List<HashMap<String, Object>>>();

    Handler handler = new Handler(){
      public void handleMessage(Message msg) {
        // Message 1 is the only one sent, by onSuccess once the map is filled.
        if (msg.what==1) {
          ProgressBarUtils.cancel();
          Set<String> keys = map.keySet();

          for(String key : keys){
            List<HashMap<String, Object>> list = map.get(key);
            for(int i = 0 ;i < list.size();i++){
              String brand_id=list.get(i).get("brand_id").toString();
              String brand_img=list.get(i).get("brand_img").toString();
              String brand_name=list.get(i).get("brand_name").toString();
              String brand_letter=list.get(i).get("brand_letter").toString();
              String brand_country=list.get(i).get("brand_country").toString();

              // The group key goes in as the last argument, so each Brand keeps the group it came
              // from.
              Brand brand=new Brand(brand_img, brand_name, brand_id, brand_letter, brand_country, key);
              listBrands.add(brand);
            }

          }
          // With no brands, no adapter is set and the side bar is not linked, so the list shows
          // only its header.
          if(brandListView != null&&!listBrands.isEmpty()){
            // HashMap key order is unspecified, so the order comes from this sort alone. It
            // happens before the adapter is built, so the adapter sees the same order as
            // listBrands, which the click listener indexes.
            Collections.sort(listBrands, new PinyinComparatorBrand());
            findcarBrandAdapter = new FindcarBrandAdapter(listBrands,RegBrandActivity.this);
            brandListView.setAdapter(findcarBrandAdapter);
            sideBar.setListView(brandListView);
            sideBar.setTextView(dialog);
          }
        }






      };
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        // setContentView must come before init, because init finds its views inside this wrapped
        // layout.
        mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_regbrand);
        setContentView(mLoadingFramelayout);
        init();
        // The request starts after init because its callbacks use mLoadingFramelayout, and the
        // handler uses the list, side bar and hint view.
        getBrandList();
    }

    private void init() {
        txt_title_left=(TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                RegBrandActivity.this.finish();

            }
        });
        brandListView = (ListView) findViewById(R.id.list_brand);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        // Inflated with no parent because it is added straight to the window below, not to the
        // layout.
        dialog = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        dialog.setVisibility(View.INVISIBLE);
        head = LayoutInflater.from(this).inflate(R.layout.header, null);
        // The header is added before any adapter is set, and it shifts every list position by one.
        brandListView.addHeaderView(head);
        mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The hint is a square a quarter of the screen wide; for example, a 1080-pixel-wide screen
        // gives 270 by 270.
        int width = ScreenUtils.getWidth(this) / 4;
        int height =width;
        // Not focusable and not touchable, so the hint never takes input away from the activity
        // beneath it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                width, height, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // A view added to the window this way stays until removed, which onDestroy does.
        mWindowManager.addView(dialog, params);
        listBrands=new ArrayList<Brand>();
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions count the header row, so the adapter id is used as the index instead;
                // this needs ids to equal indexes in listBrands. The header row reports id -1 and
                // opens nothing.
                if (id < 0) {
                    return;
                }
                String brandName = listBrands.get((int) id).getBrand_name();
                String brandID = listBrands.get((int) id).getBrand_id();
                intent = new Intent(RegBrandActivity.this, ComparisonCarSeriesActivity.class);
                intent.putExtra("brand_name", brandName);
                intent.putExtra("brand_id", brandID);
                startActivity(intent);
            }
        });
    }

    private void  getBrandList(){
        HttpUtils utils=new HttpUtils();
        // Sends a GET request; the result arrives in one of the two callbacks below.
        utils.send(HttpRequest.HttpMethod.GET,"http://www.carsite.example/?m=app&c=app_car_data&a=app_car_brand", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mLoadingFramelayout.loadingFailed();
                // A fresh reload listener is set on each failure; it marks loading as started and
                // repeats the request through the same callbacks.
                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.startLoading();
                        getBrandList();
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
              // Loading is marked complete before parsing, so on a parse exception the trace is
              // only printed and no message reaches the handler.
              mLoadingFramelayout.completeLoading();
                try {
                    String result=arg0.result;
                    if(result!=null){
                        JSONObject object=new JSONObject(result);
                        // "data" must be an object in which every key holds an array; otherwise
                        // getJSONObject or getJSONArray throws and the catch below ends the parse.
                        JSONObject dataJsonObj=object.getJSONObject("data");

                        //遍历拿取数据 转成JSONObject
                        Iterator keys=dataJsonObj.keys();
                        while(keys.hasNext()){
                            String key=(String) keys.next();
                            JSONArray value=dataJsonObj.getJSONArray(key);
                            List<HashMap<String, Object>> childList=new ArrayList<HashMap<String,Object>>();
                            for(int i=0;i<value.length();i++){
                                JSONObject object2=value.getJSONObject(i);
                                HashMap<String, Object> childMap=new HashMap<String, Object>();

                                // Renames the response fields id, logo, brand, initial and country
                                // to the keys the handler reads. A missing field makes get throw,
                                // which ends the whole parse.
                                childMap.put("brand_id", object2.get("id"));
                                childMap.put("brand_img", object2.get("logo"));
                                childMap.put("brand_name", object2.get("brand"));
                                childMap.put("brand_letter", object2.get("initial"));
                                childMap.put("brand_country", object2.get("country"));
                                childList.add(childMap);
                            }
                            // put replaces any list already stored under the same key.
                            map.put(key, childList);
                        }
                        // Sent once, after every group has been parsed.
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the hint view that init added to the window.
        mWindowManager.removeView(dialog);
    }

}
