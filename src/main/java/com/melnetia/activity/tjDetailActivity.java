/*
 * Shows one special-offer car model and lets the user sign up for it with a name and phone number.
 * onCreate reads the model id and brand name from the launching Intent, binds the views, and
 * starts a GET for the model data. On success that callback fills the card and chains a second GET
 * for the model's dealer, which stores dealer_id for the later submission. Submitting validates
 * the form and runs submitWork on a new thread, which posts the form, stores the reply in result
 * and signals handler; handler then reads result on the thread that created the activity. A failed
 * model load shows a retry view that restarts the same request.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.R;
import com.melnetia.fragment.discount.Fragment_discount_situation;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.HttpByPost;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.utils.TextToolUtils;
import com.melnetia.utils.ToastCustom;
import com.melnetia.utils.ValidateUtils;
import com.melnetia.views.LoadingFramelayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特价活动详情页
 */
public class tjDetailActivity extends Activity implements View.OnClickListener {

    private ImageView img_title_left;
    private TextView txt_title_left;
    private TextView txt_title;
    private Button btn_submit;

    private ImageView img_model;
    private TextView txt_model;
    private TextView txt_price;
    private TextView txt_discount_price;
    private TextView txt_dealer;
    private TextView txt_count;
    private LinearLayout llayout_price;
    private View view_line;

    private EditText edit_name;
    private EditText edit_phone;

    private Intent intent;
    /**
     * Model id used in both request URLs and in the sign-up form; getStringExtra replaces this
     * default with null when the extra is absent.
     */
    private String chexing_id = "";
    private String brand_name = "";
    /**
     * Filled only by a successful dealer lookup, so a submission made before that sends the empty
     * string.
     */
    private String dealer_id = "";
    // 经销商电话，不显示
    private String dealer_phone = "";
    /**
     * Screen width read once in onCreate and used to size the model image.
     */
    private int width;
    /**
     * Reply text of the sign-up POST, written on the worker thread by submitWork and read by
     * handler after the message is sent.
     */
    private String result;
    private LoadingFramelayout mLoadingFramelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page layout is shown inside this wrapper, whose loading and failed states are
        // switched by getModel's callbacks.
        mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_tejiadetail);
        setContentView(mLoadingFramelayout);
        width = ScreenUtils.getWidth(this);
        intent = getIntent();
        chexing_id = intent.getStringExtra("chexing_id");
        brand_name = intent.getStringExtra("brand_name");
        // init must run first so that the views exist before the request's callbacks write into
        // them.
        init();
        // 获取车型数据
        getModel(chexing_id);
    }

    /**
     * Looks up every view once and attaches this activity as click listener to the back image, the
     * back text and the submit button; the title shows the brand name from the Intent.
     */
    private void init() {
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(brand_name);
        llayout_price = (LinearLayout) findViewById(R.id.llayout_price);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        img_model = (ImageView) findViewById(R.id.img_model);
        txt_model = (TextView) findViewById(R.id.txt_model);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_discount_price = (TextView) findViewById(R.id.txt_discount_price);
        txt_dealer = (TextView) findViewById(R.id.txt_dealer);
        txt_count = (TextView) findViewById(R.id.txt_count);

        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        view_line = (View) findViewById(R.id.view_line);
    }

    @Override
    public void onClick(View v) {
        // Both back controls close the page; the submit button passes a double-click guard, then
        // form validation, then a network check before the upload thread starts.
        switch (v.getId()) {
            case R.id.img_title_left:
            case R.id.txt_title_left:
                this.finish();
                break;
            case R.id.btn_submit:
                // A second tap inside BtnClickUtils' interval is refused with a toast, so the form
                // is not posted twice.
                if (BtnClickUtils.isFastDoubleClick()) {
                    ToastCustom.showToast(this, "请勿重复点击提交", 1900);
                    return;
                }
                if (check()) {
                    // 验证通过则提交
                    if (NetWorkUtils.isNetworkAvailable(this)) {
                        // The POST runs off the UI thread; its outcome comes back through handler.
                        new Thread(submitWork).start();
                    } else {
                        Toast.makeText(tjDetailActivity.this, "当前网络不可用,请检查网络设置",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when the trimmed name is non-empty and the trimmed phone is non-empty and
     * passes ValidateUtils.isPhone; checking stops at the first failure with one toast, so an
     * empty name is reported before any phone problem.
     */
    private boolean check() {
        String name = edit_name.getText().toString().trim();
        String phone = edit_phone.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!ValidateUtils.isPhone(phone)) {
                Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    /**
     * Loads the model record for cxing_id; on success it fills the card and then requests the
     * dealer. The id is appended to the query string as given.
     */
    private void getModel(String cxing_id) {
        String path = "http://www.autoportal.example/?m=app&c=app_benefit_data&a=app_tejia_car_model_data&mid="
                + cxing_id;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

            // On failure the retry listener reloads with the chexing_id field, which holds the
            // same id onCreate passed here.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                //设置加载失败view
                mLoadingFramelayout.loadingFailed();
                //网络加载车型失败设置点击事件
                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // startLoading puts the wrapper back into its loading state before the
                        // request is sent again.
                        mLoadingFramelayout.startLoading();
                        getModel(chexing_id);
                    }
                });

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The loading state ends on any HTTP success, even when code is not "200" and only
                // a toast follows.
                mLoadingFramelayout.completeLoading();
                try {
                    String result = arg0.result;
                    JSONObject jobject = new JSONObject(result);
                    // getString throws if a key is missing; the catch below only prints the trace,
                    // leaving the page in whatever state it had reached.
                    String code = jobject.getString("code");
                    if ("200".equals(code)) {
                        JSONArray jsonArray = jobject.getJSONArray("data");
                        // Only the first element of data is used; an empty array throws here and
                        // nothing is filled in.
                        JSONObject jsonobj = jsonArray.getJSONObject(0);
                        if (jsonobj != null && !"".equals(jsonobj)) {
                            // 加载成功后，设置可见性
                            llayout_price.setVisibility(View.VISIBLE);
                            view_line.setVisibility(View.VISIBLE);
                            edit_name.setVisibility(View.VISIBLE);
                            edit_phone.setVisibility(View.VISIBLE);
                            btn_submit.setVisibility(View.VISIBLE);

                            // The image is decoded at the screen width by two thirds of it, with
                            // width/3 truncated first: a width of 1080 gives 360 times 2, an
                            // override of 1080 by 720.
                            Glide.with(tjDetailActivity.this)
                                    .load("http://www.autoportal.example"
                                            + jsonobj.getString("thumb"))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(R.drawable.default_pic)
                                    .override(width, (width / 3) * 2).centerCrop()
                                    .into(img_model);
                            txt_model.setText(jsonobj.getString("series")
                                    + " " + jsonobj.getString("modelname"));
                            txt_price.setText(jsonobj.getString("zhidaojia") == null ? "暂无"
                                    : jsonobj.getString("zhidaojia") + "万");
                            txt_discount_price.setText(jsonobj
                                    .getString("price") == null ? "暂无" : jsonobj
                                    .getString("price")
                                    + "万");
                            // An empty tj_num shows "暂无"; otherwise the count is wrapped as a
                            // purchase limit, so "5" shows "限购：5台".
                            txt_count.setText(jsonobj.getString("tj_num")
                                    .equals("") ? "暂无"
                                    : "限购：" + jsonobj.getString("tj_num") + "台");
                            // The dealer lookup starts only after the model fields are set, so a
                            // failed model load leaves dealer_id empty.
                            getDealerByMid(chexing_id);
                        }
                    } else {
                        Toast.makeText(tjDetailActivity.this, "获取数据失败请重试",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据车型id获取该车型对应的经销商
     */
    private void getDealerByMid(String mid) {
        // Fetches the dealer for mid, shows the first dealer's name and keeps its id and sales
        // phone in fields; submitWork later sends dealer_id.
        String path = "http://www.autoportal.example/?m=app&c=app_benefit_data&a=app_tejia_car_model_dealer&mid="
                + mid;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

            // A failed dealer request changes nothing: the dealer text keeps its layout value and
            // dealer_id keeps its previous value.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    String result = arg0.result;
                    JSONObject jobject = new JSONObject(result);
                    String code = jobject.getString("code");
                    // Unlike getModel, any non-empty code lets parsing continue; a missing data
                    // array then throws into the catch.
                    if (code != null && !"".equals(code)) {
                        JSONArray jsonArray = jobject.getJSONArray("data");
                        JSONObject jsobj = jsonArray.getJSONObject(0);
                        if (jsobj != null && !"".equals(jsobj)) {
                            // An empty dealer name is shown as "暂无".
                            txt_dealer
                                    .setText("".equals(jsobj.getString("name")) ? "暂无"
                                            : jsobj.getString("name"));
                            // These fields are set after the name, so a missing "dealer" key
                            // leaves the name shown but dealer_id unchanged.
                            dealer_id = jsobj.getString("dealer");
                            dealer_phone = jsobj.getString("xstel");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交的线程
     */
    Runnable submitWork = new Runnable() {

        @Override
        public void run() {
            // Form values are read again at send time, trimmed the same way check() trimmed them.
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            String name = edit_name.getText().toString().trim();
            String phone = edit_phone.getText().toString().trim();
            list.add(new BasicNameValuePair("name", name));
            list.add(new BasicNameValuePair("phone", phone));
            // The model name sent is whatever txt_model shows: series and modelname joined by a
            // space once the model has loaded.
            list.add(new BasicNameValuePair("cname", txt_model.getText().toString()));
            list.add(new BasicNameValuePair("dealer", dealer_id));
            list.add(new BasicNameValuePair("modelid", chexing_id));
            // The city comes from the static city_situation of Fragment_discount_situation,
            // converted by TextToolUtils.getCitySpell.
            list.add(new BasicNameValuePair("cityename", TextToolUtils.getCitySpell( Fragment_discount_situation.city_situation)));
            list.add(new BasicNameValuePair("f", "3"));
            result = HttpByPost.httpPost(list,
                    "http://www.autoportal.example/?m=app&c=app_benefit_data&a=app_baoming");
            // A null or empty reply is reported as message 3; any other reply goes through message
            // 2, where its text decides the outcome.
            if (TextUtils.isEmpty(result)) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Built with the no-argument constructor while the activity is constructed, so its messages
     * are handled on that same thread, where toasts and finish() can run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:// 成功
                    // Replies are compared case-insensitively: "OK" confirms and closes the page,
                    // "ERR" shows a failure toast, and any other text shows nothing.
                    if ("OK".equalsIgnoreCase(result)) {
                        Toast.makeText(tjDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // 报名成功后，关闭页面
                        tjDetailActivity.this.finish();
                    } else if ("ERR".equalsIgnoreCase(result)) {
                        Toast.makeText(tjDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Message 3 means the POST returned no text.
                case 3:
                    Toast.makeText(tjDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // 重写onkeydown(),回退时销毁当前界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on its key-down event and finishes the activity; other keys fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
