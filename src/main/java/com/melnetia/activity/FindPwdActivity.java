/*
 * Runs the password-reset screen, in which the user asks for an SMS code and then submits a new
 * password. Tapping get-code stores the number in phoneNum, starts a 120-second countdown on the
 * button, and posts a signed code request on a background thread. Tapping submit runs check(),
 * which requires the typed number to equal phoneNum. It then chains two posts: getTimeStamp
 * fetches a server value into timeStamp, and on success starts resetPwd, which sends the hashed
 * password. mHandler receives resetPwd's outcome, returning to LoginActivity with the number on
 * success or showing the server message otherwise.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.utils.AESUtils;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.ToastCustom;
import com.melnetia.utils.ValidateUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FindPwdActivity extends Activity implements View.OnClickListener {
    private ImageView img_back;
    private EditText edit_phone,edit_password,edit_repwd,edit_code;
    private Button btn_getcode,btn_submit;
    private TextView txt_error;
    private String getCode=null;
    /**
     * phoneNum stays "" until a code is requested, so check() rejects any submit made before
     * get-code has been tapped. message and recode are written by resetPwd's callback and read by
     * mHandler.
     */
    private String message="",phone = "",phoneNum="",recode = null;
    private CountDownTimer timer;
    private  Intent intent ;
    private final int SHOWTIME = 1500;
    /**
     * timestamp is the client clock value taken when the code was requested. timeStamp is the
     * string the server returns before a reset, and it is mixed into the password hash.
     */
    private long timestamp;
    private String timeStamp="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        init();

    }
    private void init(){
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_password = (EditText)findViewById(R.id.edit_pwd);
        edit_repwd = (EditText)findViewById(R.id.edit_repwd);
        edit_code = (EditText)findViewById(R.id.edit_code);
        btn_getcode = (Button)findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);
        txt_error = (TextView)findViewById(R.id.txt_error);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        img_back = (ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        // The extra may be null when the screen is opened without one, hence the guard before
        // setText. The same value is passed back to LoginActivity by the back button.
        phone = getIntent().getStringExtra("phone");
        String login_phone = (String)SharedPreferencesUtils.get(this,"phone","");
        if (phone != null && !phone.equals("")) {
            edit_phone.setText(phone);
        }
        //实例化计时器对象
        timer=new MyCountDownTimer(120000, 1000);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.img_back:
                // Back starts LoginActivity explicitly, carrying the original phone extra, and
                // finishes this screen so it leaves the stack.
                intent = new Intent(FindPwdActivity.this,LoginActivity.class);
                intent.putExtra("phone",phone);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_getcode:
                String btn_text =  btn_getcode.getText().toString();
                // While the countdown runs, the button shows text such as "87秒", which matches
                // neither string, so taps do nothing until onFinish restores "重新获取".
                if ("重新获取".equals(btn_text) || "获取验证码".equals(btn_text)) {
                    if(!TextUtils.isEmpty(edit_phone.getText().toString()) && ValidateUtils.isPhone(edit_phone.getText().toString())){
                        if (NetWorkUtils.isNetworkAvailable(FindPwdActivity.this)){
                            // The countdown starts before the request is sent and is not cancelled
                            // if the request fails, so a new code can only be asked for after the
                            // full 120 seconds.
                            timer.start();
                            sendCheckCode(edit_phone.getText().toString());
                        }else{
                            Toast.makeText(FindPwdActivity.this,"当前网络不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(FindPwdActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_submit:
                txt_error.setVisibility(View.INVISIBLE);
                txt_error.setText(null);
                // The double-click guard is checked first, so a rapid second tap never reaches
                // validation or starts a second request chain.
                if (BtnClickUtils.isFastDoubleClick()){
                    ToastCustom.showToast(FindPwdActivity.this, "请勿重复点击", SHOWTIME);
                }else {
                    if(check()){

                        if (NetWorkUtils.isNetworkAvailable(FindPwdActivity.this)){
                            // The progress dialog opened here is closed only by mHandler or by the
                            // non-200 branch in getTimeStamp.
                            ProgressBarUtils.create(FindPwdActivity.this, "请求加载中……", true);
                            try {
                                // Only the timestamp fetch starts here; resetPwd is started from
                                // inside its success callback, so the two posts always run in that
                                // order.
                                new Thread(getTimeStamp).start();
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }else{
                            Toast.makeText(FindPwdActivity.this,"当前网络不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
        }
    }
    /**
     * Fields are checked in display order and the first failure stops the method, so only one
     * error is shown at a time. All values are trimmed before checking.
     */
    private boolean check(){
        txt_error.setText(null);
        txt_error.setVisibility(View.INVISIBLE);
        String phone = edit_phone.getText().toString().trim();
        String pwd = edit_password.getText().toString().trim();
        String repwd = edit_repwd.getText().toString().trim();
        String code =edit_code.getText().toString().trim();

        if(TextUtils.isEmpty(phone)){
            txt_error.setText("手机号不能为空");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        if(!ValidateUtils.isPhone(phone)){
            txt_error.setText("手机号格式不正确");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        // This ties the submit to the number the code was sent to. For example, if a code was
        // requested for one number and the field was then edited, the submit is refused here.
        if(!(phoneNum.equals(edit_phone.getText().toString().trim()))){
            txt_error.setText("输入手机号与获取验证码不匹配");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }

        if(TextUtils.isEmpty(pwd)){
            txt_error.setText("密码不能为空");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        // The length check counts trimmed characters, so "abc12" (5) fails and a 15-character
        // password passes.
        if(pwd.length() < 6 || pwd.length() > 15){
            txt_error.setText("密码长度必须在6-15位之间");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        if(!repwd.equals(pwd)){
            txt_error.setText("两次输入密码不一致");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        if(TextUtils.isEmpty(code)){
            txt_error.setText("验证码不能为空");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**获取验证码*/
    private void sendCheckCode(String phone) {
        // phoneNum is assigned before the thread starts, so getChkcode always reads the number
        // that was validated in onClick.
        phoneNum = phone;
        try {
            new Thread(getChkcode).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * what 0 means the server answered code "200"; what 1 covers any other code. Both toast the
     * message field, which onSuccess assigns before sending.
     */
    Handler mHandler=new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what) {
                case 0:
                    ProgressBarUtils.cancel();
                    Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                    intent.putExtra("phone", phoneNum);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    ProgressBarUtils.cancel();
                    Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 这里定义一个定时器功能：通过 CountDownTimer 的子类来实现
     */
    class MyCountDownTimer extends CountDownTimer{

        /**
         *
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔时间
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * With a 120000 ms total and a 1000 ms interval, an early tick with 119000 ms left shows
         * "119秒", using integer division.
         */
        public void onTick(long millisUntilFinished) {
            //计时过程
            btn_getcode.setText(millisUntilFinished/ 1000 + "秒");
            btn_getcode.setClickable(false);
        }

        @Override
        public void onFinish() {
            //计时完毕时触发
            btn_getcode.setClickable(true);
            btn_getcode.setText("重新获取");
        }
    }
    /**
     * 获取手机验证码
     */
    Runnable getChkcode = new Runnable() {
        public void run() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tel", phoneNum);
                timestamp =System.currentTimeMillis();//获取当前时间戳
                jsonObject.put("timestamp", String.valueOf(timestamp));
                // 随机一个信息验证类型signType
                Random rand = new Random();
                // nextInt(2) returns 0 or 1, so signType is 1 or 2, and it picks which layout of
                // the sign string is hashed.
                int  signType = rand.nextInt(2)+1;//范围1-2模式选择
                jsonObject.put("signType",String.valueOf(signType));
                if(signType ==1 ){
                    // With number P and time T, type 1 hashes
                    // "tel=P&timestamp=T&tel=P&signType=1", and type 2 hashes
                    // "timestamp=T&tel=P&timestamp=T&signType=2". The server receives the same
                    // tel, timestamp and signType fields in the JSON body.
                    String AESSign = "tel="+phoneNum+"&timestamp="+timestamp+"&tel="+phoneNum+"&signType=1";
                    jsonObject.put("sign", AESUtils.md5(AESSign));
                }else{
                    String AESSign = "timestamp="+timestamp+"&tel="+phoneNum+"&timestamp="+timestamp+"&signType="+signType;
                    jsonObject.put("sign", AESUtils.md5(AESSign));
                }
                jsonObject.put("from", "3");

                Log.e("1233ffff",jsonObject.toString());
                String url = "https://www.carapp.example/?m=app&c=app_my_data&a=app_forget_chkcode";
                OkHttpUtils.getInstance().PostWithJson(url, jsonObject.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onLoadingBefore(Request request) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String responseStr=response.body().string();
                            Log.e("1233aaaa",responseStr);
                            // The body is not parsed; any non-empty reply triggers the prompt to
                            // enter the received code, whatever the server says.
                            if (!TextUtils.isEmpty(responseStr)) {
                                Toast toast= Toast.makeText(FindPwdActivity.this, "请输入接收到的短信验证码", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                    }

                    @Override
                    public void onError(Response response) {

                    }
                });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    Runnable resetPwd=new Runnable(){
        @Override
        public void run() {
            JSONObject jsonObject = new JSONObject();
            try {
                // The account is read untrimmed from the field, while check() validated the
                // trimmed text.
                jsonObject.put("CustomAccountTmp", edit_phone.getText().toString());
                String pwd = edit_password.getText().toString();
                String md5Pwd =md5(pwd);
                // The password is hashed twice: first md5 of the plain text, then md5 of that hex
                // string with the server's timeStamp appended. This makes the sent value depend on
                // the value fetched just before.
                String newPassword = md5(md5Pwd + timeStamp);
                jsonObject.put("CInameTmp", newPassword);
                jsonObject.put("from", "3");
                // This sends the long captured by getChkcode when the code was requested, not the
                // server timeStamp used in the hash.
                jsonObject.put("timestamp", timestamp);
                jsonObject.put("chkcode", edit_code.getText().toString());
                String url = "https://www.carapp.example/?m=app&c=app_my_data&a=app_forget";
                OkHttpUtils.getInstance().PostWithJson(url, jsonObject.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onLoadingBefore(Request request) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String responseStr=response.body().string();
                            JSONObject object=new JSONObject(responseStr);
                            // Both fields are read with getString, so a reply missing either key
                            // throws into the empty catch, and no handler message is sent.
                            recode=object.getString("code");
                            message = object.getString("message");
                            if ("200".equals(recode)) {
                                mHandler.obtainMessage(0,message).sendToTarget();
                            }else {
                                mHandler.obtainMessage(1,message).sendToTarget();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                    }

                    @Override
                    public void onError(Response response) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //获取时间戳
    Runnable getTimeStamp =new Runnable(){
        @Override
        public void run() {
            try {
                // The body is a form-style "account=..." string, not JSON, even though it goes
                // through PostWithJson.
                String params="account="+edit_phone.getText().toString();
                String url = "https://www.carapp.example/?m=app&c=app_my_data&a=app_login_code";
                OkHttpUtils.getInstance().PostWithJson(url, params, new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onLoadingBefore(Request request) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String responseStr=response.body().string();
                            JSONObject object=new JSONObject(responseStr);
                            // Only code "200" continues the chain. timeStamp is stored before
                            // resetPwd starts, because resetPwd reads it to build the hash.
                            if (object.getString("code").equals("200")) {
                                timeStamp = object.getString("data");
                                try {
                                    new Thread(resetPwd).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // A non-200 reply ends the chain here, closing the dialog that
                                // onClick opened.
                                ProgressBarUtils.cancel();
                                Toast.makeText(FindPwdActivity.this,"登录出错,请稍后重试",Toast.LENGTH_SHORT).show();
                            }
                            } catch (Exception e) {
                        }
                        }
                        @Override
                        public void onFailure(Request request, Exception e){
                        }

                        @Override
                        public void onError(Response response) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    /**
     * Returns the lowercase hex MD5 of str, or "" for null or empty input and when the MD5
     * algorithm is unavailable.
     */
    public static String md5(String str){
        if (TextUtils.isEmpty(str)){
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that encoding.
        byte[] md5Bytes = md5.digest(str.getBytes());
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0–255; for example, byte -1 becomes 255
            // and is written as "ff".
            int val = md5Bytes[i] & 0xff;
            // Integer.toHexString drops leading zeros, so values below 16 get a "0" prefix; for
            // example, 10 becomes "0a". This keeps the result at 32 characters for the 16-byte
            // digest.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();

    }
}
