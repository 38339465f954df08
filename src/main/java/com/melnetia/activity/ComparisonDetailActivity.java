/*
 * Builds a side-by-side comparison table of up to six car models, using the ids and names passed
 * in the starting Intent. init shows one header name per model and sends one HTTP GET per id. Each
 * successful reply is parsed into groupName, then getTotalList turns it into that model's
 * listConfig slot. Once every requested slot is non-empty, getList orders the slots into listTotal
 * and getAdapter builds one row per item of the first model. The header's horizontal scroll view
 * and each row's horizontal scroll view are kept in mHScrollViews and scrolled together through
 * addHViews and onScrollChanged.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.entity.Configure;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.vhtable.CHScrollView2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对比详情
 */
public class ComparisonDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Shows the table rows; its adapter is set only once every model's configuration has arrived.
     */
    private ListView mListView;
    private ScrollAdapter mAdapter;

    private Intent intent;
    private TextView txt_title_left;
    private TextView txt_car_name1, txt_car_name2, txt_car_name3, txt_car_name4, txt_car_name5, txt_car_name6;
    /**
     * Model ids from the "idlist" extra; their order fixes which listConfig slot and which data
     * column each model gets.
     */
    private List<String> list_id;
    private List<String> list_name;
    /**
     * listConfig is a scratch list rebuilt by each getTotalList call; listConfig1 to listConfig6
     * hold one model each, in list_id order.
     */
    private List<Configure> listConfig, listConfig1, listConfig2, listConfig3, listConfig4, listConfig5, listConfig6;
    /**
     * The per-model lists in column order; getAdapter runs only when its size equals the number of
     * ids.
     */
    private List<List<Configure>> listTotal;
    /**
     * 存放存有HScrollView的集合
     */
    protected List<CHScrollView2> mHScrollViews = new ArrayList<CHScrollView2>();
    /**
     * One map per table row, keyed by the names in cols.
     */
    private List<Map<String, String>> datas;
    // 当前正在触摸的HorizontalScrollView，联动滚动时跳过它
    public HorizontalScrollView mTouchView;
    // LinkedHashMap，确保顺序，存放需要显示的数据
    LinkedHashMap<String, List<LinkedHashMap<String, String>>> groupName = new LinkedHashMap<String, List<LinkedHashMap<String, String>>>();

    /**
     * Map keys read by ScrollAdapter, paired by position with the view ids given in getAdapter:
     * index 0 is the item title, and 1 to 6 are the model columns.
     */
    private String[] cols = { "config_key", "data_1", "data_2", "data_3", "data_4", "data_5", "data_6" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById call in init depends on this layout having been set first.
        setContentView(R.layout.activity_comparisondetail);

        intent = getIntent();
        // Both extras must be present; a missing extras Bundle or id list throws here before
        // anything is shown.
        list_id = intent.getExtras().getStringArrayList("idlist");
        list_name = intent.getExtras().getStringArrayList("namelist");

        // init runs only after list_id and list_name are read, because it sizes listTotal from the
        // ids and sends one request per id.
        init();
    }

    private void init() {
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);

        // 比较车型
        txt_car_name1 = (TextView) findViewById(R.id.txt_car_name1);
        txt_car_name2 = (TextView) findViewById(R.id.txt_car_name2);
        txt_car_name3 = (TextView) findViewById(R.id.txt_car_name3);
        txt_car_name4 = (TextView) findViewById(R.id.txt_car_name4);
        txt_car_name5 = (TextView) findViewById(R.id.txt_car_name5);
        txt_car_name6 = (TextView) findViewById(R.id.txt_car_name6);

        // The header's scroll view is registered first, so later row scroll views start from its
        // offset and move with it.
        CHScrollView2 scrollView = (CHScrollView2) findViewById(R.id.item_scroll_title);
        mHScrollViews.add(scrollView);
        // listview
        mListView = (ListView) findViewById(R.id.hlistview_scroll_list);

        // Every slot starts as an empty list, so the all-non-empty test in getTotalList holds back
        // the table until each requested model has answered.
        listConfig1 = new ArrayList<Configure>();
        listConfig2 = new ArrayList<Configure>();
        listConfig3 = new ArrayList<Configure>();
        listConfig4 = new ArrayList<Configure>();
        listConfig5 = new ArrayList<Configure>();
        listConfig6 = new ArrayList<Configure>();

        // The value is only an initial capacity, so the list stays empty until getList fills it.
        listTotal = new ArrayList<List<Configure>>(list_id.size());
        datas = new ArrayList<Map<String, String>>();

        // 设置标题名称显示和对应的id
        if (list_name.size() >= 1) {
            txt_car_name1.setVisibility(View.VISIBLE);
            txt_car_name1.setText(list_name.get(0));
        }
        if (list_name.size() >= 2) {
            txt_car_name2.setVisibility(View.VISIBLE);
            txt_car_name2.setText(list_name.get(1));
        }
        if (list_name.size() >= 3) {
            txt_car_name3.setVisibility(View.VISIBLE);
            txt_car_name3.setText(list_name.get(2));
        }
        if (list_name.size() >= 4) {
            txt_car_name4.setVisibility(View.VISIBLE);
            txt_car_name4.setText(list_name.get(3));
        }
        if (list_name.size() >= 5) {
            txt_car_name5.setVisibility(View.VISIBLE);
            txt_car_name5.setText(list_name.get(4));
        }
        if (list_name.size() >= 6) {
            txt_car_name6.setVisibility(View.VISIBLE);
            txt_car_name6.setText(list_name.get(5));
        }

        // The requests are sent one after another without waiting, so their replies can arrive in
        // any order; the slot for each reply is chosen from its id, not from its arrival.
        if (list_id.size() >= 1) {
            getNewCarConfig(list_id.get(0));
            if (list_id.size() >= 2) {
                getNewCarConfig(list_id.get(1));
                if (list_id.size() >= 3) {
                    getNewCarConfig(list_id.get(2));
                    if (list_id.size() >= 4) {
                        getNewCarConfig(list_id.get(3));
                        if (list_name.size() >= 5) {
                            getNewCarConfig(list_id.get(4));
                            if (list_name.size() >= 6) {
                                getNewCarConfig(list_id.get(5));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 添加HorizontalScrollView到列表
     * @param hScrollView
     */
    public void addHViews(final CHScrollView2 hScrollView)
    {
        // A new row's scroll view is given the offset of the most recently registered view, so a
        // row scrolled into sight lines up with the columns already shown.
        if (!mHScrollViews.isEmpty())
        {
            int size = mHScrollViews.size();
            int scrollX = mHScrollViews.get(size - 1).getScrollX();
            if (scrollX != 0)
            {
                // Posted to the list view's message queue, so the scroll runs after the current
                // work on that queue, not inside the getView call that registered the view.
                mListView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        // The view is added even when no offset was copied, so later scroll events still reach it.
        mHScrollViews.add(hScrollView);
    }



    /**
     * CHScrollView滚动事件
     * @param scrollX
     * @param scrollY
     * @param oldScrollX
     * @param oldScrollY
     */
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Moves every registered scroll view to the new offset. The view in mTouchView is skipped,
        // so the view being dragged is not pushed again by its own movement.
        for (CHScrollView2 scrollView : mHScrollViews)
        {
            // 防止重复滑动，当要滑动的scrollview不是正在触摸的scrollview时移动
            if (mTouchView != scrollView)
            {
                scrollView.smoothScrollTo(scrollX, scrollY);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title's left text is wired to this listener; tapping it closes the screen.
        switch (v.getId()) {
            case R.id.txt_title_left:
                finish();
                break;
        }
    }

    /**
     * 获取车型配置
     *
     * @param chexingID
     */
    private void getNewCarConfig(final String chexingID) {
        String url;
        // A progress dialog is created for each request. It is cancelled in getAdapter, once the
        // table is built, or when a model's config cannot be had.
        ProgressBarUtils.create(ComparisonDetailActivity.this, "加载中……");
        // groupName is one shared field for every request. It is cleared, refilled and turned
        // into a listConfig slot inside a single success callback, so no model keeps the groups
        // of a model answered before it.
        // 车型ID参数请求
        url = "http://www.carcompare.example/?m=app&c=app_car_data&a=app_model_info&mid=" + chexingID;
        HttpUtils http = new HttpUtils();
        // 发送请求获取数据
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String json;
                try {
                    json = response.result;
                    // A null body ends the callback without cancelling the progress dialog or
                    // showing a message.
                    if (json != null) {
                        JSONObject object1 = new JSONObject(json);
                        // 判定请求是否成功
                        if ("200".equals(object1.getString("code"))) {
                            // 获取data数据
                            JSONObject object = object1.getJSONObject("data");
                            // The shared map is emptied so this reply's groups do not mix with
                            // those of an earlier reply.
                            groupName.clear();

                            Iterator it = object.keys();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                String value = object.getString(key);
                                // One list per group collects the items of every object in that
                                // group's array.
                                List<LinkedHashMap<String, String>> lMap = new ArrayList<LinkedHashMap<String, String>>();
                                // 建立一个JSONArry数组
                                JSONArray jsonarray = new JSONArray(value);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    // 返回JSONArray里第i个值
                                    JSONObject jsonObject1 = jsonarray.getJSONObject(i);
                                    Iterator it1 = jsonObject1.keys();

                                    while (it1.hasNext()) {
                                        // A fresh map for each property, so each item becomes its
                                        // own row.
                                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                                        String itemkey = (String) it1.next();
                                        String itemvalue = jsonObject1.getString(itemkey);

                                        map.put("config_key", itemkey);
                                        map.put("config_value", itemvalue);
                                        lMap.add(map);
                                    }
                                }
                                // Map写入LinkedHashMap
                                groupName.put(key, lMap);
                            }

                            // 车型变量赋值，给listTotal添加值操作
                            if (chexingID.equals(list_id.get(0))) {
                                getTotalList(0);
                            }
                            if (chexingID.equals(list_id.get(1))) {
                                getTotalList(1);
                            }
                            if (chexingID.equals(list_id.get(2))) {
                                getTotalList(2);
                            }
                            if (chexingID.equals(list_id.get(3))) {
                                getTotalList(3);
                            }
                            if (chexingID.equals(list_id.get(4))) {
                                getTotalList(4);
                            }
                            if (chexingID.equals(list_id.get(5))) {
                                getTotalList(5);
                            }

                        } else {
                            // 返回异常数据内容
                            ProgressBarUtils.cancel();
                            Toast.makeText(ComparisonDetailActivity.this, "获取数据失败！请重试……", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // 异常信息内容
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String result) {
                // A transport failure cancels the dialog and shows the same message as a non-200
                // code; that model's slot stays empty, so the table is not built.
                ProgressBarUtils.cancel();
                Toast.makeText(ComparisonDetailActivity.this, "获取数据失败！请重试……", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 数据集合
     *
     * @param index
     */
    private void getTotalList(int index) {

        // Rebuilt on every call; the new list object is then stored in exactly one slot.
        listConfig = new ArrayList<Configure>();

        // 获取映射关系Map的相关信息
        for (Iterator iterator = groupName.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            List<LinkedHashMap<String, String>> list = groupName.get(key);
            // 遍历map
            for (int i = 0; i < list.size(); i++) {
                String itemkey = list.get(i).get("config_key");
                String itemvalue = list.get(i).get("config_value");

                // Items in the "zonghe" group are dropped, so a model whose data holds only that
                // group leaves its slot empty.
                if (key.equalsIgnoreCase("zonghe")) {
                } else {
                    // key is reassigned inside the item loop. After the first item, the translated
                    // label matches none of the tests, so it stays the same for the rest of the
                    // group. A group name not in this chain is kept unchanged.
                    if (key.equalsIgnoreCase("jibenxinxi"))
                        key = "基本信息";
                    else if (key.equalsIgnoreCase("cheshen"))
                        key = "车身";
                    else if (key.equalsIgnoreCase("fadongji"))
                        key = "发动机";
                    else if (key.equalsIgnoreCase("biansuxiang"))
                        key = "变速箱";
                    else if (key.equalsIgnoreCase("dipanzhuanxiang"))
                        key = "底盘转向";
                    else if (key.equalsIgnoreCase("chelunzhidong"))
                        key = "车轮制动";
                    else if (key.equalsIgnoreCase("anquanzhuangbei"))
                        key = "安全装备";
                    else if (key.equalsIgnoreCase("caokongpeibi"))
                        key = "操控配置";
                    else if (key.equalsIgnoreCase("waibupeizhi"))
                        key = "外部配置";
                    else if (key.equalsIgnoreCase("neibupeizhi"))
                        key = "内部配置";
                    else if (key.equalsIgnoreCase("zuoyipeizhi"))
                        key = "座椅配置";
                    else if (key.equalsIgnoreCase("duomeitipeizhi"))
                        key = "多媒体配置";
                    else if (key.equalsIgnoreCase("dengguangpeizhi"))
                        key = "灯光配置";
                    else if (key.equalsIgnoreCase("bolihoushijing"))
                        key = "玻璃/后视镜";
                    else if (key.equalsIgnoreCase("kongtiaobingxiang"))
                        key = "空调/冰箱";
                    else if (key.equalsIgnoreCase("gaokejipeizhi"))
                        key = "高科技配置";
                    // For example, group "cheshen" with item 长度 = 4800 becomes Configure("车身",
                    // "长度", "4800").
                    Configure config = new Configure(key, itemkey, itemvalue);
                    listConfig.add(config);
                }
            }
        }

        // 下面进行listTotal车型配置数据集合
        if (index == 0) {
            listConfig1 = listConfig;
        }
        if (index == 1) {
            listConfig2 = listConfig;
        }
        if (index == 2) {
            listConfig3 = listConfig;
        }
        if (index == 3) {
            listConfig4 = listConfig;
        }
        if (index == 4) {
            listConfig5 = listConfig;
        }
        if (index == 5) {
            listConfig6 = listConfig;
        }

        // 参数集合对集合进行拼装操作
        if (list_id.size() == 1) {
            if (!listConfig1.isEmpty())
                getList(0);
        }
        if (list_id.size() == 2) {
            if (!listConfig1.isEmpty() && !listConfig2.isEmpty()) {
                getList(1);
            }
        }
        if (list_id.size() == 3) {
            if (!listConfig1.isEmpty() && !listConfig2.isEmpty() && !listConfig3.isEmpty()) {
                getList(2);
            }
        }
        if (list_id.size() == 4) {
            if (!listConfig1.isEmpty() && !listConfig2.isEmpty() && !listConfig3.isEmpty() && !listConfig4.isEmpty()) {
                getList(3);
            }
        }
        if (list_id.size() == 5) {
            if (!listConfig1.isEmpty() && !listConfig2.isEmpty() && !listConfig3.isEmpty() && !listConfig4.isEmpty()
                    && !listConfig5.isEmpty()) {
                getList(4);
            }
        }
        if (list_id.size() == 6) {
            if (!listConfig1.isEmpty() && !listConfig2.isEmpty() && !listConfig3.isEmpty() && !listConfig4.isEmpty()
                    && !listConfig5.isEmpty() && !listConfig6.isEmpty()) {
                getList(5);
            }
        }
    }

    /**
     * Places slots 1 to index+1 at positions 0 to index of listTotal, so the column order follows
     * list_id whatever order the replies came in.
     */
    private void getList(int index) {

        if (index == 0) {
            listTotal.add(0, listConfig1);
        }
        if (index == 1) {
            listTotal.add(0, listConfig1);
            listTotal.add(1, listConfig2);
        }
        if (index == 2) {
            listTotal.add(0, listConfig1);
            listTotal.add(1, listConfig2);
            listTotal.add(2, listConfig3);
        }
        if (index == 3) {
            listTotal.add(0, listConfig1);
            listTotal.add(1, listConfig2);
            listTotal.add(2, listConfig3);
            listTotal.add(3, listConfig4);
        }
        if (index == 4) {
            listTotal.add(0, listConfig1);
            listTotal.add(1, listConfig2);
            listTotal.add(2, listConfig3);
            listTotal.add(3, listConfig4);
            listTotal.add(4, listConfig5);
        }

        if (index == 5) {
            listTotal.add(0, listConfig1);
            listTotal.add(1, listConfig2);
            listTotal.add(2, listConfig3);
            listTotal.add(3, listConfig4);
            listTotal.add(4, listConfig5);
            listTotal.add(5, listConfig6);
        }

        // The adapter is built only when listTotal holds exactly one list per id.
        if (listTotal.size() == list_id.size()) {
            getAdapter(listTotal);
        }
    }

    /**
     * 适配一个ScrollAdapter对象
     *
     * @param listConfig
     */
    private void getAdapter(List<List<Configure>> listConfig) {
        ProgressBarUtils.cancel();
        // The first model decides the rows and their order; items found only in other models get
        // no row.
        List<Configure> list = listConfig.get(0);
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            // Each row map holds the item name plus one value per model, under the keys listed in
            // cols.
            map.put("config_key", listConfig.get(0).get(i).getConfig_key());

            if (listConfig.size() >= 1) {
                // The first model's value is read by position, since the rows come from its own
                // list; the other models are looked up by group and key.
                map.put("data_1", listConfig.get(0).get(i).getConfig_value());
            }
            if (listConfig.size() >= 2) {
                // For example, if the first model has 发动机/排量 = 2.0L, the second has 发动机/排量 = 1.5L
                // and the third lacks it, the row gets data_2 = "1.5L" and data_3 = "".
                map.put("data_2", valueOf(listConfig.get(1), list.get(i)));
            }
            if (listConfig.size() >= 3) {
                map.put("data_3", valueOf(listConfig.get(2), list.get(i)));
            }
            if (listConfig.size() >= 4) {
                map.put("data_4", valueOf(listConfig.get(3), list.get(i)));
            }
            if (listConfig.size() >= 5) {
                map.put("data_5", valueOf(listConfig.get(4), list.get(i)));
            }
            if (listConfig.size() >= 6) {
                map.put("data_6", valueOf(listConfig.get(5), list.get(i)));
            }

            datas.add(map);
        }

        // cols and the id array pair up by position, so a new column needs an entry in both, plus
        // a matching view in item_comparisondetail.
        mAdapter = new ScrollAdapter(ComparisonDetailActivity.this, datas, R.layout.item_comparisondetail, cols, new int[] { R.id.item_titlev, R.id.item_datav1, R.id.item_datav2,
                R.id.item_datav3,  R.id.item_datav4, R.id.item_datav5, R.id.item_datav6 });
        // datas holds one map per item of listConfig1, so adapter position p and
        // listConfig1.get(p) describe the same item, which the group headers in getView depend on.
        mListView.setAdapter(mAdapter);
    }

    /**
     * The value of the row with the same group and key in a model's list, or "" when the model has
     * no such row; rows are matched by key, since models may list different items.
     */
    private String valueOf(List<Configure> list, Configure row) {
        // A linear scan for each row, so building the table costs about rows × items for each
        // extra model; the first match wins.
        for (Configure config : list) {
            if (config.getGroupName().equals(row.getGroupName()) && config.getConfig_key().equals(row.getConfig_key())) {
                return config.getConfig_value();
            }
        }
        return "";
    }

    /**
     * Keeps its own copies of the data, layout and key/id arrays because getView binds views
     * itself rather than through SimpleAdapter's binding.
     */
    class ScrollAdapter extends SimpleAdapter {
        private Context context;

        private List<? extends Map<String, ?>> datas;

        private int res;

        private String[] from;

        private int[] to;

        public ScrollAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.datas = data;
            this.res = resource;
            this.from = from;
            this.to = to;
        }

        /**
         * Cached per row view through setTag, so findViewById runs only when a row view is first
         * inflated.
         */
        class ViewHolder {
            // View
            private View[] views;
            private LinearLayout llay;
            private TextView txt_name;
            private TextView txt_nameRight;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Only a newly inflated row registers its scroll view, so each row view is added
                // to mHScrollViews once and then reused.
                convertView = LayoutInflater.from(context).inflate(res, null);
                // 添加HorizontalScrollView到 scrollviews
                addHViews((CHScrollView2) convertView.findViewById(R.id.item_chscroll_scroll));

                holder.llay = (LinearLayout) convertView.findViewById(R.id.item_configure);
                holder.txt_name = (TextView) convertView.findViewById(R.id.catalog);
                holder.txt_nameRight = (TextView) convertView.findViewById(R.id.catalogRight);

                // views[k] is the view for to[k], so views[0] is the title and views[1] to
                // views[6] are the model columns.
                holder.views = new View[to.length];
                for (int i = 0; i < to.length; i++) {
                    holder.views[i] = convertView.findViewById(to[i]);
                }
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // The visibility block is repeated for each column; a column is shown only when its
            // model exists. For example, two ids show views[1] and views[2].
            for (int i = 0, len = holder.views.length; i < len; i++) {
                try {
                    if (list_id.size() >= 1) {
                        holder.views[1].setVisibility(View.VISIBLE);
                    }
                    if (list_id.size() >= 2) {
                        holder.views[2].setVisibility(View.VISIBLE);
                    }
                    if (list_id.size() >= 3) {
                        holder.views[3].setVisibility(View.VISIBLE);
                    }
                    if (list_id.size() >= 4) {
                        holder.views[4].setVisibility(View.VISIBLE);
                    }
                    if (list_id.size() >= 5) {
                        holder.views[5].setVisibility(View.VISIBLE);
                    }
                    if (list_id.size() >= 6) {
                        holder.views[6].setVisibility(View.VISIBLE);
                    }
                    ((TextView) holder.views[i]).setText(datas.get(position).get(from[i]).toString());

                    // The group header is decided from the first model's item at this position,
                    // which matches the row order in datas.
                    Configure configTitle = listConfig1.get(position);
                    // The first row always opens with its group's header and the legend for the
                    // value symbols.
                    if (position == 0) {
                        holder.llay.setVisibility(View.VISIBLE);
                        holder.txt_name.setVisibility(View.VISIBLE);
                        holder.txt_name.setText(configTitle.getGroupName());

                        holder.txt_nameRight.setVisibility(View.VISIBLE);
                        holder.txt_nameRight.setText("●标配  ○选配  -无");
                    } else {
                        String upTitle = listConfig1.get(position - 1).getGroupName();
                        // A row in the same group as the row above hides the header. Because views
                        // are reused, each branch must set the header's visibility explicitly.
                        if (configTitle.getGroupName().equals(upTitle)) {
                            holder.llay.setVisibility(View.GONE);
                            holder.txt_name.setVisibility(View.GONE);
                            holder.txt_nameRight.setVisibility(View.GONE);
                        } else {
                            holder.llay.setVisibility(View.VISIBLE);
                            holder.txt_name.setVisibility(View.VISIBLE);
                            holder.txt_name.setText(configTitle.getGroupName());

                            holder.txt_nameRight.setVisibility(View.VISIBLE);
                            holder.txt_nameRight.setText("●标配  ○选配  -无");
                        }
                    }

                } catch (Exception e) {
                }
            }
            return convertView;
        }
    }
}
