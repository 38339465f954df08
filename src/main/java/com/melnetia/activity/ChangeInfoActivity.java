/*
 * Lets the user edit one profile field, chosen by the launching intent's "key" extra, and returns
 * the server's answer to the caller. Saving first asks the server for a timestamp in getTimeStamp;
 * on success that starts getChangeInfo, which posts the old credentials and the new value. The
 * reply goes through mHandler, which shows a toast, sets a per-field result code and finishes
 * after a delay. For the phone-binding key, a code must be requested first: that records phoneNum
 * and timestamp, which the later update checks and resends, and starts a 120-second countdown on
 * the button.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.utils.AESUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.ValidateUtils;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangeInfoActivity extends Activity implements View.OnClickListener {

    private ImageView img_title_left;
    private TextView txt_title_left, txt_title_right, changeitem, txt_chkcode;
    private EditText changeinfo, edit_chkcode;
    private Button btn_getcode;
    private Intent intentback;
    /**
     * key picks both the field sent to the server and the result code set in mHandler. value is
     * the field's current text: it is shown as the hint and returned unchanged on back. errmessage
     * is the text shown for handler message 1.
     */
    private String key, value, errmessage;
    /**
     * Both are filled in onCreate from the stored "phone" and "password" preferences. They
     * identify the account in getChangeInfo's oldPersonMessage.
     */
    private String username = null;
    private String userpwd = null;
    /**
     * recode, message and data are filled from the update response. data becomes the "changeInfo"
     * extra passed back to the caller.
     */
    private String recode = "";
    private String message = "";
    private String data = "";
    /**
     * Set when a code is requested and sent again with the phone binding. It keeps its default of
     * 0 until getChkcode runs.
     */
    private long timestamp;
    /**
     * Holds the number the code was requested for. It starts empty, so a valid phone number can
     * never match it until a code has been requested.
     */
    private String phoneNum = "";
    private String getCode = "";
    /**
     * Server-issued value that getTimeStamp stores before starting getChangeInfo, which uses it as
     * the salt for the password hash.
     */
    private String timeStamp = "";
    private CountDownTimer timer;

    /**
     * Receives results from the network threads so that toasts and finishing run on the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Case 1 shows the errmessage field rather than msg.obj, so errmessage must be
                    // assigned before the message is sent.
                    Toast.makeText(ChangeInfoActivity.this, errmessage, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(ChangeInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    // data from the server reply is passed back as "changeInfo", with result codes
                    // 1000–1004 telling the caller which field changed.
                    intentback = new Intent();
                    intentback.putExtra("changeInfo", data);

                    if (key.equals("真实姓名:")) {
                        ChangeInfoActivity.this.setResult(1000, intentback);
                    }
                    if (key.equals("用户昵称:")) {
                        ChangeInfoActivity.this.setResult(1001, intentback);
                    }
                    if (key.equals("用户邮箱:")) {
                        ChangeInfoActivity.this.setResult(1002, intentback);
                    }
                    if (key.equals("用户地址:")) {
                        ChangeInfoActivity.this.setResult(1003, intentback);
                    }
                    if (key.equals("手机绑定:")) {
                        // The stored "phone" preference, which onCreate reads as the account name,
                        // is replaced only when the returned data looks like a phone number. The
                        // helper's declared reflection exceptions are only printed.
                        if (ValidateUtils.isPhone(data)){
                            try {
                                SharedPreferencesUtils.remove(ChangeInfoActivity.this,"phone");
                                SharedPreferencesUtils.put(ChangeInfoActivity.this, "phone", data);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        ChangeInfoActivity.this.setResult(1004, intentback);
                    }

                    // The 2000 ms delay lets the success toast stay visible before the activity
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChangeInfoActivity.this.finish();
                        }
                    }, 2000);
                    break;
            }
        }
    };

    /**
     * Asks the server to send an SMS code to phoneNum. The timestamp it stores is resent later
     * with the binding request.
     */
    Runnable getChkcode = new Runnable() {
        @Override
        public void run() {
            JSONObject json = new JSONObject();
            try {
                json.put("tel", phoneNum);
                timestamp = System.currentTimeMillis();
                json.put("timestamp",String.valueOf(timestamp));
                // sign type is picked at random: 1 or 2
                int random = new Random().nextInt(2) + 1;
                json.put("signType",String.valueOf(random));
                String sign = "";
                // For type 1, "tel" is placed around "timestamp"; for type 2, "timestamp" is
                // placed around "tel". Either way the number, the timestamp and the chosen type
                // are joined and hashed with AESUtils.md5.
                if (random == 1){
                    sign = AESUtils.md5("tel="+phoneNum+"&timestamp="+timestamp+"&tel="+phoneNum+"&signType="+1);
                }else{
                    sign = AESUtils.md5("timestamp="+timestamp+"&tel="+phoneNum+"&timestamp="+timestamp+"&signType="+random);
                }
                json.put("sign",sign);
                json.put("from","3");
                OkHttpUtils.getInstance().PostWithJson("https://www.app-service.example/?m=app&c=app_my_data&a=app_unbind_chkcode", json.toString(),
                        new OkHttpUtils.MyCallBack() {
                            @Override
                            public void onLoadingBefore(Request request) {

                            }

                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    String result = response.body().string();
                                    // Any non-empty body counts as sent: the toast asking for the
                                    // SMS code is shown without reading the reply's fields.
                                    if (!TextUtils.isEmpty(result)) {
                                        Toast toast = Toast.makeText(ChangeInfoActivity.this, "请输入接收到的短信验证码", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                    }
                                }catch (Exception e){

                                }
                            }

                            @Override
                            public void onError(Response response) {

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * First step of saving. It posts the account name and, on code "200", stores the returned data
     * as timeStamp. It then starts getChangeInfo, so that runnable never runs before timeStamp is
     * set.
     */
    Runnable getTimeStamp = new Runnable() {
        @Override
        public void run() {
            try {
                // A form-style "account=..." string is passed to PostWithJson as the body instead
                // of a JSON object.
                String params = "account="+username;
                OkHttpUtils.getInstance().PostWithJson("https://www.app-service.example/?m=app&c=app_my_data&a=app_login_code", params,
                        new OkHttpUtils.MyCallBack() {
                            @Override
                            public void onLoadingBefore(Request request) {

                            }

                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    String result = response.body().string();
                                    JSONObject jsonObj = new JSONObject(result);
                                    if (jsonObj.getString("code").equals("200")) {
                                        timeStamp = jsonObj.getString("data");
                                        try {
                                            new Thread(getChangeInfo).start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Any code other than "200" stops the save here with a
                                        // toast, and no update is sent.
                                        Toast.makeText(ChangeInfoActivity.this, "登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){

                                }
                            }

                            @Override
                            public void onError(Response response) {

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds and posts the update: oldPersonMessage identifies and authenticates the account, and
     * newPersonMessage holds the new values. Validation failures set errmessage, send handler
     * message 1 and return before any request.
     */
    Runnable getChangeInfo = new Runnable() {
        @Override
        public void run() {
            JSONObject json = new JSONObject();
            try {
                JSONObject newdata = new JSONObject();
                JSONObject olddata = new JSONObject();
                // A username that passes the phone check is sent as CustomAccount1; any other
                // username is sent as CustomAccountNickname.
                if (ValidateUtils.isPhone(username.trim())) {
                    olddata.put("CustomAccount1", username);
                } else {
                    olddata.put("CustomAccountNickname", username);
                }
                // the stored password hash is hashed again with the server timestamp
                String pwd = md5(userpwd + timeStamp);

                olddata.put("CustomPwd1", pwd);
                // newPersonMessage always holds the same six keys, with only the edited one
                // filled. For example, editing the nickname to "Li" sends nickname "Li" and empty
                // strings for realname, email, address, image and tel1.
                if (changeinfo.getText().toString().length() != 0) {
                    if (key.equals("真实姓名:")) {
                        newdata.put("realname", changeinfo.getText().toString());
                        newdata.put("nickname", "");
                        newdata.put("email", "");
                        newdata.put("address", "");
                        newdata.put("image", "");
                        newdata.put("tel1", "");
                    }
                    if (key.equals("用户昵称:")) {
                        newdata.put("realname", "");
                        newdata.put("nickname", changeinfo.getText().toString());
                        newdata.put("email", "");
                        newdata.put("address", "");
                        newdata.put("image", "");
                        newdata.put("tel1", "");
                    }
                    if (key.equals("用户邮箱:")) {
                        // An invalid email is rejected locally, so the server never receives it.
                        if (ValidateUtils.isEmail(changeinfo.getText().toString())) {
                            newdata.put("realname", "");
                            newdata.put("nickname", "");
                            newdata.put("email", changeinfo.getText().toString());
                            newdata.put("address", "");
                            newdata.put("image", "");
                            newdata.put("tel1", "");
                        } else {
                            System.out.println("邮箱格式不正确");
                            errmessage = "邮箱格式不正确";
                            mHandler.obtainMessage(1, errmessage).sendToTarget();
                            return;
                        }
                    }
                    if (key.equals("用户地址:")) {
                        newdata.put("realname", "");
                        newdata.put("nickname", "");
                        newdata.put("email", "");
                        newdata.put("address", changeinfo.getText().toString());
                        newdata.put("image", "");
                        newdata.put("tel1", "");

                    }
                    // Binding needs a valid number, a non-empty code, and the same number the code
                    // was requested for, checked in that order.
                    if (key.equals("手机绑定:")){
                        if (ValidateUtils.isPhone(changeinfo.getText().toString())) {
                            if(TextUtils.isEmpty(edit_chkcode.getText().toString())){
                                System.out.println("验证码不能为空");
                                errmessage = "验证码不能为空";
                                mHandler.obtainMessage(1, errmessage).sendToTarget();
                                return;
                            }else if(!phoneNum.equals(changeinfo.getText().toString())){
                                System.out.println("手机号与验证码不匹配");
                                errmessage = "手机号与验证码不匹配";
                                mHandler.obtainMessage(1, errmessage).sendToTarget();
                                return;
                            }else {
                                newdata.put("realname", "");
                                newdata.put("nickname", "");
                                newdata.put("email", "");
                                newdata.put("address", "");
                                newdata.put("image", "");
                                newdata.put("tel1", changeinfo.getText().toString());
                                // Only the binding request adds from, the long timestamp from
                                // getChkcode and the entered code.
                                newdata.put("from", "3");
                                newdata.put("timestamp", timestamp);
                                newdata.put("chkcode", edit_chkcode.getText().toString());
                            }
                        } else {
                            System.out.println("手机号格式不正确");
                            errmessage = "手机号格式不正确";
                            mHandler.obtainMessage(1, errmessage).sendToTarget();
                            return;
                        }
                    }
                    // If key matches none of the five labels, newPersonMessage is sent empty.
                    json.put("newPersonMessage", newdata);
                    json.put("oldPersonMessage", olddata);
                    OkHttpUtils.getInstance().PostWithJson("https://www.app-service.example/?m=app&c=app_my_data&a=app_update_per_data", json.toString(),
                            new OkHttpUtils.MyCallBack() {
                                @Override
                                public void onLoadingBefore(Request request) {

                                }

                                @Override
                                public void onSuccess(Response response) {
                                    try {
                                        String result = response.body().string();
                                        JSONObject jsonObj = new JSONObject(result);
                                        // getString throws when code, message or data is missing;
                                        // the empty catch then drops the reply, and no toast is
                                        // shown.
                                        recode = jsonObj.getString("code");
                                        message = jsonObj.getString("message");
                                        data = jsonObj.getString("data");
                                        if ("200".equals(recode)) {
                                            mHandler.obtainMessage(0, message).sendToTarget();
                                        } else {
                                            errmessage = message;
                                            mHandler.obtainMessage(1, errmessage).sendToTarget();
                                        }
                                    }catch (Exception e){
                                    }
                                }

                                @Override
                                public void onError(Response response) {
                                }

                                @Override
                                public void onFailure(Request request, Exception e) {
                                }
                            });
                } else {
                    // Reached when the input is empty. onClick normally blocks this case before
                    // any thread starts.
                    errmessage = "请输入修改信息";
                    mHandler.obtainMessage(1, errmessage).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeinfo);
        // The stored phone number doubles as the account name. Both default to empty strings when
        // nothing is stored.
        username = (String) SharedPreferencesUtils.get(ChangeInfoActivity.this,"phone","");
        userpwd = (String) SharedPreferencesUtils.get(ChangeInfoActivity.this,"password","");

        init();
    }

    private void init() {
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        txt_title_right = (TextView) findViewById(R.id.txt_title_right);
        txt_title_right.setOnClickListener(this);
        changeitem = (TextView) findViewById(R.id.txt_changeitem);
        changeinfo = (EditText) findViewById(R.id.edit_changeinfo);
        edit_chkcode = (EditText) findViewById(R.id.edit_chkcode);
        txt_chkcode = (TextView)findViewById(R.id.txt_chkcode);
        btn_getcode = (Button)findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);
        LinearLayout LL_chkcode = (LinearLayout)findViewById(R.id.LL_chkcode);
        Intent intent = this.getIntent();
        // key must be present: it is compared with equals here and in every later step, so a
        // missing extra fails on the first comparison.
        key = intent.getStringExtra("key");
        value = intent.getStringExtra("value");
        changeitem.setText(key);
        changeinfo.setHint(value);
        // Phone binding relabels the field, so its label is "手机号:" instead of the key text. It
        // also shows the code row and creates the countdown timer, which exists only for this key.
        if(key.equals("手机绑定:")){
            changeitem.setText("手机号:");
            changeinfo.setHint("请输入11位手机号");
            edit_chkcode.setHint("请输入验证码");
            LL_chkcode.setVisibility(View.VISIBLE);
            edit_chkcode.setVisibility(View.VISIBLE);
            txt_chkcode.setVisibility(View.VISIBLE);
            btn_getcode.setVisibility(View.VISIBLE);
            // 120000 ms in 1000 ms steps gives about two minutes before another code can be
            // requested.
            timer = new MyCountDownTimer(120000, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                // Both back controls return the original value with RESULT_OK on the launching
                // intent, so the caller's field is left as it was.
                getIntent().putExtra("changeInfo",value);
                setResult(RESULT_OK,getIntent());
                this.finish();
                break;
            case R.id.txt_title_left:
                getIntent().putExtra("changeInfo",value);
                setResult(RESULT_OK,getIntent());
                this.finish();
                break;
            case R.id.txt_title_right:
                // The label is cut to its name before the colon: the phone label "手机号:" keeps 3
                // characters, giving "手机号", and a key like "真实姓名:" keeps 4, giving "真实姓名".
                if (ValidateUtils.isEmpty(changeinfo.getText().toString())) {
                    if(key.equals("手机绑定:")){
                        Toast.makeText(ChangeInfoActivity.this, changeitem.getText().toString().substring(0, 3)+"不能为空", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ChangeInfoActivity.this, changeitem.getText().toString().substring(0, 4)+"不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        if(NetWorkUtils.isNetworkAvailable(ChangeInfoActivity.this)){
                            // Only getTimeStamp is started here; it then starts getChangeInfo
                            // itself.
                            new Thread(getTimeStamp).start();
                        }else{
                            Toast.makeText(ChangeInfoActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is toggled whether or not the network check passed.
                        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_getcode:
                String btn_txt = btn_getcode.getText().toString();
                // While the countdown runs, the text is "N秒", so clicks are ignored even though
                // onTick also disables the button. Only the two idle labels allow a new request.
                if("重新获取".equals(btn_txt)||"获取验证码".equals(btn_txt)){
                    if(!TextUtils.isEmpty(changeinfo.getText().toString())
                            && ValidateUtils.isPhone(changeinfo.getText().toString())){
                        if(NetWorkUtils.isNetworkAvailable(ChangeInfoActivity.this)){
                            // The countdown starts before the request is sent, so a request that
                            // then fails still locks the button for the full period.
                            timer.start();
                            sendCheckCode(changeinfo.getText().toString());
                        }else{
                            Toast.makeText(ChangeInfoActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Toast.makeText(ChangeInfoActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendCheckCode(String phoneNum){
        // phoneNum must be set before the thread starts, because getChkcode reads it for the
        // request and getChangeInfo later compares against it.
        this.phoneNum = phoneNum;
        try {
            new Thread(getChkcode).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. It
     * returns "" for null or empty input, or if MD5 is unavailable.
     */
    public static String md5(String info) {
        if (TextUtils.isEmpty(info)){
            return "";
        }
        try {
            byte[] encryption = MessageDigest.getInstance("MD5").digest(info.getBytes());
            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < encryption.length; i++) {
                // Each byte is masked to 0–255 and padded to two hex digits: byte 0x0a gives "a",
                // written as "0a", and byte -1 gives "ff". Sixteen bytes therefore always give 32
                // characters.
                if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
                    strBuf.append("0").append(
                            Integer.toHexString(0xff & encryption[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));
                }
            }

            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Drives the code button's text and clickability for the phone-binding countdown.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is shown in whole seconds rounded down, e.g. 119500 ms shows
            // "119秒".
            btn_getcode.setText((millisUntilFinished  / 1000) + "秒");
            btn_getcode.setClickable(false);
        }
        @Override
        public void onFinish() {
            btn_getcode.setClickable(true);
            // Setting this exact text lets onClick accept the next code request.
            btn_getcode.setText("重新获取");
        }
    }
}
