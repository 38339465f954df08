/*
 * Shows a paged video list in an XListView inside a LoadingFramelayout, loading page 1 once the
 * activity exists and further pages on pull-up. getData sends an xUtils GET and, when the
 * response's code is "200", turns each element of its data array into a HashMap appended to list,
 * the same list the VideoListAdapter holds. It then posts message 1 so the handler refreshes the
 * rows and stops both indicators. Any other code is treated as the end of the data: a toast is
 * shown and the indicators are stopped directly. Refresh, and reload after a failed request, clear
 * the list and restart from page 1.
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
import com.melnetia.adapter.VideoListAdapter;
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

/**
 * 首页 视频 全部 fragment
 */
public class Fragment_main_allvideo extends Fragment {
    private LoadingFramelayout mLoadingFramelayout;
    private XListView listView;
    private VideoListAdapter adapter;
    /**
     * Last page requested; load-more raises it before fetching, refresh and reload set it back to
     * 1, and a non-200 reply leaves it where it is.
     */
    private int pageNum = 1;
    /**
     * The adapter is built on this same list, so rows change on screen only after
     * notifyDataSetChanged.
     */
    private List<HashMap<String,Object>> list ;


    private Intent intent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLoadingFramelayout = new LoadingFramelayout(getActivity(), R.layout.fragment_main_allvideo);
        // A view rebuilt on the same fragment instance starts from page 1 again.
        pageNum = 1;
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }

    //Fragment 的onActivityCreated()只会在Activity的onCreated()方法执行后调用。如果在Activity中想要获得某个View元素，可以在onActivityCreated()方法中去进行一些View的初始化操作
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取数据
        getData(pageNum);
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_allvideo);
        listView.setPullLoadEnable(true);

        list = new ArrayList<>();
        adapter = new VideoListAdapter(getActivity(),list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // Both link and thumb are stored as relative paths and joined to the site root
                    // here; the row id l serves as the list index, so it must match the item's
                    // position in list, and any exception, such as a missing key, is caught and
                    // logged.
                    String url = "http://www.carportal.example"+list.get((int)l).get("link").toString();
                    String img_url = "http://www.carportal.example"+list.get((int)l).get("thumb").toString();
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("img_url", img_url);
                    startActivity(intent);

                } catch (Exception e) {
                    Log.e("TAG",e.getMessage());
                    e.printStackTrace();
                }

            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing before the fetch makes page 1 replace the old rows instead of following
                // them.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;//当前下拉刷新页面设置为第1页
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request, so after an empty or failed load-more the next one
                // asks for the page after it, e.g. an empty page 3 leaves pageNum at 3 and the
                // next request is page 4.
                pageNum = pageNum + 1;//loadmore 页面+1
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum) {

        String surl ;
        // Page 1 is requested without a page parameter; later pages add it, e.g. pagenum 2 gives
        // page=2.
        if(pagenum>1){
            surl ="http://www.carportal.example/?m=app&c=app_video&a=app_video_list&page="+ pagenum;
        }else{
            surl ="http://www.carportal.example/?m=app&c=app_video&a=app_video_list";
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, surl

                        , new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                mLoadingFramelayout.loadingFailed();

                                // Each failure installs a fresh reload listener, which clears the
                                // list and restarts from page 1 whatever page failed.
                                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener(){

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
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                // Marked complete before parsing, so this also happens for non-200
                                // or malformed replies.
                                mLoadingFramelayout.completeLoading();
                                try{
                                    String result = (String) responseInfo.result;
                                    if(result!=null){

                                        JSONObject jObject = new JSONObject(result);
                                        // code is compared as a string, so any reply whose code is
                                        // not exactly "200" takes the no-more-data branch.
                                        if (jObject.getString("code").equals("200")) {

                                            JSONArray jsonArray = jObject.getJSONArray("data");

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                HashMap item = new HashMap();
                                                // Two keys are renamed on the way in, vu to vuid and
                                                // v_time to time, while the rest keep their JSON
                                                // names; every element needs all nine fields, or
                                                // getString throws into the catch below.
                                                item.put("vuid",jsonObject.getString("vu") );
                                                item.put("type_name", jsonObject.getString("type_name"));
                                                item.put("nickname",jsonObject.getString("nickname") );
                                                item.put("time_long",jsonObject.getString("time_long") );
                                                item.put("title",jsonObject.getString("title"));
                                                item.put("thumb",jsonObject.getString("thumb") );
                                                item.put("time",jsonObject.getString("v_time") );
                                                item.put("introduce",jsonObject.getString("introduce") );
                                                item.put("link",jsonObject.getString("link") );

                                                list.add(item);
                                            }
                                            handler.sendEmptyMessage(1);
                                        }else {
                                            // This branch stops the indicators itself instead of
                                            // going through handler, and leaves the rows already
                                            // shown untouched.
                                            Toast.makeText(getActivity(),"已无更多数据",Toast.LENGTH_SHORT).show();
                                            listView.stopRefresh();
                                            listView.stopLoadMore();
                                        }
                                    }
                                }catch (Exception e){
                                    // A JSON error after some rows were added still shows those
                                    // rows and stops the spinners through message 1.
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(1);

                                }
                            }
                        }
                );
    }

    /**
     * Bound to the thread that creates the fragment, so the list is updated there; only message 1
     * is handled.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1) {
                listView.setVisibility(View.VISIBLE);
                // Transcript mode off keeps the list where the user is instead of jumping to the
                // bottom when rows are added.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();//刷新列表
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

}
