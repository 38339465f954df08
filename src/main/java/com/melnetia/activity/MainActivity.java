/*
 * Hosts the app's four-tab main screen and checks for a newer app version at startup. onCreate
 * first sends the user to PrivateDialogActivity until the stored "isPrivate" value is "0".
 * initView then reads the installed versionCode, fires the asynchronous version request and builds
 * the FragmentTabHost from three parallel arrays. The version response fills the update fields and
 * posts message 0 to handler, which shows the overlay dialog only when the server's code is
 * higher. The dialog's confirm button either opens the returned URL in WebViewActivity (mode "1")
 * or starts and binds DownloadService (mode "2"), whose binder begins the download once connected.
 */
package com.melnetia.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.melnetia.R;
import com.melnetia.activity.base.BaseActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.application.MyApplication;
import com.melnetia.fragment.discount.Fragment_discount;
import com.melnetia.fragment.findcar.Fragment_findcar;
import com.melnetia.fragment.findcar.Fragment_findcar_filter;
import com.melnetia.fragment.main.Fragment_main;
import com.melnetia.fragment.set.Fragment_set;
import com.melnetia.service.DownloadService;
import com.melnetia.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    // fragment切换
    private FragmentTabHost fragmentTabHost;
    // 输入对象
    private LayoutInflater layoutInflater;
    // Fragment对象
    private Class fragmentArray[] = {Fragment_main.class, Fragment_findcar.class, Fragment_discount.class, Fragment_set.class};
    // 选中图片
    private int tabImageViewArray[] = {R.drawable.mainactivity_select_main, R.drawable.mainactivity_select_findcar, R.drawable.mainactivity_select_discount, R.drawable.mainactivity_select_set};
    // 选中文字
    private String tabTextviewArray[] = {"首页", "找车", "优惠", "我的"};
    // 当前版本名称
    private String currentVersionName;
    /**
     * Latest version code reported by the server; set in getVersion's callback and compared with
     * currentVersionCode in handler.
     */
    private int serviceVersionCode;
    private int currentVersionCode;
    private String content;
    private String name;
    /**
     * url and mode come from the same response: mode "1" opens url as a web page, mode "2"
     * downloads through DownloadService.
     */
    private String url;
    private String mode;

    private Intent intent1;
    // 判断用户是否登录信息
    private String username = null;
    private String nickname = null;
    private String userphone = null;
    private String usericon = null;
    // 版本更新弹出框
    private RelativeLayout mDialogRoot;
    private TextView mDialogTitle;
    private TextView mDialogText;

    /**
     * Set after the first confirm press, so later presses neither reopen the page nor bind the
     * service again; onDestroy also reads it to decide whether to unbind.
     */
    private boolean isBindService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutContentView(R.layout.activity_main);
        // 未同意隐私政策时先显示隐私政策
        if (!"0".equals(SharedPreferencesUtils.get(this, "isPrivate", ""))) {
            // An absent key or any stored value other than "0" opens the dialog, and only the
            // agree button in PrivateDialogActivity stores "0". initView still runs, so the tabs
            // are built behind the dialog.
            startActivity(new Intent(this, PrivateDialogActivity.class));
        }
        initView();
    }

    // 测试是否更新版本
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {// 请求版本号
                // Only a strictly higher server code shows the dialog: installed 12 vs server 13
                // shows it, 13 vs 13 does not. If the package lookup failed, currentVersionCode is
                // still 0 and any positive server code shows it.
                if (currentVersionCode < serviceVersionCode) {
                    mDialogRoot.setVisibility(View.VISIBLE); // 网络传来的版本号比当前版本号高，可以更新版本
                    // setAlpha takes 0 to 255, so 100 makes the overlay background roughly 40%
                    // opaque.
                    mDialogRoot.getBackground().setAlpha(100);
                    showUpdateDialog();
                }
            }
        }

    };

    /**
     * 初始化视图
     */
    public void initView() {
        // 弹出框相关
        mDialogTitle = (TextView) this.findViewById(R.id.dialogTitle);
        mDialogText = (TextView) this.findViewById(R.id.dialogText);
        this.findViewById(R.id.close).setOnClickListener(this);
        this.findViewById(R.id.singleBtnLayout).setOnClickListener(this);
        mDialogRoot = (RelativeLayout) this.findViewById(R.id.dialogRoot);
        // 获取当前版本号
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks for no extra package data; only versionName and versionCode are read.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            currentVersionName = info.versionName;// 版本名称
            currentVersionCode = info.versionCode;// 版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 从服务器获取最新版本号
        getVersion();

        // getVersion returns at once and its callback arrives later, so the tabs are built without
        // waiting for the version result.
        layoutInflater = LayoutInflater.from(this);
        fragmentTabHost = findViewById(R.id.tabhost);
        // tabhost 绑定 fragment
        fragmentTabHost.setup(MainActivity.this, getSupportFragmentManager(), R.id.main_content_framelayout);
        // The three arrays are read by the same index, so fragmentArray, tabImageViewArray and
        // tabTextviewArray must keep the same length and order; the tab text also serves as the
        // tab's tag.
        int count = fragmentArray.length;
        // 循环向tabhst添加fragment
        for (int i = 0; i < count; i++) {
            // TabSpec tab底部菜单对象
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tabTextviewArray[i]).setIndicator(getTabItemView(i));
            // 添加fragment
            fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // 为Tab按钮添加事件
        for (int i = 0; i < count; i++) {
            // These listeners replace the tab widget's own click handling, which is why each one
            // calls setCurrentTab itself. The find-car tab at index 1 clears
            // Fragment_findcar_filter.flag and every other tab sets it, so the flag is false only
            // when the find-car tab was the last one pressed.
            if (i == 1) {
                //单独处理找车的点击事件
                fragmentTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment_findcar_filter.flag = false;
                        fragmentTabHost.setCurrentTab(1);
                    }
                });
            } else {
                // finalI copies the loop index because the anonymous listener can capture only an
                // effectively final local.
                final int finalI = i;
                fragmentTabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment_findcar_filter.flag = true;
                        fragmentTabHost.setCurrentTab(finalI);
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消按钮的点击事件
            case R.id.close:
                mDialogRoot.setVisibility(View.GONE);
                break;
            case R.id.singleBtnLayout:// 确定按钮的点击事件
                // 判断是否已经点击确定，开启服务
                if (!isBindService) {
                    // mode is compared as a string from the version response; a value other than
                    // "1" or "2" opens nothing but still marks the button as used.
                    if (mode.equals("1")) {
                        intent1 = new Intent(MainActivity.this, WebViewActivity.class);
                        intent1.putExtra("url", url);
                        startActivity(intent1);
                    }
                    if (mode.equals("2")) {
                        Intent intent = new Intent(this, DownloadService.class);
                        startService(intent);
                        // startService keeps the service running on its own, while bindService
                        // lets conn receive the DownloadBinder; the download itself starts in
                        // onServiceConnected.
                        bindService(intent, conn, BIND_AUTO_CREATE);// 绑定服务
                    }
                    isBindService = true;
                }
                // The dialog is hidden on every confirm press, including repeats after the first.
                mDialogRoot.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Requests the latest version info with an xUtils GET. A response is used only if it parses as
     * JSON holding a "data" object with "vision", "URL", "mode", "name" and "content". A missing
     * key throws and is caught, and no message is sent, as also happens on network failure, so the
     * dialog stays hidden.
     */
    private void getVersion() {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.autoportal.example/?m=app&c=app_version&a=update_version",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String data = null;
                        try {
                            data = responseInfo.result;
                            if (data != null) {
                                JSONObject object = new JSONObject(data);
                                JSONObject object1 = object.getJSONObject("data");
                                // All five fields are stored before message 0 is posted, so
                                // handler and showUpdateDialog read a complete set.
                                serviceVersionCode = object1.getInt("vision");
                                url = object1.getString("URL");
                                mode = object1.getString("mode");
                                name = object1.getString("name");
                                content = object1.getString("content");
                                // 发送消息通知handler进行版本更新的判断和弹出版本更新的UI
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });

    }

    /**
     * 显示版本更新内容
     */
    private void showUpdateDialog() {
        // The download URL is also stored on the application object, so it can be read outside
        // this activity.
        MyApplication.getInstance().setApkurl(url);
        mDialogTitle.setText(name + "版本更新内容");
        // Spaces in content act as line breaks: "1.Fix 2.Add" is shown as two lines.
        mDialogText.setText(content.replaceAll(" ", "\n"));
    }

    /**
     *初始化底部控件
     */
    @SuppressLint("InflateParams")
    private View getTabItemView(int index) {
        // Inflating with a null parent, hence the lint suppression, leaves the layout params to
        // the tab widget that receives the view.
        View view = layoutInflater.inflate(R.layout.tab_item, null);
        ImageView imageView = view.findViewById(R.id.imageview);
        imageView.setImageResource(tabImageViewArray[index]);
        TextView textView = view.findViewById(R.id.foot_tab);
        textView.setText(tabTextviewArray[index]);
        // A color state list lets the label color follow the tab's selected state.
        textView.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
        return view;
    }

    /**
     * Receives the DownloadService binder after bindService in onClick; starting the download here
     * ensures the binder exists before start is called.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            binder.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Null until the service connects.
     */
    private DownloadService.DownloadBinder binder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 只有下载模式才绑定了服务
        if (isBindService && "2".equals(mode)) {
            // Only the mode "2" path calls bindService, and unbinding a connection that was never
            // bound throws IllegalArgumentException, hence both conditions.
            unbindService(conn);
        }
    }
}
