/*
 * Plays one video described by the "data" bundle of the starting intent and shows its title, time
 * and introduction. onCreate keeps the screen on, reads the bundle in initView, then
 * checkPermission either starts playback at once or shows a dialog. Playback then starts from the
 * dialog's cancel button or from the permission result with code 100. The getIntroduceData task
 * posts the bundle's "type" to a recommendation endpoint and fills list_introduce with one map per
 * returned video. It then signals handler to refresh the grid adapter on the main thread. The
 * small return and float close callbacks end the screen.
 */
package com.melnetia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetia.R;
import com.melnetia.adapter.GridSuperPlayerAdapter;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.views.NoScrollGridView;
import com.melnetia.views.NoteDialog;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerVideoId;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点播界面
 */
public class SuperPlayerActivity extends Activity implements SuperPlayerView.OnSuperPlayerViewCallback {

    // 云点播应用 appId
    private static final int VOD_APP_ID = 0;

    private SuperPlayerView mSuperPlayerView;
    private Bundle mBundle;
    private GridSuperPlayerAdapter grid_adapter;
    private RelativeLayout relay_info;
    private TextView txt_video_name, txt_video_introduce, txt_video_time;
    private NoScrollGridView video_content;
    /**
     * Category name from the bundle's "type", sent as "typename" in the recommendation request.
     */
    private String type;
    /**
     * Rows for the recommendation grid, created empty in initView and appended to by each
     * successful response; nothing shown here clears them, so a second request adds its videos
     * after the first.
     */
    private List<HashMap<String, Object>> list_introduce;
    private ScrollView scl_video;
    /**
     * Only message 0 has an effect: it tells grid_adapter its rows changed. The handler binds to
     * the looper of the thread that builds the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                grid_adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Builds {"typename": type} and posts it as JSON; the response is handled in the callback, not
     * in run.
     */
    Runnable getIntroduceData = new Runnable() {

        @Override
        public void run() {
            try {
                final JSONObject jsonParam = new JSONObject();
                jsonParam.put("typename",type);
                OkHttpUtils.getInstance().PostWithJson("http://www.autoportal.example/?m=app&c=app_video&a=app_video_recommend",
                        jsonParam.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onLoadingBefore(Request request) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            // Any parse or missing-key failure below is caught by the empty
                            // handler and drops the rest of the response silently.
                            String result = response.body().string();
                            Log.e("1233",result);
                            JSONObject jsonobject = new JSONObject(result);
                            // The code is compared as a string, so a response counts only when
                            // "code" reads exactly "200".
                            if (jsonobject.getString("code").equals("200")){
                                JSONArray ja = jsonobject.getJSONArray("data");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    // Two keys are renamed for the adapter: "vu" becomes "vuid"
                                    // and "v_time" becomes "time". A record missing any of the
                                    // eight fields throws and stops the loop before the refresh
                                    // message, though rows already added stay.
                                    map.put("vuid",jo.getString("vu"));
                                    map.put("type_name",jo.getString("type_name"));
                                    map.put("nickname",jo.getString("nickname"));
                                    map.put("time_long",jo.getString("time_long"));
                                    map.put("title", jo.getString("title"));
                                    map.put("thumb", jo.getString("thumb"));
                                    map.put("time", jo.getString("v_time"));
                                    map.put("introduce", jo.getString("introduce"));
                                    list_introduce.add(map);
                                }
                                // The adapter is refreshed through handler rather than here,
                                // because this callback may not run on the main thread.
                                handler.sendEmptyMessage(0);
                            }

                        } catch (Exception e) {
                        }
                    }

                    // Error and failure callbacks do nothing, so a failed request leaves the grid
                    // as it was.
                    @Override
                    public void onError(Response response) {

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {

                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervod_player);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView has to run before checkPermission, because every path into startPlay reads the
        // mBundle set there.
        initView();
        checkPermission();
    }

    //android 6.0 以上需要动态申请权限
    private void checkPermission(){
        // Collects only the permissions still missing, camera and external storage write; the
        // dialog appears only when at least one is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager
                    .PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionList.size() != 0) {
                final NoteDialog noteDialog = new NoteDialog(this);
                noteDialog.setTitle("权限使用说明")
                        .setNote("存储：路行天下申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
                        .setCancel("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                noteDialog.dismiss();
                                // Declining still starts playback, without requesting anything.
                                startPlay();
                            }
                        })
                        .setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                noteDialog.dismiss();
                                // Request code 100 is the one onRequestPermissionsResult checks
                                // before starting playback.
                                ActivityCompat.requestPermissions(SuperPlayerActivity.this, permissionList.toArray(new
                                        String[0]), 100);
                            }
                        }).show();
            } else {
                //说明权限都已经通过，可以做你想做的事情去
                startPlay();
            }
        } else {
            // 6.0 以下安装时已授予权限
            startPlay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes only reach the superclass.
        if (requestCode == 100) {
            // Playback needs neither permission, so it starts whatever the answer.
            startPlay();
        }
    }

    private void initView() {
        relay_info = (RelativeLayout) findViewById(R.id.relay_info);
        scl_video = (ScrollView) findViewById(R.id.scl_video);
        txt_video_name = (TextView) findViewById(R.id.txt_video_name);
        txt_video_time = (TextView) findViewById(R.id.txt_video_time);
        txt_video_introduce = (TextView) findViewById(R.id.txt_video_introduce);
        video_content = (NoScrollGridView) findViewById(R.id.video_content);
        list_introduce = new ArrayList<HashMap<String, Object>>();
        // 获取从上一个页面传递过来的参数
        Intent intent = getIntent();
        if (intent != null) {
            // All video details come from this nested bundle under "data", not from the intent's
            // top-level extras.
            mBundle = intent.getBundleExtra("data");
            if (mBundle == null) {
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
                // Returns before title, time, introduce and type are set; mBundle stays null, so
                // startPlay plays nothing.
                return;
            }
            String title = mBundle.getString("title");
            txt_video_name.setText(title);
            String time = mBundle.getString("time");
            txt_video_time.setText(time);
            String introduce = mBundle.getString("introduce");
            // A missing "introduce" prints as "null" after the prefix, since string concatenation
            // renders a null reference that way.
            txt_video_introduce.setText("简介:" + introduce);
            type = mBundle.getString("type");
        }
    }

    private void startPlay() {
        if (mBundle == null) {
            return;
        }
        // The player view is looked up here rather than in initView, so it is wired up only when a
        // bundle exists.
        mSuperPlayerView = (SuperPlayerView) findViewById(R.id.superVodPlayerView);
        mSuperPlayerView.setPlayerViewCallback(this);
        // 设置点播视频 appId 和 fileId
        SuperPlayerModel model = new SuperPlayerModel();
        model.appId = VOD_APP_ID;
        // The bundle's "vuid" value is used as the video fileId; a live (no "vuid") plays by its
        // address: its link, or an action live's activity id.
        if (mBundle.getString("vuid") != null) {
            model.videoId = new SuperPlayerVideoId();
            model.videoId.fileId = mBundle.getString("vuid");
        } else {
            // getString with a default falls back when "link" is absent or null: a bundle holding
            // only activityId "a1" plays "a1" as the URL.
            model.url = mBundle.getString("link", mBundle.getString("activityId"));
        }
        Log.e("1233dddddd", "dddddddddd");
        // The float-window switch is turned off only after this call, on the shared global config,
        // so it holds for this and later players.
        mSuperPlayerView.playWithModel(model);

        // 关闭悬浮窗播放
        SuperPlayerGlobalConfig.getInstance().enableFloatWindow = false;
    }

    /**
     * Full-screen and float-window start events need no handling here; only the two close actions
     * below react.
     */
    @Override
    public void onStartFullScreenPlay() {

    }

    @Override
    public void onStopFullScreenPlay() {

    }

    /**
     * Both close buttons end the activity the same way.
     */
    @Override
    public void onClickFloatCloseBtn() {
        finish();
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }

    @Override
    public void onStartFloatWindowPlay() {

    }
}
