/*
 * Shows one web page, passed in the launching Intent as "url", inside a WebView with a title bar,
 * an optional comment bar and a share button. onCreate calls init to bind views and read the
 * extras, then configures the WebView and either hands the URL to the system browser, rewrites a
 * map link, or loads it directly. The installed WebViewClient and WebChromeClient open most
 * clicked links in a new instance of this same activity, hide page blocks by CSS class with
 * injected scripts, collect image URLs through a JavaScript bridge, and manage fullscreen video.
 * Comments are posted from a worker thread, which reports back to the UI thread through the shared
 * code field and the handler.
 */
package com.melnetia.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.melnetia.onekeyshare.ShareContentCustomizeCallback;

import com.melnetia.R;
import com.melnetia.activity.CommentActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.ShowImage;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.ValidateUtils;
import com.melnetia.views.LoadingFramelayout;
import com.mob.MobSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WebViewActivity extends Activity {
    //全屏播放时需要的自定义View、类
    private View xCustomView;

    /**
     * Saved with xCustomView so the WebView can be told when fullscreen is dismissed; it is only
     * called while xCustomView is non-null.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Video全屏参数
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Wrapper around activity_webview that switches between loading, failed and content states;
     * onReceivedTitle drives completeLoading and loadingFailed.
     */
    private LoadingFramelayout mLoadingFramelayout;
    private WebView webView;
    /**
     * Container that holds the fullscreen video view; it is visible only between onShowCustomView
     * and a hide call.
     */
    private FrameLayout video_fullView;
    /**
     * Title bar, hidden together with the WebView while a fullscreen view is shown.
     */
    private RelativeLayout relay_title;
    private TextView txt_title, exit, comment_left;
    private ImageView img_title_left, comment_right, img_share;
    /**
     * shareTitle is the last title from onReceivedTitle and feeds the share texts and the image
     * viewer title; img_url is the share image or, on pages without an id, a title label; newsid
     * and csldid choose the comment endpoint.
     */
    private String shareTitle = null, img_url, newsid, csldid;
    /**
     * Page this instance shows; onCreate may rewrite it, and shouldOverrideUrlLoading compares
     * clicked links against it so the current page is not reopened.
     */
    private String URL;
    /**
     * Holds the launching Intent after init, then is reused for the outgoing Intents built by the
     * click handlers.
     */
    private Intent intent;
    private RelativeLayout comment_relative, comment_edit;
    private TextView comment_cancel, comment_well;
    /**
     * Read from preferences on each tap of the comment button and consumed by the Comment
     * runnable; the nickname is sent when present, otherwise the username.
     */
    private String username = null, nickname = null;
    private EditText edit_comment;
    /**
     * Image URLs reported by the page script, in the order they were reported; openImage uses a
     * position in this list as the start index.
     */
    private ArrayList<String> listimg;
    /**
     * Written by the network callbacks on another thread and read by the handler: "200" gives a
     * success toast, "400" a failure toast, and any other value only closes the progress dialog.
     */
    private String code = "";
    private String count = "";
    /**
     * The no-argument Handler binds to the thread that constructs the activity, so handleMessage
     * runs on the UI thread; what == 1 is the only message it handles.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ProgressBarUtils.cancel();
                // The keyboard is hidden only when no soft input state was set; any other mode is
                // left alone.
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    //隐藏虚拟键盘
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                // Example: a server reply with code "500" matches neither branch, so the dialog
                // closes with no toast.
                if (code.equals("400")) {
                    ProgressBarUtils.cancel();
                    Toast.makeText(WebViewActivity.this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
                } else if (code.equals("200")) {
                    ProgressBarUtils.cancel();
                    Toast.makeText(WebViewActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
                    // The text is cleared only on success, so after a failure the typed comment
                    // stays in the field to send again.
                    edit_comment.getText().clear();
                }
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by the wrapper; setContentView has to come before init because
        // init looks every view up with findViewById.
        mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_webview);//自定义的framelayout
        setContentView(mLoadingFramelayout);
        // init fills webView and URL, which every step below uses.
        init();
        // Created before any load starts, so it exists before the page script calls readImageUrl.
        listimg = new ArrayList<>();
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes the bridge to page scripts as window.imagelistener; the script injected in
        // onPageFinished calls readImageUrl and openImage through it.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        //设置可以支持缩放 针对QQ链接打不开
        webView.getSettings().setUseWideViewPort(true);
        //设置加载进来的页面自适应手机屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置编码格式
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().supportMultipleWindows();
        // Offline, only a message is shown and nothing loads; the clients below are still
        // installed, so a later reload behaves normally.
        if (ValidateUtils.isNetworkAvailable(WebViewActivity.this)) {
            // These two policy pages leave the app: ACTION_VIEW goes to the system browser and
            // this activity finishes, which is why the same two URLs are skipped at the client
            // setup below.
            if (URL.equals("https://lbs.baidu.com/index.php?title=openprivacy") || URL.equals("https://www.mob.com/about/policy")) {//用系统浏览器打开
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(URL);
                intent.setData(content_url);
                startActivity(intent);
                finish();
            } else if (URL.startsWith("http://uri.amap.com/marker?position=")) {//加载高德地图
                URL = URL.replace("http://uri.amap.com/marker?position=", "http://m.amap.com/share/index/lnglat=");
                ViewGroup.LayoutParams p = webView.getLayoutParams();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(p);
                webView.loadUrl(URL);
            } else if (URL.startsWith("https://uri.amap.com/marker?position=")) {//加载高德地图
                URL = URL.replace("https://uri.amap.com/marker?position=", "https://m.amap.com/share/index/lnglat=");
                ViewGroup.LayoutParams p = webView.getLayoutParams();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(p);
                webView.loadUrl(URL);
            } else {//其他链接直接加载
                webView.loadUrl(URL);
            }
        } else {
            ProgressBarUtils.create(WebViewActivity.this, "网络走丢了,请查看网络设置......", Boolean.TRUE);
        }
        // Declared final so the anonymous WebChromeClient can capture it.
        final ProgressBar progress_WebView = findViewById(R.id.progress_WebView);
        // The clients are only needed for pages that stay in this activity.
        if (!URL.equals("https://lbs.baidu.com/index.php?title=openprivacy") && !URL.equals("https://www.mob.com/about/policy")) { //系统浏览器打开的协议页之外，使用自定义的WebViewClient
            webView.setWebViewClient(new WebViewClient() {
                //防止加载网页时弹出自带浏览器
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("1233", url);
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in.
                    if (url.startsWith("tel:")) {//拨打电话
                        Uri uri = Uri.parse(url);
                        Intent Dial = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(Dial);
                    } else if (url.startsWith("http://m.amap.com/share/index/lnglat=")) {
                        url = url.replace("http://m.amap.com/share/index/lnglat=", "http://uri.amap.com/marker?position=");
                        intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if (url.startsWith("http://www.auto.example/appnews/")) {//新闻页
                        if (!url.equals(URL)) {
                            String str = url.substring(url.length() - 11, url.length() - 5);
                            intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                            intent.putExtra("id", str);
                            intent.putExtra("url", url);
                            intent.putExtra("img_url", "http://www.auto.example/i/apic/app/logo.jpg");
                            startActivity(intent);
                        }
                    } else if (url.startsWith("http://www.auto.example/news/")) {
                        url = url.replace("http://www.auto.example/news/", "http://www.auto.example/appnews/");
                        String str = url.substring(url.length() - 11, url.length() - 5);
                        intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.putExtra("id", str);
                        intent.putExtra("url", url);
                        intent.putExtra("img_url", "http://www.auto.example/i/apic/app/logo.jpg");
                        startActivity(intent);
                    } else if (url.startsWith("http://www.auto.example/video.php?gg=video&type=")) {
                        if (!url.equals(URL)) {
                            intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                            intent.putExtra("id", "");
                            intent.putExtra("url", url);
                            intent.putExtra("img_url", "http://www.auto.example/i/apic/app/logo.jpg");
                            startActivity(intent);
                        }
                    } else if (url.startsWith("http://www.auto.example") || url.startsWith("https://www.auto.example")) {
                        webView.reload();
                    } else if ((url.startsWith("http:") || url.startsWith("https:")) && url.substring(url.length() - 13, url.length()).equals("auto.example/")) {
                        if (!url.equals(URL)) {
                            intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                            intent.putExtra("url", url);
                            WebViewActivity.this.startActivity(intent);
                        }
                    } else {
                        intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        WebViewActivity.this.startActivity(intent);
                    }
                    return true;
                }

                // Runs the hide script for every resource the page loads, so the block is hidden
                // again whenever it reappears.
                @Override
                public void onLoadResource(WebView view, String url) {
                    view.loadUrl("javascript:" +
                            "function setTop(){" +
                            "document.querySelector('.download').style.display=\"none\";" +
                            "}setTop();");
                }

                // The first script goes through every img element, reports its src to readImageUrl
                // and sets a click handler that calls openImage, so tapping a picture opens the
                // viewer.
                @Override
                public void onPageFinished(WebView view, String url) {
                    //后面的一大串英文字符是脚本，不用去细究它，重点是上面的imagelistener。这叫做Javascript接口。
                    view.loadUrl("javascript:(function(){" +
                            "var objs = document.getElementsByTagName(\"img\"); " +
                            "for(var i=0;i<objs.length;i++)  " +
                            "{" +
                            "window.imagelistener.readImageUrl(objs[i].src);   " +
                            "objs[i].onclick=function()   " +
                            "{   " +
                            "window.imagelistener.openImage(this.src);    " +
                            "}  " +
                            "}" +
                            "})()");
                    // html加载完成之后，添加监听图片的点击js函数
                    super.onPageFinished(view, url);
                    // Each hide script is sent as its own javascript: URL, so a missing element
                    // that stops one script does not stop the others.
                    view.loadUrl("javascript:" +
                            "function setTop(){" +
                            "document.querySelector('.download').style.display=\"none\";" +
                            "}setTop();");
                    view.loadUrl("javascript:" +
                            "function setTop(){" +
                            "document.querySelector('.download_bottom').style.display=\"none\";" +
                            "}setTop();");
                    view.loadUrl("javascript:" +
                            "document.getElementsByClassName('.x-zoomin')[0].addEventListener('click',function(){" +
                            "onClick.fullscreen();return false;});");
                }

                //https访问
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // On any certificate error the load is cancelled; the page stays unloaded and
                    // the user is not asked.
                    handler.cancel();//证书有误时不继续加载
                }

                //网络错误时回调
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            // Only installed together with the WebViewClient above, so the policy pages never get
            // one.
            webView.setWebChromeClient(new WebChromeClient() {
                //告知页面加载的进度
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar goes away and sharing is enabled; init left the share button
                    // unclickable until a load reaches this point.
                    if (newProgress == 100) {
                        progress_WebView.setVisibility(View.GONE);
                        img_share.setClickable(true);
                    } else {
                        // Brings the bar back when a later load, such as a reload, starts.
                        if (View.GONE == progress_WebView.getVisibility()) {
                            progress_WebView.setVisibility(View.VISIBLE);
                        }
                        progress_WebView.setProgress(newProgress);
                        // On each progress step before 100, the header, footer, comment,
                        // navigation, share, pagination and ad blocks are hidden, one script per
                        // class, so they disappear as soon as they exist.
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.download').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.download_bottom').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.Group_buy').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.articleComment').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.pinglun').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.leavem').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.header_top').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.footer_bottom').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.news_nav').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.bdsharebuttonbox').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.page').style.display=\"none\";" +
                                "}setTop();");
                        view.loadUrl("javascript:" +
                                "function setTop(){" +
                                "document.querySelector('.adver_middle').style.display=\"none\";" +
                                "}setTop();");
                    }
                }

                @Override
                public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                    // The alert text is shown as a toast and confirmed at once so the page script
                    // carries on; returning true stops the default dialog.
                    Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_SHORT).show();
                    result.confirm();
                    return true;
                }

                //全屏播放
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // The WebView and title bar are hidden before the duplicate check, so they
                    // stay hidden on the early-return path too.
                    webView.setVisibility(View.GONE);
                    relay_title.setVisibility(View.GONE);
                    // if a view already exists then immediately terminate the new one
                    if (xCustomView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }
                    // The view is attached, its callback saved and landscape requested;
                    // onConfigurationChanged then sets the fullscreen flags to match the new
                    // orientation.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    xCustomView = view;
                    video_fullView.addView(xCustomView);
                    xCustomViewCallback = callback;
                    video_fullView.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                    super.onShowCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    // Same teardown as hideCustomView, plus the super call; the field is cleared
                    // before the callback so inCustomView already reads false.
                    if (xCustomView == null)
                        return;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//退出全屏后，仍然以竖向屏幕显示
                    xCustomView.setVisibility(View.GONE);
                    video_fullView.removeView(xCustomView);
                    xCustomView = null;
                    video_fullView.setVisibility(View.GONE);
                    // Tells the WebView that fullscreen ended so it can restore its inline player.
                    xCustomViewCallback.onCustomViewHidden();
                    webView.setVisibility(View.VISIBLE);
                    relay_title.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    super.onHideCustomView();
                }

                //获取标题
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Every title, about:blank included, becomes the share title.
                    super.onReceivedTitle(view, title);
                    shareTitle = title;
                    // Titles that are about:blank or are contained in URL leave the loading state
                    // unchanged; only other titles decide between content and failure.
                    if (!title.equals("about:blank") && !URL.contains(title)) {
                        // The match is case-sensitive: "Net Error" contains "Err" and marks the
                        // load as failed, which hides the WebView and installs a reload handler
                        // that restarts loading.
                        if (!title.contains("error") && !title.contains("Err")) {
                            view.setVisibility(View.VISIBLE);
                            // 加载完成后可以调用Framelayout的方法来展示原来的布局
                            mLoadingFramelayout.completeLoading();
                        } else {
                            view.setVisibility(View.GONE);
                            mLoadingFramelayout.loadingFailed();
                            mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                                @Override
                                public void onReload() {
                                    mLoadingFramelayout.startLoading();
                                    webView.reload();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * True while a fullscreen video view is shown; the back key uses it to decide between leaving
     * fullscreen and closing.
     */
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    //全屏播放退出
    public void hideCustomView() {
        if (xCustomView == null)
            return;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//退出全屏后，仍然以竖向屏幕显示
        xCustomView.setVisibility(View.GONE);
        video_fullView.removeView(xCustomView);
        xCustomView = null;
        video_fullView.setVisibility(View.GONE);
        xCustomViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
        relay_title.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //activityd销毁时解决内存泄漏，结束加载网页的线程和服务，释放WebView占用的内存资源
    @Override
    protected void onDestroy() {
        // When a title-bar button closed the activity, webView is already null and this block is
        // skipped.
        if (webView != null) {
            video_fullView.removeAllViews();
            // Loads empty content, clears history and detaches the WebView from its parent before
            // destroy(), then drops the reference.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();// 是放在Activity的OnDestroy()中，destroy webview;
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the views, reads the extras and wires the click listeners; it needs setContentView to
     * have run and leaves the share button visible but unclickable until loading reaches 100.
     */
    private void init() {
        webView = findViewById(R.id.webview);
        video_fullView = findViewById(R.id.video_fullView);
        relay_title = findViewById(R.id.relay_title);
        exit = findViewById(R.id.exit);
        txt_title = findViewById(R.id.txt_web_title);
        img_title_left = findViewById(R.id.img_title_left);
        img_share = findViewById(R.id.img_share);
        img_share.setVisibility(View.VISIBLE);
        img_share.setClickable(false);
        comment_relative = findViewById(R.id.comment_relative);
        comment_left = findViewById(R.id.comment_left);
        comment_right = findViewById(R.id.comment_right);
        comment_edit = findViewById(R.id.comment_edit);
        comment_cancel = findViewById(R.id.comment_cancel);
        comment_well = findViewById(R.id.comment_well);
        edit_comment = findViewById(R.id.edit_comment);
        //分析intent
        intent = getIntent();
        // The extras read here are "url", "img_url", "id" and "csldid"; "page" is checked further
        // down.
        URL = intent.getStringExtra("url");
        img_url = intent.getStringExtra("img_url");
        newsid = intent.getStringExtra("id");
        csldid = intent.getStringExtra("csldid");
        // A non-empty id shows the comment bar. Otherwise comments and sharing are hidden, and
        // img_url becomes the title only for the user agreement and privacy policy labels; any
        // other non-empty value clears the title.
        if (newsid != null && !newsid.equals("")) {
            comment_relative.setVisibility(View.VISIBLE);
            comment_left.setVisibility(View.VISIBLE);
            comment_right.setVisibility(View.VISIBLE);
        } else {
            comment_relative.setVisibility(View.GONE);
            comment_left.setVisibility(View.GONE);
            comment_right.setVisibility(View.GONE);
            img_share.setVisibility(View.GONE);
            if (img_url != null && !img_url.equals("")) {//区分用户协议、隐私政策
                if (img_url.equals("用户协议") || img_url.equals("隐私政策")) {
                    txt_title.setText(img_url);
                } else {
                    txt_title.setText("");
                }
            }
        }

        //评论
        comment_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap, so a login finished in LoginActivity takes effect on the next
                // tap without restarting this screen.
                username = (String) SharedPreferencesUtils.get(WebViewActivity.this, "username", "");
                nickname = (String) SharedPreferencesUtils.get(WebViewActivity.this, "nickname", "");
                if (username == null || username.equals("")) {
                    intent = new Intent(WebViewActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    comment_relative.setVisibility(View.GONE);
                    comment_edit.setVisibility(View.VISIBLE);
                    // The cancel and send listeners are set again each time the panel opens,
                    // replacing the earlier ones.
                    comment_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            comment_edit.setVisibility(View.GONE);
                            comment_relative.setVisibility(View.VISIBLE);
                        }
                    });
                    comment_well.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isEmpty only checks the length, so a comment of two spaces is sent.
                            if (TextUtils.isEmpty(edit_comment.getText().toString())) {
                                Toast.makeText(WebViewActivity.this, "请填写您的评论！", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // Sending runs on a new thread and the panel closes at once;
                                    // the handler later closes the dialog and clears the text only
                                    // on success.
                                    new Thread(Comment).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                comment_edit.setVisibility(View.GONE);
                                comment_relative.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

        comment_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment list with both ids; the result code 0 request leads to
                // onActivityResult, which only calls super.
                Intent intent = new Intent(WebViewActivity.this, CommentActivity.class);
                intent.putExtra("newsid", newsid);
                intent.putExtra("csldid", csldid);
                startActivityForResult(intent, 0);
            }
        });

        // Any non-empty "page" extra hides the share button, even when a news id made the comment
        // bar visible.
        if (!TextUtils.isEmpty(intent.getStringExtra("page"))) {
            img_share.setVisibility(View.GONE);
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blanks the page before finishing; the field is then set to null, which makes
                // onDestroy skip its teardown.
                webView.loadUrl("about:blank");
                webView = null;
                finish();
            }
        });

        img_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same close path as the exit text.
                webView.loadUrl("about:blank");
                webView = null;
                finish();
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        // Tells the WebView to resume as the activity comes up.
        webView.onResume();
    }

    @SuppressLint("SimpleDateFormat")
    Runnable Comment = new Runnable() {
        // Runs on the worker thread started from the send button. The endpoint is chosen by id,
        // and because csldid is checked second it wins when both are set.
        @Override
        public void run() {
            String url = "";
            if (newsid != null && !newsid.equals("")) {
                url = "http://www.auto.example/?m=app&c=app_news_data&a=app_news_comment";
            }
            if (csldid != null && !csldid.equals("")) {
                url = "http://www.auto.example/?m=app&c=app_discuss_data&a=dk_article_comment";
            }
            // The progress dialog is a UI element, so it is created on the UI thread; the handler
            // closes it when a result arrives.
            runOnUiThread(() -> ProgressBarUtils.create(WebViewActivity.this, "发送中……", Boolean.TRUE));
            JSONObject object = new JSONObject();
            try {
                // Both ids are sent under the key "newsid": with newsid "123456" and csldid "42",
                // the discussion endpoint receives newsid "42".
                if (newsid != null && !newsid.equals("")) {
                    object.put("newsid", newsid);
                }
                if (csldid != null && !csldid.equals("")) {
                    object.put("newsid", csldid);
                }
                if (nickname != null && !nickname.equals("")) {
                    object.put("username", nickname);
                } else {
                    object.put("username", username);
                }
                // The comment text is read when the runnable runs, not when send was tapped.
                object.put("content", edit_comment.getText().toString());
                // The send time is formatted in the device's default time zone.
                object.put("deliverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                object.put("price", "0");
                object.put("from", "3");
                // Failure and error set code to "400"; success reads "code" from the JSON reply.
                // Each of these posts message 1, except when the reply cannot be parsed or has no
                // "code", where the exception is dropped and no message is sent.
                OkHttpUtils.getInstance().PostWithJson(url, object.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onLoadingBefore(Request request) {
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        code = "400";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String json = response.body().string();
                            JSONObject object = new JSONObject(json);
                            // Example: a reply with code "200" leads to the success toast and a
                            // cleared input field.
                            code = object.getString("code");
                            //在子线程中通过发送消息的方式告知主线程，进行UI更新
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        code = "400";
                        handler.sendEmptyMessage(1);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //横屏时全屏显示，竖屏时退出全屏
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Landscape swaps FORCE_NOT_FULLSCREEN for FULLSCREEN and portrait does the reverse,
        // matching the orientation requested on entering and leaving fullscreen video.
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
        // The width and height read here are not used anywhere below.
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();                                   // 获取屏幕宽、高用
        int width = d.getWidth();
        int height = d.getHeight();
    }

    public void showShare() {
        // Builds the share sheet. The callback fills each platform's parameters from shareTitle,
        // URL and img_url when the user picks a target; a platform whose name matches none of the
        // checks keeps the sheet's defaults.
        OnekeyShare oks = new OnekeyShare();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // For this platform the title and URL are joined with no separator: a title "News"
                // followed by the page link gives one string, with the page image attached.
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(shareTitle + URL);
                    paramsToShare.setImageUrl(img_url);
                }
                // The chat and favorites targets share as a web page card with the title as
                // heading and body, img_url as thumbnail and URL as the link.
                if ("Wechat".equals(platform.getName()) || "WechatFavorite".equals(platform.getName())) {
                    paramsToShare.setTitle(shareTitle);//标题
                    paramsToShare.setText(shareTitle);//内容
                    paramsToShare.setImageUrl(img_url);
                    paramsToShare.setUrl(URL);//链接url
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    Log.d("ShareSDK", paramsToShare.toMap().toString());
                }
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(shareTitle);//标题
                    paramsToShare.setText(shareTitle);//内容
                    paramsToShare.setImageUrl(img_url);
                    paramsToShare.setUrl(URL);//链接url
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    Log.d("ShareSDK", paramsToShare.toMap().toString());
                }
                // This target uses setTitleUrl rather than setUrl for the link.
                if ("QQ".equals(platform.getName())) { //QQ好友
                    paramsToShare.setTitle(shareTitle);
                    paramsToShare.setTitleUrl(URL);//跳转链接
                    paramsToShare.setText(shareTitle);
                    paramsToShare.setImageUrl(img_url);
                    Log.d("ShareSDK", platform.getName() + paramsToShare.toMap().toString());
                }
                // Same as the previous target, plus the site name and site link, both filled from
                // the title and URL.
                if ("QZone".equals(platform.getName())) { //QQ空间
                    paramsToShare.setTitle(shareTitle);
                    paramsToShare.setTitleUrl(URL); // 标题的超链接
                    paramsToShare.setText(shareTitle);
                    paramsToShare.setImageUrl(img_url);
                    paramsToShare.setSite(shareTitle);
                    paramsToShare.setSiteUrl(URL);
                    Log.d("ShareSDK", paramsToShare.toMap().toString());
                }
            }
        });
        // Only toasts are shown for the result; nothing on screen changes on success, failure or
        // cancel.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(WebViewActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(WebViewActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(WebViewActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });
        // The sheet is shown with the context held by MobSDK rather than this activity.
        oks.show(MobSDK.getContext());
    }

    /**
     * 屏幕物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (inCustomView()) {
                    hideCustomView();
                } else {
                    webView.loadUrl("about:blank");
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * webview监听器
     */
    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 类中自定义的方法在H5脚本中有用，通过在 js 中调用这个方法，将值赋给result，然后再赋给java里面的变量
         * 从图片的标签中获取出图片的路径
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String result) {
            // Only images under the site's upload path are kept, and none on video pages; the list
            // is never cleared, so a page that finishes loading again appends its images again.
            if (result.startsWith("http://www.auto.example/i/u/") && !URL.startsWith("http://www.auto.example/video.php?gg=video&type=")) {
                listimg.add(result);
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(String result) {
            String clickimg = result;
            if (clickimg.startsWith("http://www.auto.example/i/u/") && !URL.startsWith("http://www.auto.example/video.php?gg=video&type=")) {
                // indexOf returns the first match, so for a list [a, b, a] clicking a gives 0; a
                // source not in the list leaves the index at 0.
                int picint = 0;
                for (String m : listimg) {
                    if (m.equals(clickimg)) {
                        picint = listimg.indexOf(clickimg);
                    }
                }
                Intent intent = new Intent(WebViewActivity.this, ShowImage.class);
                intent.putExtra("seriespic", clickimg);
                // The full collected list goes to the viewer so it can page through every image
                // from the start index.
                intent.putStringArrayListExtra("allpicfromlist", listimg);
                intent.putExtra("allpic", "");
                intent.putExtra("title", shareTitle);
                Bundle bundle = new Bundle();//可在bundle中添加更多变量来进行intent传参
                bundle.putInt("picint", picint);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
}
