/*
 * Shows a paged news list in an XListView wrapped by a LoadingFramelayout. The first request, for
 * page 1, is sent from onActivityCreated; pull-to-refresh empties the list and reloads page 1,
 * while load-more advances pageNum and appends. getData fetches a page with an xUtils GET and, on
 * success, parses each element of the response's data array into a HashMap added to list, which
 * the adapter shares. It then posts message 1 so the handler redraws the list and stops the
 * refresh and load-more indicators. On failure the loading layout shows an error whose reload
 * restarts from page 1.
 */
package com.melnetia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.AllAdapter;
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
 * 首页 推荐 全部 fragment
 */
public class Fragment_main_all extends Fragment {

    private LoadingFramelayout mLoadingFramelayout;
    private XListView listView;
    private AllAdapter adapter;

    /**
     * Last page requested; load-more raises it before fetching, while refresh and reload set it
     * back to 1.
     */
    private int pageNum = 1;
    /**
     * Shared with the adapter, so clearing or appending here and then notifying the adapter is
     * what changes the rows on screen.
     */
    private List<HashMap<String,Object>> list ;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingFramelayout = new LoadingFramelayout(getActivity(), R.layout.fragment_main_all);
        // A view rebuilt on the same fragment instance starts again from page 1 rather than from
        // the last page loaded.
        pageNum = 1;
        initView(mLoadingFramelayout);
        return mLoadingFramelayout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData(pageNum);

    }
    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_all);
        listView.setPullLoadEnable(true);

        list = new ArrayList<>();
        adapter = new AllAdapter(list,getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the row id l, not position i, as the index into list, so this relies on the
                // adapter's item ids matching list indices; the thumb path is joined to the site
                // root while link is passed on as returned.
                String url = list.get((int)l).get("link").toString();
                String img_url = "http://www.carportal.example" + list.get((int)l).get("thumb").toString();
                String id = list.get((int)l).get("id").toString();
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("url",url);
                intent.putExtra("img_url",img_url);
                startActivity(intent);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                    // Emptying the list first means page 1's rows land in an empty list instead of
                    // after the old rows.
                    list.clear();
                    adapter.notifyDataSetChanged();
                pageNum = 1;//当前下拉刷新页面设置为第1页
                getData(pageNum);
            }

            @Override
            public void onLoadMore() {
                // pageNum is raised before the request, so a failed load-more leaves it one ahead
                // until a refresh or reload resets it.
                pageNum = pageNum + 1;//loadmore 页面+1
                getData(pageNum);
            }
        });
    }

    private void getData(int pagenum) {
        String url = "";
        // Both branches build the same query; page 1 and anything below it, such as 0, are sent as
        // page=1, and e.g. pagenum 3 gives page=3.
        if(pagenum>1){
            url = "http://www.carportal.example/?m=app&c=app_news_data&a=app_news_all&page="+pagenum;
        }else{
            url = "http://www.carportal.example/?m=app&c=app_news_data&a=app_news_all&page=1";
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url
                , new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                mLoadingFramelayout.loadingFailed();
                // Each failure installs a new reload listener; reloading clears the rows and
                // starts over from page 1 rather than retrying the failed page.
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
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        // Loading is marked complete before parsing, so this happens even when the
                        // body then fails to parse.
                        mLoadingFramelayout.completeLoading();
                        try{
                            String result = (String) responseInfo.result;
                            if(result!=null){
                                JSONObject jObject = new JSONObject(result);

                                // A missing key throws JSONException. Rows added before it stay in
                                // list, and the catch still sends message 1.
                                JSONArray jsonArray = jObject.getJSONArray("data");
                                // Each element must hold all six string fields; they are copied
                                // under the same keys, and the click handler reads id, thumb and
                                // link from them.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    //遍历JSONArray,取出每个JSONObject中的值
                                    HashMap item = new HashMap();
                                    item.put("id",jsonArray.getJSONObject(i).getString("id"));
                                    item.put("title",jsonArray.getJSONObject(i).getString("title"));
                                    item.put("thumb",jsonArray.getJSONObject(i).getString("thumb"));
                                    item.put("link",jsonArray.getJSONObject(i).getString("link"));
                                    item.put("hits",jsonArray.getJSONObject(i).getString("hits"));
                                    item.put("date",jsonArray.getJSONObject(i).getString("date"));
                                    list.add(item);
                                }
                                // Message 1 hands the adapter refresh to handler rather than doing
                                // it in this callback.
                                handler.sendEmptyMessage(1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the fragment
     * and runs handleMessage there; only what 1 is acted on.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1) {
                listView.setVisibility(View.VISIBLE);
                // Disabling transcript mode keeps the list from jumping to the bottom when
                // appended rows arrive.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();//刷新列表
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };
}
