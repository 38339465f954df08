/*
 * Shows a price-inquiry form where the user sees a fixed car model or picks one from a spinner,
 * ticks dealers in a list, enters a name and phone number, and posts the request. onCreate reads
 * intent extras and loads dealers into the shared dataEntity list from a passed JSON string, from
 * a GET request by model id, from a GET request by series id, or from any mix of these. Each
 * source then sends message 5 so the handler rebuilds the dealer adapter. Model choices from a
 * passed JSON fill list_spin_model and model_map, and message 1 binds them to the spinner. On
 * submit, sendInfo validates the input, networkTask posts the form on a new thread, and it reports
 * back through message 3 or 4.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.AskForPriceAdapter;
import com.melnetia.adapter.AskForPriceAdapter.callBackInterface;
import com.melnetia.entity.DealerEntity;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.HttpByPost;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.TextToolUtils;
import com.melnetia.utils.ToastCustom;
import com.melnetia.utils.ValidateUtils;
import com.melnetia.views.NoScrollListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskForPriceActivity extends Activity {

    private TextView txt_title_left;
    private ImageView img_title_left;
    private Spinner spin_car_name;
    private TextView txt_car_name;
    private Button submit;
    private EditText edit_username, edit_userphone;
    private NoScrollListView list_dealer;

    /**
     * Single backing list for the dealer adapter; every dealer source appends to it without
     * clearing, so if both the model-id and the series-id requests succeed, the list holds both
     * result sets, repeated dealers included.
     */
    private List<DealerEntity> dataEntity;
    private AskForPriceAdapter adapter;
    private Intent intent;

    private List<String> list_spin_model;
    private ArrayAdapter<String> model_adapter;

    /**
     * Keyed by display name, so when two models share a name, only the id put last survives and a
     * selection resolves to that id.
     */
    HashMap<String, String> model_map = new HashMap<>();// 拿到型号名称和对应的id
    /**
     * spinner_model_id stays null until the spinner reports a selection, and networkTask then
     * falls back to model_id.
     */
    private String spinner_model_name, spinner_model_id;// spinner选择的名字和id

    private String result = "";// 表单post提交的结果集
    private String jsonDealer = "";// 经销商信息
    private String modelName = "";// 跳转传过来的车型名字
    private String jsonCarModel = "";// 车型
    private String series_id = "";// 跳转传过来的车系ID
    private String series_name = "";// 跳转传过来的车系名字
    private String model_id = "";// 跳转传过来的车款ID
    private String city_location = "";// 城市位置
    private String factory_id = "";// 品牌id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforprice);
        init();

        intent = getIntent();
        // A missing extra comes back as null, and TextUtils.isEmpty treats null as empty, so each
        // optional loading branch below is skipped.
        jsonDealer = intent.getStringExtra("jsonDealer");
        // 获得经销商信息
        if (!TextUtils.isEmpty(jsonDealer)) {
            getDealer();
        }
        modelName = intent.getStringExtra("modelName");
        // 获得车型名称
        if (!TextUtils.isEmpty(modelName)) {
            // A fixed model name replaces the spinner with a plain label, and networkTask then
            // builds cname from this label instead of from the spinner.
            txt_car_name.setVisibility(View.VISIBLE);
            spin_car_name.setVisibility(View.GONE);
            txt_car_name.setText(modelName);
        }

        jsonCarModel = intent.getStringExtra("jsonCarModel");
        // 获得车型
        if (!TextUtils.isEmpty(jsonCarModel)) {
            // The spinner is filled even if it was hidden above, so spinner_model_id can still be
            // set and override model_id on submit.
            getCarModel();
        }

        series_name = intent.getStringExtra("chexi_name");
        // City and factory id must be read before the dealer requests below, because both request
        // URLs are built from these fields.
        city_location = intent.getStringExtra("cityLocation");
        factory_id = intent.getStringExtra("factory_id");

        model_id = intent.getStringExtra("chexing_id");
        // When chexing_id is present, it both drives the dealer lookup and serves as the fallback
        // modelid; otherwise chexing_id_CarDetails supplies only the fallback, and no dealer
        // request is made by model.
        if (!TextUtils.isEmpty(model_id)) {
            getDealerListByMid(model_id);
        } else {
            model_id = intent.getStringExtra("chexing_id_CarDetails");
        }

        series_id = intent.getStringExtra("chexi_id");
        // Runs independently of the model-id branch, so both requests can be in flight and append
        // to dataEntity.
        if (!TextUtils.isEmpty(series_id)) {
            getDealerListBySid(series_id);
        }
    }

    private void init() {
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        spin_car_name = (Spinner) findViewById(R.id.spin_car_name);
        txt_car_name = (TextView) findViewById(R.id.txt_car_name);
        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_userphone = (EditText) findViewById(R.id.edit_userphone);
        submit = (Button) findViewById(R.id.submit);
        list_dealer = (NoScrollListView) findViewById(R.id.list_dealer);

        dataEntity = new ArrayList<DealerEntity>();
        list_spin_model = new ArrayList<String>();

        img_title_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        txt_title_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A click within BtnClickUtils' double-click window only shows a toast; otherwise
                // validation runs and only a valid form starts a post.
                if (BtnClickUtils.isFastDoubleClick()) {
                    ToastCustom.showToast(AskForPriceActivity.this, "请勿重复点击",
                            1900);
                } else {
                    if (sendInfo()) {
                        try {
                            // Runs the blocking form post off the main thread; its outcome returns
                            // to the UI only through handler messages 3 and 4.
                            new Thread(networkTask).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        spin_car_name.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {

                // The selected display name is looked up in model_map to get the id sent as
                // modelid.
                spinner_model_name = spin_car_name.getSelectedItem()
                        .toString();
                spinner_model_id = model_map.get(spinner_model_name);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * 选中的经销商id，以"|"连接
     */
    private String SelectDealer() {
        // Concatenates the ids of checked dealers, each followed by "|"; for example, checked ids
        // 12 and 40 give "12|40|", and no checked dealer gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dataEntity.size(); i++) {
            if (dataEntity.get(i).Ischecked) {
                sb.append(dataEntity.get(i).id + "|");
            }
        }
        return sb.toString();
    }

    /**
     * 获得经销商信息
     */
    private void getDealer() {
        // The progress dialog opened here is dismissed by handler case 5 after the list is built.
        ProgressBarUtils.create(AskForPriceActivity.this, "加载中……", true);
        if (jsonDealer != null) {
            try {
                // Expects an object whose "data" array holds objects with address, id and name,
                // where id is a string parsed to int; a missing key or a non-numeric id throws and
                // is caught below, so message 5 is not sent.
                JSONObject jsonObject = new JSONObject(jsonDealer);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DealerEntity entity = new DealerEntity();
                    entity.address = jsonArray.getJSONObject(i).getString(
                            "address");
                    entity.id = Integer.valueOf(jsonArray.getJSONObject(i)
                            .getString("id"));
                    entity.Ischecked = false;
                    entity.name = jsonArray.getJSONObject(i).getString("name");
                    dataEntity.add(entity);
                }
                // Sends message 5 to the handler, which builds the adapter from the filled
                // dataEntity.
                handler.sendEmptyMessage(5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按车款ID获取经销商列表
     *
     * @param model_id
     */
    private void getDealerListByMid(String model_id) {
        ProgressBarUtils.create(AskForPriceActivity.this, "加载中……", true);
        // The query carries the model id, the city spelling returned by
        // TextToolUtils.getCitySpell, and the factory id read in onCreate.
        String url = "http://www.autoprice.example/?m=app&c=app_car_data&a=app_model_dealer_list&mid="
                + model_id + "&city="
                + TextToolUtils.getCitySpell(city_location) + "&fid="
                + factory_id;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            String result = arg0.result;
                            JSONObject jsonObject = new JSONObject(result);
                            // Any code other than "200" only closes the dialog: the list stays as
                            // it was and no message is sent.
                            if (!"200".equals(jsonObject.getString("code"))) {
                                ProgressBarUtils.cancel();
                            } else {
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DealerEntity entity = new DealerEntity();
                                    entity.address = jsonArray.getJSONObject(i)
                                            .getString("address");
                                    // Parsed the same way as in getDealer, so a non-numeric id
                                    // stops the loop in the catch below, keeping entries already
                                    // added but skipping message 5.
                                    entity.id = Integer.valueOf(jsonArray
                                            .getJSONObject(i).getString("id"));
                                    entity.Ischecked = false;
                                    entity.name = jsonArray.getJSONObject(i)
                                            .getString("name");
                                    dataEntity.add(entity);
                                }
                                handler.sendEmptyMessage(5);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Network failure closes the dialog and asks the user to retry; the dealer
                        // list is left unchanged.
                        ProgressBarUtils.cancel();
                        Toast.makeText(AskForPriceActivity.this, "获取数据失败！请重试……", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 按车系ID获取经销商列表
     *
     * @param cx_id
     */
    private void getDealerListBySid(String cx_id) {
        ProgressBarUtils.create(AskForPriceActivity.this, "加载中……", true);
        // Same request shape as getDealerListByMid, but keyed by series id against the series
        // dealer list action.
        String url = "http://www.autoprice.example/?m=app&c=app_car_data&a=app_series_dealer_list&sid="
                + cx_id + "&city="
                + TextToolUtils.getCitySpell(city_location) + "&fid="
                + factory_id;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            String result = arg0.result;
                            // A null body is ignored; unlike the model-id request, a non-"200"
                            // code here also tells the user that no dealer data exists.
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!"200".equals(jsonObject.getString("code"))) {
                                    Toast.makeText(AskForPriceActivity.this,
                                            "暂无经销商数据", Toast.LENGTH_SHORT)
                                            .show();

                                    ProgressBarUtils.cancel();
                                } else {
                                    JSONArray jsonArray = jsonObject
                                            .getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DealerEntity entity = new DealerEntity();
                                        entity.address = jsonArray
                                                .getJSONObject(i).getString(
                                                        "address");
                                        entity.id = Integer.valueOf(jsonArray
                                                .getJSONObject(i).getString(
                                                        "id"));
                                        entity.Ischecked = false;
                                        entity.name = jsonArray
                                                .getJSONObject(i).getString(
                                                        "name");
                                        dataEntity.add(entity);
                                    }
                                    handler.sendEmptyMessage(5);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ProgressBarUtils.cancel();
                        Toast.makeText(AskForPriceActivity.this, "获取数据失败！请重试……", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 车型 解析json数据
     */
    private void getCarModel() {
        // Each entry in "data" must carry id and model; the name goes to the spinner list and the
        // name-to-id pair to model_map, in the same order.
        if (jsonCarModel != null && !"".equals(jsonCarModel)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonCarModel);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    String id = jsonObject2.getString("id");
                    String model = jsonObject2.getString("model");
                    list_spin_model.add(model);
                    model_map.put(model, id);
                }
                // Message 1 makes the handler bind list_spin_model to the spinner.
                handler.sendEmptyMessage(1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 表单提交
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // An empty label means no fixed model was passed, so the spinner name is used;
            // otherwise, the series name and the label are joined by a space, for example series
            // "A4" and label "2.0T" give "A4 2.0T".
            paramsList
                    .add(new BasicNameValuePair(
                            "cname",
                            TextUtils.isEmpty(txt_car_name.getText().toString()) ? spinner_model_name
                                    : series_name + " "
                                            + txt_car_name.getText().toString()));
            paramsList.add(new BasicNameValuePair("name", edit_username
                    .getText().toString()));
            paramsList.add(new BasicNameValuePair("phone", edit_userphone
                    .getText().toString()));
            paramsList.add(new BasicNameValuePair("cityename", TextToolUtils
                    .getCitySpell(city_location)));
            // A spinner selection wins; without one, the id from the intent extras is sent.
            paramsList.add(new BasicNameValuePair("modelid",
                    spinner_model_id == null ? model_id : spinner_model_id));
            // Dealer ids come from the checked flags that the adapter callback keeps in
            // dataEntity.
            paramsList.add(new BasicNameValuePair("dealer",
                    SelectDealer()));
            paramsList.add(new BasicNameValuePair("f", "3"));
            result = HttpByPost.httpPost(paramsList,
                    "http://www.autoprice.example/?m=app&c=app_car_data&a=app_baoming");
            // Only "OK" or "ERR", compared without case, produce feedback; a null, empty or any
            // other response sends no message, so nothing is shown to the user.
            if (result != null && !"".equals(result)) {
                if ("OK".equalsIgnoreCase(result)) {
                    handler.sendEmptyMessage(3);
                } else if ("ERR".equalsIgnoreCase(result)) {
                    handler.sendEmptyMessage(4);
                }

            }
        }
    };

    /**
     * Created during field initialization on the activity's thread, so every message above is
     * handled on the main thread: 1 binds the spinner, 3 reports success, 4 reports failure, 5
     * builds the dealer list.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                model_adapter = new ArrayAdapter<String>(
                        AskForPriceActivity.this,
                        R.layout.spinner_item_text_black, list_spin_model);
                model_adapter
                        .setDropDownViewResource(R.layout.listitem_city);
                spin_car_name.setAdapter(model_adapter);
                spin_car_name.setClickable(true);
                // Selects the first model so that the item listener fills spinner_model_name and
                // spinner_model_id before any submit.
                spin_car_name.setSelection(0, true);// 设置默认选中

                break;
            case 3:
                ToastCustom.showToast(AskForPriceActivity.this, "提交成功", 2000);
                // Finishing waits 2000 ms, the same length as the success toast, so the message
                // stays visible before the screen closes.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case 4:
                ToastCustom.showToast(AskForPriceActivity.this, "提交失败", 2000);

                break;
            case 5:
                ProgressBarUtils.cancel();
                // A fresh adapter is made each time message 5 arrives, always over the same
                // dataEntity list, so earlier checked flags carry over.
                adapter = new AskForPriceAdapter(3, dataEntity,
                        AskForPriceActivity.this,
                        new callBackInterface() {

                            @Override
                            public void setSelect(int index,
                                    boolean isChecked) {
                                // Stores the checkbox state on the entity itself, which is where
                                // SelectDealer reads it at submit time.
                                dataEntity.get(index).Ischecked = isChecked;
                                adapter.notifyDataSetChanged();
                            }
                        });
                list_dealer.setAdapter(adapter);
                break;
            default:
                break;
            }
        }

    };

    /**
     * 验证填写内容是否有误
     *
     * @return
     */
    private boolean sendInfo() {
        // Checks run in a fixed order, name present, phone present, then phone format; the first
        // failure shows its toast and returns false, so only one error appears at a time.
        String name = edit_username.getText().toString();
        String phone = edit_userphone.getText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastCustom.showToast(this, "姓名不能为空", 2000);
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastCustom.showToast(this, "手机号不能为空", 2000);
            return false;
        }
        // Only a non-empty phone reaches this check, and what counts as a valid format is decided
        // by ValidateUtils.isPhone.
        if (!ValidateUtils.isPhone(phone)) {
            ToastCustom.showToast(this, "手机号码格式不正确", 2000);
            return false;
        }
        return true;
    }
}
