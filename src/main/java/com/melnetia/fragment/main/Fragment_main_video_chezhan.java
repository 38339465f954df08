/*
 * Shows a paged, pull-to-refresh list of videos fetched as JSON from the site's video endpoint,
 * and opens a tapped video in WebViewActivity. onCreateView builds the loading wrapper and the
 * list, and onActivityCreated sends the first request. The XListView listener and the failure
 * reload listener call getData again, with pageNum either reset to 1 or advanced by one. Each
 * successful response appends rows to the shared list inside the HTTP callback, then posts message
 * 1 to handler so the adapter redraws and the refresh and load-more indicators stop.
 */
package com.melnetia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.VideoCheZhanAdapter;
import com.melnetia.views.LoadingFramelayout;
import com.melnetia.views.XListView;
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

public class Fragment_main_video_chezhan extends Fragment {

    /**
     * Wraps the inflated layout; it is the view returned to the fragment manager and shows the
     * loading, completed and failed states along with a reload action.
     */
    private LoadingFramelayout mLoadingFramelayout;
    private XListView listView;
    /**
     * Page last requested: set to 1 on create, refresh and reload, and raised by one on each
     * load-more.
     */
    private int pageNum=1;
    private VideoCheZhanAdapter adapter;
    /**
     * Backing rows for adapter, one map per video; pages are appended in arrival order with no
     * check for duplicates.
     */
    private List<HashMap<String, Object>> list;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingFramelayout = new LoadingFramelayout(
                getActivity(), R.layout.fragment_main_video_chezhan);
        //重置页码
        pageNum = 1;
        // initView must run before the view is returned, because getData later reads the listView,
        // list and adapter that it assigns.
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until here so the list and adapter built in onCreateView exist when
        // the response arrives.
        getData(pageNum);
    }

    private void initView(View v){
        //视频列表
        listView=v.findViewById(R.id.list_chezhan);
        // Turns on the load-more footer so that reaching the end of the list triggers onLoadMore.
        listView.setPullLoadEnable(true);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new VideoCheZhanAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Any failure, such as an index outside list or a missing key, is caught and
                // logged instead of propagating out of the click.
                try
                {
                    // The row id arg3, not the position arg2, is cast to int and used as the index
                    // into list; link and thumb are relative paths appended to the site's base
                    // address.
                    String link_url = list.get((int) arg3).get("link").toString();
                    String img_url = list.get((int) arg3).get("thumb").toString();

                    String url1 = "http://www.videoportal.example"+link_url;
                    String img_url1 = "http://www.videoportal.example"+img_url;
                    intent =new Intent(getActivity(),WebViewActivity.class);
                    intent.putExtra("url",url1);
                    intent.putExtra("img_url",img_url1);
                    startActivity(intent);
                }catch(Exception e){
                    Log.e("TAG",e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // 上拉，下拉刷新
        listView.setXListViewListener(new XListView.IXListViewListener()
        {
            // 刷新操作
            @Override
            public void onRefresh()
            {
                // Clearing and notifying before the request empties the visible list at once, so a
                // fresh page 1 is not appended after the old rows.
                list.clear();
                adapter.notifyDataSetChanged();
                // 从第一页重新加载
                pageNum = 1;
                getData( pageNum);
            }

            // 加载更多操作
            @Override
            public void onLoadMore()
            {
                // Incrementing before the request means that after the first page, pageNum becomes
                // 2 and the URL ends in page=2.
                pageNum ++;
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum) {
        String dhurl="";
        // Any value up to 1, including 0 or a negative number, requests page 1; a larger value
        // such as 3 is appended as page=3.
        if(pagenum>1){
            dhurl="http://www.videoportal.example/?m=app&c=app_video&a=app_video_chezhan&page="+ pagenum;
        }else{
            dhurl="http://www.videoportal.example/?m=app&c=app_video&a=app_video_chezhan&page=1";
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, dhurl, new RequestCallBack<String>() {

            // 网络请求失败
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The reload action installed here discards every row and starts again from page
                // 1, whichever page actually failed.
                mLoadingFramelayout.loadingFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.startLoading();
                        list.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        getData(pageNum);
                    }
                });
            }
            // 网络请求成功
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The loading state is cleared before parsing, so it ends even when the body is
                // null or cannot be parsed.
                mLoadingFramelayout.completeLoading();
                try
                {
                    // 获取一个String格式的json数据
                    String json = arg0.result;
                    if (json != null)
                    {
                        JSONObject jsonObject = new JSONObject(json);
                        // 如果返回的jsonObject里面"code"项的内容为"200"，表示数据获取成功
                        if (jsonObject.getString("code").equals("200"))
                        {
                            // 获得名为"data"的json数组
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // Each field is read with getString, which throws if the key is
                                // absent; the exception abandons the rest of the page, but rows
                                // already added stay in list.
                                JSONObject obj = jsonArray.getJSONObject(i);

                                // 创建一个Map类型的HashMap对象
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                // 将获取到的信息放入Map对象中
                                map.put("vuid", obj.getString("vu"));
                                map.put("type_name", obj.getString("type_name"));
                                map.put("nickname", obj.getString("nickname"));
                                map.put("time_long", obj.getString("time_long"));
                                map.put("title", obj.getString("title"));
                                map.put("thumb", obj.getString("thumb"));
                                // The server keys "vu" and "v_time" are stored under "vuid" and
                                // "time".
                                map.put("time", obj.getString("v_time"));
                                map.put("introduce", obj.getString("introduce"));
                                map.put("link", obj.getString("link"));

                                // 将这个Map对象添加到之前建立的List对象当中
                                list.add(map);
                            }

                            // Redrawing is handed to handler, which notifies the adapter and stops
                            // both indicators.
                            handler.sendEmptyMessage(1);
                        }
                        else
                        {
                            // Any code other than "200" ends up here: list is left unchanged, and
                            // only the indicators are stopped.
                            Toast.makeText(getActivity(), "已无更多数据",Toast.LENGTH_SHORT).show();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Parse errors still send message 1, so the indicators stop and any rows
                    // parsed before the error are shown.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
    /**
     * Built without a looper argument, so handleMessage runs on the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler()
    {
        // 接受到消息将执行其中的代码
        public void handleMessage(Message msg)
        {
            // 如果消息编号为1
            if (msg.what == 1)
            {
                // Makes the list visible, keeps it from scrolling to the newest row after an
                // append, redraws from list and resets the pull header and footer.
                listView.setVisibility(View.VISIBLE);
                // 关闭列表自动滚动
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // 刷新适配器
                adapter.notifyDataSetChanged();
                //加载完毕后，还原下方为 点击加载更多
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }

    };
}
