/*
 * Shows the signed-in user's profile and lets them edit it. It reads the stored credentials,
 * fetches a timestamp from the server, and hashes the stored password with that timestamp to
 * either load the profile fields and avatar or upload a newly chosen avatar. Background Runnables
 * reach the server through OkHttpUtils and pass results to a main-thread Handler, sharing state
 * through the timeStamp, data, message, recode and isIcon fields. Profile rows open
 * ChangeInfoActivity with request codes 1000 to 1004, and onActivityResult writes the returned
 * value back. The avatar flow runs through a permission check, camera or album, a crop, a circular
 * render and a local save.
 */
package com.melnetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melnetia.R;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.PhotoUtils;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.ToastUtils;
import com.melnetia.utils.ValidateUtils;
import com.melnetia.views.NoteDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for the title controls, the avatar and every profile row, and
 * onClick tells them apart by view id.
 */
public class MineActivity extends Activity implements View.OnClickListener{

    private ImageView img_title_left, img_icon;
    private TextView txt_title_left, realname, nickname, email, address, phonelock;
    private LinearLayout linear_icon, layout, linear_mine;
    private RelativeLayout relayout_realname, relayout_nickname, relayout_phonelock,
            relayout_email, relayout_address, relayout_logout;
    private Intent intent;
    /**
     * These strings are written from background callbacks and read later by the Handler or another
     * Runnable. The handoff is by field, not by parameter, so a new request overwrites what an
     * earlier one left. timeStamp must be filled by getTimeStamp before getMine or getChangeIcon
     * hash the password with it.
     */
    private String userphone = null, username = null, userpwd = null, recode = "", message = "", timeStamp = "";
    /**
     * Holds the profile object from the last getMine or getLogout response. The Handler, the
     * phone-binding click and the avatar download thread all read it, so they expect getMine to
     * have succeeded first.
     */
    private JSONObject data;
    /**
     * Routes a successful timestamp fetch: false starts getMine to load the profile, true starts
     * getChangeIcon to upload the avatar. onCreate resets it to false, and a finished crop sets it
     * to true.
     */
    private Boolean isIcon = false;
    /**
     * Both are decoded from the same cropped file. getChangeIcon sends them as the "image" and
     * "image2" fields of the upload.
     */
    private Bitmap bighead, head;//头像Bitmap
    private static String path = "/sdcard/myHead/";//sd路径
    /**
     * Output file that the camera writes the captured photo into, at the root of external storage.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Destination of the crop step for both the camera and album paths. Request 162 decodes the
     * avatar from it.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * Points at fileUri as a file Uri or, on Android 7.0 and later, a FileProvider content Uri. It
     * is set before the camera starts so request 161 can hand the same Uri to the cropper.
     */
    private Uri imageUri;
    private Uri cropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Credentials come from SharedPreferences before any request runs, because every Runnable
        // below reads userphone, username or userpwd. A missing key falls back to the empty
        // string.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        this.userphone = (String) SharedPreferencesUtils.get(this, "phone", "");
        this.username = (String) SharedPreferencesUtils.get(this, "username", "");
        this.userpwd = (String) SharedPreferencesUtils.get(this, "password", "");
        init();
        // The progress indicator stays up until the Handler receives message 0 or 1, which call
        // ProgressBarUtils.cancel().
        ProgressBarUtils.create(this, "加载中……", true);
        // Forces the timestamp callback to load the profile rather than upload an avatar on a
        // fresh start.
        isIcon = false;
        try {
            // Only the timestamp request starts here. The profile request follows from inside its
            // callback, because the password hash needs the returned timestamp.
            new Thread(getTimeStamp).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the title bar and avatar from the activity layout. It also inflates the profile rows
     * as a separate detached layout, which is added to linear_mine only after the profile data
     * arrives.
     */
    private void init(){
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        //头像
        img_icon = (ImageView) findViewById(R.id.img_icon);
        img_icon.setOnClickListener(this);
        linear_mine = (LinearLayout) findViewById(R.id.linear_mine);
        linear_icon = (LinearLayout) findViewById(R.id.linear_icon);
        // Inflated with no parent, so the rows stay off screen until handleMessage case 0 calls
        // addView.
        layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mine, null);
        relayout_realname = (RelativeLayout) layout.findViewById(R.id.relayout_realname);
        relayout_nickname = (RelativeLayout) layout.findViewById(R.id.relayout_nickname);
        relayout_email= (RelativeLayout) layout.findViewById(R.id.relayout_email);
        relayout_address = (RelativeLayout) layout.findViewById(R.id.relayout_address);
        relayout_phonelock = (RelativeLayout) layout.findViewById(R.id.relayout_phonelock);
        relayout_logout = (RelativeLayout) layout.findViewById(R.id.relayout_logout);
        relayout_realname.setOnClickListener(this);
        relayout_nickname.setOnClickListener(this);
        relayout_email.setOnClickListener(this);
        relayout_address.setOnClickListener(this);
        relayout_phonelock.setOnClickListener(this);
        relayout_logout.setOnClickListener(this);
        realname = (TextView) layout.findViewById(R.id.txt1_realname);
        nickname = (TextView) layout.findViewById(R.id.txt1_nickname);
        email = (TextView) layout.findViewById(R.id.txt1_email);
        address = (TextView) layout.findViewById(R.id.txt1_address);
        phonelock = (TextView) layout.findViewById(R.id.txt1_phonelock);
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Background threads post here to touch views. Message 0 fills the profile from data and the
     * optional avatar bitmap in msg.obj. Message 1 shows the current value of message as a toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ProgressBarUtils.cancel();
                    img_icon.setVisibility(View.VISIBLE);
                    try {
                        Bitmap bitmap;
                        // The avatar is only replaced when the profile has a non-empty image path
                        // and the download thread actually attached a bitmap. Otherwise the
                        // layout's default image stays.
                        if (!data.getString("image").toString().equals("") && msg.obj != null) {
                            bitmap = (Bitmap) msg.obj;
                            img_icon.setImageBitmap(toRoundBitmap(bitmap));
                        }
                        realname.setText(data.getString("realname"));
                        nickname.setText(data.getString("nickname"));
                        email.setText(data.getString("email"));
                        address.setText(data.getString("address"));
                        // Masks the bound phone number by keeping the first three and last
                        // characters after index seven. For example, "13812345678" becomes
                        // "138****5678". The value needs at least seven characters for the second
                        // substring.
                        String temp = data.getString("tel1");
                        phonelock.setText(temp.substring(0,3) + "****" + temp.substring(7,data.getString("tel1").length()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Attaches the filled rows below the header. This is the only place layout
                    // becomes visible.
                    linear_mine.addView(layout);
                    break;
                case 1:
                    ProgressBarUtils.cancel();
                    Toast.makeText(MineActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    //获取加密时间戳数据
    Runnable getTimeStamp = new Runnable() {

        @Override
        public void run() {
            try {
                String tel = "account=" + username;
                OkHttpUtils.getInstance().PostWithJson("http://www.appserver.example/?m=app&c=app_my_data&a=app_login_code", tel, new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onError(Response response) { }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String responseData = response.body().string();
                            JSONObject response_data = new JSONObject(responseData);
                            // The code is compared as a string, so the response must carry "code"
                            // as a JSON value that getString turns into "200".
                            if(response_data.getString("code").equals("200")){
                                timeStamp = response_data.getString("data");
                                // The branch is decided when the callback runs, not when the
                                // request started. A crop that finishes in between changes which
                                // Runnable follows.
                                if(!isIcon){
                                    try {
                                        new Thread(getMine).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        new Thread(getChangeIcon).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                message = response_data.getString("message");
                                mHandler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                        }
                    }
                    @Override
                    public void onLoadingBefore(Request request) { }
                    @Override
                    public void onFailure(Request request, Exception e) { }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //返回“我的”界面数据
    Runnable getMine = new Runnable(){

        @Override
        public void run(){
            JSONObject jSonObject = new JSONObject();
            try {
                // A value that ValidateUtils accepts as a phone number is sent under the phone
                // key. Otherwise the stored username is sent under the nickname key. userphone
                // must not be null here, because trim() is called on it.
                if(ValidateUtils.isPhone(userphone.trim())){
                    jSonObject.put("CustomAccount1",userphone);
                }else {
                    jSonObject.put("CustomAccountNickname",username);
                }
                // The password is never sent as stored. The server gets MD5 of the password
                // concatenated with the timestamp fetched just before. For example, password "abc"
                // and timestamp "123" hash the string "abc123".
                jSonObject.put("CustomPwd1",md5(userpwd + timeStamp));
                OkHttpUtils.getInstance().PostWithJson("http://www.appserver.example/?m=app&c=app_my_data&a=app_per_data2", jSonObject.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onError(Response response) { }

                    @Override
                    public void onSuccess(Response response){
                        try {
                            String responseData = response.body().string();
                            JSONObject response_data = new JSONObject(responseData);
                            Log.e("1233ssssss", response_data.toString());
                            recode = response_data.getString("code");
                            message = response_data.getString("message");
                            data = (JSONObject) response_data.get("data");
                            // Blocking HttpURLConnection I/O runs on its own thread, and the
                            // bitmap travels to the main thread in the Message object.
                            new Thread(){
                                @Override
                                public void run(){
                                    URL fileUrl = null;
                                    HttpURLConnection conn = null;
                                    InputStream is = null;
                                    try {
                                        Bitmap bitmap;
                                        Message message = new Message();
                                        // The server returns a path rather than a full URL, so it
                                        // is appended to the fixed host. An empty path skips the
                                        // download and sends message 0 with a null obj.
                                        if(!data.getString("image").toString().equals("")){
                                            fileUrl = new URL("http://www.appserver.example" + data.getString("image"));
                                            conn = (HttpURLConnection) fileUrl.openConnection();
                                            // A connect timeout of 0 means no timeout, so an
                                            // unreachable image host blocks this thread
                                            // indefinitely.
                                            conn.setConnectTimeout(0);
                                            conn.setDoInput(true);
                                            conn.connect();
                                            is = conn.getInputStream();
                                            // BitmapFactory.decodeStream returns null for data it
                                            // cannot decode, and the Handler then keeps the
                                            // default avatar.
                                            bitmap = BitmapFactory.decodeStream(is);
                                            is.close();
                                            message.obj = bitmap;
                                        }
                                        message.what = 0;
                                        mHandler.sendMessage(message);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }}.start();

                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                    @Override
                    public void onLoadingBefore(Request request) { }
                    @Override
                    public void onFailure(Request request, Exception e) { }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //上传修改的头像数据
    Runnable getChangeIcon = new Runnable(){

        @Override
        public void run(){
            JSONObject jSonObject = new JSONObject();
            try {
                JSONObject newPersonMessage = new JSONObject();
                JSONObject oldPersonMessage = new JSONObject();
                if(ValidateUtils.isPhone(userphone.trim())){
                    oldPersonMessage.put("CustomAccount1",userphone);
                }else {
                    oldPersonMessage.put("CustomAccountNickname",username);
                }
                oldPersonMessage.put("CustomPwd1", md5(userpwd + timeStamp));
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Each image is encoded in its own try block. If one bitmap is null or fails
                    // to compress, its key is simply left out and the request is still sent with
                    // the other.
                    head.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks every 76 characters. The server receives
                    // that wrapped form inside the JSON string.
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    newPersonMessage.put("image", encodedImage);
                } catch (Exception e) {
                    Log.v("myApp", "Some error came up");
                }
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bighead.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    newPersonMessage.put("image2", encodedImage);
                } catch (Exception e) {
                    Log.v("myApp", "Some error came up");
                }
                jSonObject.put("newPersonMessage", newPersonMessage);
                jSonObject.put("oldPersonMessage", oldPersonMessage);
                OkHttpUtils.getInstance().PostWithJson("http://www.appserver.example/?m=app&c=app_my_data&a=app_update_per_data2", jSonObject.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onError(Response response) { }
                    @Override
                    public void onSuccess(Response response){
                        try {
                            String responseData = response.body().string();
                            JSONObject response_data = new JSONObject(responseData);
                            recode = response_data.getString("code");
                            message = response_data.getString("message");
                            String data = response_data.getString("data");
                            // Removing the key before putting it makes the stored value the one
                            // from this response, even if the helper does not overwrite existing
                            // keys.
                            SharedPreferencesUtils.remove(MineActivity.this, "iconData");
                            SharedPreferencesUtils.put(MineActivity.this, "iconData", data);
                        } catch (Exception e) {
                        }
                    }
                    @Override
                    public void onLoadingBefore(Request request) { }
                    @Override
                    public void onFailure(Request request, Exception e) { }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //注销账户数据
    Runnable getLogout = new Runnable(){

        @Override
        public void run(){
            JSONObject jSonObject = new JSONObject();
            // Clearing recode first means a leftover "200" from an earlier request cannot trigger
            // the cleanup. Presetting message gives the toast text when no response has been
            // parsed.
            recode = "";
            message = "注销失败,请稍后重试";
            try {
                jSonObject.put("tel",userphone);
                Log.e("1233", jSonObject.toString());
                OkHttpUtils.getInstance().PostWithJson("http://www.appserver.example/?m=app&c=app_my_data&a=app_cancel", jSonObject.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onError(Response response) { }
                    @Override
                    public void onSuccess(Response response){
                        try {
                            String responseData = response.body().string();
                            Log.e("12333", responseData);
                            JSONObject response_data = new JSONObject(responseData);
                            recode = response_data.getString("code");
                            message = response_data.getString("message");
                            data = (JSONObject) response_data.get("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onLoadingBefore(Request request) { }
                    @Override
                    public void onFailure(Request request, Exception e) { }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            if("200".equals(recode)){
                try {
                    // These keys are removed one by one. "phone" is not among them, so the phone
                    // number survives in preferences.
                    SharedPreferencesUtils.remove(MineActivity.this, "loginState");
                    SharedPreferencesUtils.remove(MineActivity.this, "iconString");
                    SharedPreferencesUtils.remove(MineActivity.this, "password");
                    SharedPreferencesUtils.remove(MineActivity.this, "icon");
                    SharedPreferencesUtils.remove(MineActivity.this, "nickname");
                    SharedPreferencesUtils.remove(MineActivity.this, "username");
                    SharedPreferencesUtils.remove(MineActivity.this, "iconData");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Ends this screen directly from the background thread. It does not go through the
                // Handler.
                MineActivity.this.finish();
            }else{
                // 在主线程中提示
                mHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Each row passes its label and current value to ChangeInfoActivity under "key" and "value".
     * It uses a request code from 1000 to 1004 that onActivityResult maps back to the same row. A
     * fresh Intent is built on every click, even for the avatar and back buttons that never use
     * it.
     */
    @Override
    public void onClick(View v) {
        intent = new Intent(MineActivity.this, ChangeInfoActivity.class);
        switch (v.getId()){
            case R.id.img_icon:
                showImagePickDialog(this);
                break;
            case R.id.img_title_left:
                finish();
                break;
            case R.id.txt_title_left:
                finish();
                break;
            case R.id.relayout_realname:
                intent.putExtra("key", "真实姓名:");
                intent.putExtra("value", realname.getText().toString());
                startActivityForResult(intent, 1000);
                break;
            case R.id.relayout_nickname:
                intent.putExtra("key", "用户昵称:");
                intent.putExtra("value", nickname.getText().toString());
                startActivityForResult(intent, 1001);
                break;
            case R.id.relayout_email:
                intent.putExtra("key", "用户邮箱:");
                intent.putExtra("value", email.getText().toString());
                startActivityForResult(intent, 1002);
                break;
            case R.id.relayout_address:
                intent.putExtra("key", "用户地址:");
                intent.putExtra("value", address.getText().toString());
                startActivityForResult(intent, 1003);
                break;
            case R.id.relayout_phonelock:
                intent.putExtra("key", "手机绑定:");
                try {
                    // The phone row passes the unmasked number from data, not the masked text
                    // shown on screen. This needs getMine to have filled data.
                    intent.putExtra("value", data.getString("tel1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(intent, 1004);
                break;
            case R.id.relayout_logout:
                // Builds the confirmation dialog from a custom layout. Only the confirm button
                // starts getLogout on a background thread, and either button dismisses the dialog
                // first.
                LinearLayout linear = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.islogout, null);
                final Dialog dialog = new AlertDialog.Builder(this).create();
                dialog.show();
                // The custom layout is set after show(), so it replaces the dialog window's
                // content after the window exists.
                dialog.setContentView(linear);
                TextView txt_title = (TextView) linear.findViewById(R.id.txt_title);
                TextView txt_content = (TextView) linear.findViewById(R.id.txt_content);
                txt_title.setText("确定注销用户信息吗?");
                txt_content.setText("账户注销是不可逆的操作，一旦注销，将彻底删除您的账号信息，包括用户名、绑定的手机号等信息。账户注销后信息无法恢复，请谨慎操作！");
                Button btn_confirm = (Button) linear.findViewById(R.id.btn_confirm);
                Button btn_cancel = (Button) linear.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            new Thread(getLogout).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
    }

    /**
     * Offers camera or album. Each button dismisses the dialog and then enters the matching
     * permission flow, which ends in request 161 or 160 in onActivityResult.
     */
    public void showImagePickDialog(final Activity activity) {
        LinearLayout linear = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ispickimg, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(linear);
        TextView txt_title = (TextView) linear.findViewById(R.id.txt_title);
        txt_title.setText("选择获取图片方式");
        Button btn_album = (Button) linear.findViewById(R.id.btn_album);
        Button btn_photograph = (Button) linear.findViewById(R.id.btn_photograph);
        btn_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                autoObtainCameraPermission();
            }
        });
        btn_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                autoObtainStoragePermission();
            }
        });
    }

    /**
     * 打开摄像头
     */
    private void autoObtainCameraPermission() {
        // The camera opens straight away only when both CAMERA and WRITE_EXTERNAL_STORAGE are
        // already granted. If either is missing, control falls through to the explanation dialog
        // and a permission request with code 3.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (hasSdcard()) {
                    imageUri = Uri.fromFile(fileUri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(this, "com.cheshizh.fileprovider", fileUri);
                    }
                    // Request code 161 sends the captured photo to the crop step in
                    // onActivityResult.
                    PhotoUtils.takePicture(this, imageUri, 161);
                } else {
                    ToastUtils.showShort(this, "设备没有SD卡！");
                }
                // Returning here keeps the explanation dialog from also appearing after the camera
                // was launched.
                return;
            }
        }
        //判断是否需要 向用户解释，为什么要申请该权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ToastUtils.showShort(this, "您已经拒绝过一次");
        }
        //请求权限
        final NoteDialog dialog = new NoteDialog(this);
        dialog.setTitle("权限使用说明")
                .setNote("摄像头：本应用申请向您获取\"摄像头\"权限，以保证拍照上传照片头像等功能正常使用。\n" + "存储：本应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
                .setCancel("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setConfirm("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Request code 3 is matched in onRequestPermissionsResult, which repeats the
                // camera launch if permission is granted.
                ActivityCompat.requestPermissions(MineActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(this, "com.cheshizh.fileprovider", fileUri);
                        }
                        PhotoUtils.takePicture(this, imageUri, 161);
                    } else {
                        ToastUtils.showShort(this, "设备没有SD卡！");
                    }
                } else {
                    ToastUtils.showShort(this, "请允许打开相机！！");
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, 160);
                } else {
                    ToastUtils.showShort(this, "请允许打操作SDCard！！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when external storage is in the MEDIA_MOUNTED state. Read-only or removed storage
     * counts as absent.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && data != null) {
            String result = data.getStringExtra("changeInfo");
            realname.setText(result);
        }
        if (requestCode == 1001 && data != null) {
            String result = data.getStringExtra("changeInfo");
            nickname.setText(result);
            try {
                SharedPreferencesUtils.remove(MineActivity.this, "nickname");
                // The nickname is stored trimmed, while the row shows the untrimmed result. result
                // must be non-null, or toString() throws.
                SharedPreferencesUtils.put(MineActivity.this, "nickname", result.toString().trim());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 1002 && data != null) {
            String result = data.getStringExtra("changeInfo");
            email.setText(result);
        }
        if (requestCode == 1003 && data != null) {
            String result = data.getStringExtra("changeInfo");
            address.setText(result);
        }
        if (requestCode == 1004 && data != null) {
            String result = data.getStringExtra("changeInfo");
            try {
                SharedPreferencesUtils.remove(MineActivity.this, "phone");
                SharedPreferencesUtils.put(MineActivity.this, "phone", result);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reloading userphone makes later profile and avatar requests pick the phone key or
            // nickname key based on the new number.
            this.userphone = (String) SharedPreferencesUtils.get(this, "phone", "");
            // Uses the same three-plus-tail masking as the Handler. For example, "13900001111"
            // shows as "139****1111".
            phonelock.setText(result.substring(0,3) + "****" + result.substring(7,result.length()));
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 160:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // The album returns a content Uri. PhotoUtils.getPath turns it into a
                        // filesystem path so that it can be wrapped again with FileProvider for
                        // the cropper.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android 7.0及以上需要使用此方法
                            newUri = FileProvider.getUriForFile(this, "com.cheshizh.fileprovider", new File(newUri.getPath()));
                        }
                        // Both the album and camera paths crop into fileCropUri with request 162,
                        // so the final step reads from one place.
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, 240, 320, 162);
                    } else {
                        ToastUtils.showShort(this, "设备没有SD卡！");
                    }
                    break;
                case 161:
                    cropImageUri = Uri.fromFile(fileCropUri);
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 240, 320, 162);
                    break;
                case 162:
                    // Both bitmaps are decoded separately from the same cropped file. The upload
                    // then sends two independent copies of the same image.
                    bighead = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    head = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    if (head != null) {
                        // Setting isIcon before starting getTimeStamp makes that request's
                        // callback run getChangeIcon instead of reloading the profile.
                        isIcon = true;
                        try {
                            new Thread(getTimeStamp).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //保存所选头像至本地
                        setPicToView(head);
                        //显示所选头像
                        img_icon.setImageBitmap(toRoundBitmap(head));
                    }
                    break;
            }
        }
    }

    /**
     * 打开相册
     */
    private void autoObtainStoragePermission() {
        if (ContextCompat.checkSelfPermission(MineActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            final NoteDialog dialog = new NoteDialog(MineActivity.this);
            dialog.setTitle("权限使用说明")
                    .setNote("存储：本应用申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
                    .setCancel("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setConfirm("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(MineActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                }
            }).show();
        } else {
            PhotoUtils.openPic(this, 160);//打开相册
        }
    }

    //获取圆形头像 传入bitmap对象
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = width < height ? width : height;
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final RectF rectF = new RectF(0, 0, side, side);
        // side / 2 is integer division done before the float conversion. For example, side 241
        // gives a radius of 120.0, leaving a one-pixel edge unmasked.
        float roundPx = side / 2;
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);//以Mode.SRC_IN模式合并bitmap和已经draw了的Circle
        return output;
    }

    /**
     * 保存图片到本地
     */
    private void setPicToView(Bitmap mBitmap) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            return;
        }
        FileOutputStream b = null;
        File file = new File(path);
        // mkdirs() returns false both when the folder already exists and when it cannot be
        // created. The result is ignored, so a failure only shows up as FileNotFoundException
        // below.
        file.mkdirs();// 创建文件夹
        String filename = path + "head.jpg";// 图片名字
        try {
            b = new FileOutputStream(filename);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (b != null) {
                try {
                    // 关闭流
                    b.flush();
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // md5加密
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if the runtime has no MD5 provider. The caller then sends the empty string
        // as the hash.
        return "";
    }
}
