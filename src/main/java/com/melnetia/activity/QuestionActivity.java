/*
 * Collects a feedback message and a contact phone number or email, and posts them as JSON. A
 * submit press must pass a fast double-click guard, field validation in check and a network check.
 * It then disables and greys the button and runs networkTask on a new thread. The response
 * callback reads "code" and posts message 1 or 2 to handler: 1 shows success and closes the page
 * after two seconds, 2 shows failure and re-enables the button.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QuestionActivity extends Activity implements View.OnClickListener {
    private ImageView img_title_left;
    private TextView txt_title_left;
    private EditText edit_question;
    private EditText edit_contact;
    private Button btn_submit;
    private String result;// 接口返回的数据
    /**
     * recode and message hold the last response's fields; only recode decides success.
     */
    private String recode  = "";// 接口返回数据中的code
    private String message = "";// 接口返回数据中的message

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        init();

    }

    private void init() {
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        edit_question = (EditText) findViewById(R.id.edit_question);
        edit_question.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit_question.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Top gravity with multi-line, non-scrolling settings makes long feedback wrap downward
        // inside the box.
        edit_question.setGravity(Gravity.TOP);
        edit_question.setSingleLine(false);
        edit_question.setHorizontallyScrolling(false);
        edit_contact = (EditText) findViewById(R.id.edit_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
            case R.id.txt_title_left:
                finish();
                break;
            case R.id.btn_submit:
                // 重复点击事件
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // check shows its own toast for the first rule that fails.
                    if (check()){
                        //判断网络可用性
                        if (NetWorkUtils.isNetworkAvailable(this)){
                            // The button stays disabled until handler receives message 2; after a
                            // success it stays disabled while the page closes.
                            btn_submit.setClickable(false);
                            btn_submit.setBackgroundColor(Color.LTGRAY);
                            // The request runs off the main thread, and networkTask reads the
                            // EditText values from that thread.
                            new Thread(networkTask).start();
                        }else{
                            Toast.makeText(this,"当前网络不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "请勿重复点击", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * A Handler created without a Looper binds to the thread that builds this activity, the main
     * thread, so the toasts and button changes below run there even though the messages come from
     * the HTTP callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(QuestionActivity.this,"提交成功", Toast.LENGTH_SHORT).show();
                    // Finishing after 2000 ms leaves the success toast visible before the page
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //关闭页面
                            finish();
                        }
                    }, 2000);
                    break;
                case 2:
                    Toast.makeText(QuestionActivity.this,"提交失败,请重试", Toast.LENGTH_SHORT).show();
                    btn_submit.setClickable(true);
                    // Restores the submit button's normal orange color after it was greyed out.
                    btn_submit.setBackgroundColor(Color.parseColor("#EA9513"));
                    break;
            }

        }
    };

    /**
     * Sends the two fields as a JSON body, with "f" fixed to "3". Only a "200" code counts as
     * success; any other code posts message 2.
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String questionValue = edit_question.getText().toString();
            String contactValue = edit_contact.getText().toString();
            params.add(new BasicNameValuePair("content", questionValue));
            params.add(new BasicNameValuePair("contact", contactValue));
            params.add(new BasicNameValuePair("f", "3"));

            JSONObject object = new JSONObject();
            try {
                object.put("content", questionValue);
                object.put("contact", contactValue);
                object.put("f", "3");

                OkHttpUtils.getInstance().PostWithJson("http://www.autoportal.example/?m=app&c=app_my_data&a=app_feedback", object.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onLoadingBefore(Request request) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            // body().string() reads the whole response body once; the text is
                            // parsed locally, and the result field is not set here.
                            String result = response.body().string();
                            JSONObject resultObject = new JSONObject(result);
                            recode = resultObject.getString("code");
                            message = resultObject.getString("message");

                            // getString turns a numeric code into text, so a numeric 200 in the
                            // response also matches "200".
                            if ("200".equals(recode)){
                                handler.sendEmptyMessage(1);
                            }else {
                                handler.sendEmptyMessage(2);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response response) {

                    }

                    @Override
                    public void onFailure(Request request, java.lang.Exception e) {

                    }

                });

            } catch (Exception e) {
                result = "";
                e.printStackTrace();
            }
        }
    };

    /**
     * Validates in order and stops at the first failure with a toast: non-empty feedback, at most
     * 200 characters, non-empty contact, then a contact that ValidateUtils accepts as a phone
     * number or email. A 205-character message is rejected with a count of 205 - 200 = 5 over.
     */
    private boolean check() {
        String questionValue  = edit_question.getText().toString();
        String contactValue = edit_contact.getText().toString();
        if(TextUtils.isEmpty(questionValue)){
            Toast.makeText(this,"请填写您的意见！",Toast.LENGTH_SHORT).show();
            return  false;
        }
        if (questionValue.length()>200){
            Toast.makeText(this,"您已超出"+( questionValue.length() - 200)+"个字",Toast.LENGTH_SHORT).show();
           return  false;
        }

        if(TextUtils.isEmpty(contactValue)){
            Toast.makeText(this,"请填写您的联系方式！",Toast.LENGTH_SHORT).show();
            return  false;
        }

        // Either format passes; the check fails only when both validators reject the value.
        if(!ValidateUtils.isPhone(contactValue)&&!ValidateUtils.isEmail(contactValue)){
            Toast.makeText(this,"联系方式不正确,请重新填写！",Toast.LENGTH_SHORT).show();
            return  false;
        }

        return true;

    }


}
