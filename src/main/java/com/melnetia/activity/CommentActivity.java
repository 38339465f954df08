/*
 * Shows the comment thread for one article, lets a logged-in user post a new comment or reply to
 * an existing one, and reloads the thread after a successful post. The launching intent supplies a
 * news id or a discussion id, and whichever is non-empty picks the list and post endpoints.
 * Loading and posting run on new threads that send JSON through OkHttpUtils. Their response
 * callbacks fill the shared list or store the response code, then post a message number to the
 * handler, which updates the views. The field pageNum is read by those threads, so callers set it
 * before starting a loader.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.adapter.CommentAdapter;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.views.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//评论
public class CommentActivity extends Activity {
    private TextView exit;//头部退出
    private ImageView img_title_left;//头部左上角返回图片
    private XListView list_comment;//评论信息展示
    /**
     * One list instance is handed to CommentAdapter. Loaders append rows to it, refresh and a
     * successful post clear it, and the handler calls notifyDataSetChanged afterwards so the
     * adapter sees the changes.
     */
    private List<HashMap<String, Object>> list;//提供ListView的list集合
    private CommentAdapter commentAdapter;//评论内容展示适配器
    /**
     * When non-empty, comments are read from and posted to the news endpoints. It is read once
     * from the intent in init.
     */
    private String newsid;//文章id
    private TextView txt_notice;//无评论内容显示
    private Intent intent;//意图
    private RelativeLayout comment_relative;//评论输入框1
    private ImageView comment;//评论图片
    private RelativeLayout comment_edit;//评论输入框2
    private EditText edit_comment;//编辑评论
    private TextView comment_cancel;//评论取消
    private TextView comment_well;//发送评论
    /**
     * When non-empty, the discussion endpoints are used, but the id is still sent under the JSON
     * key "newsid". If both ids are present, both loaders run into the same list and posting goes
     * to the discussion endpoint.
     */
    private String csldid;//讨论文章id
    /**
     * Both are read again from SharedPreferences on each tap of the comment icon or of a row, so a
     * login finished in LoginActivity takes effect on the next tap.
     */
    private String username = null;//用户名
    private String nickname = null;//用户昵称
    /**
     * A post callback writes this just before it sends message 2, and the handler compares it
     * against "200" and "400".
     */
    private String code = "";//发评论返回码
    /**
     * These three are captured from the tapped row in the adapter callback and copied into the
     * "reply" object by CommentForReply.
     */
    private String original_comment = "";//被回复的评论内容
    private String original_name = "";//被回复的评论人
    private String original_time = "";//被回复的评论时间
    /**
     * Page 1 is requested with no page parameter. Refresh and a successful post reset it to 1, and
     * load more adds 1 before starting the loader, which reads it on its own thread.
     */
    private int pageNum = 1;//分页页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        init();
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the comment editor bar
        // at the bottom stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void init() {
        exit = (TextView) findViewById(R.id.exit);
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        //头部退出与左上角返回功能相同

        list_comment = (XListView) findViewById(R.id.list_comment);
        // This is created before the adapter so that the adapter, the loaders and the handler all
        // share this exact instance.
        list = new ArrayList<HashMap<String, Object>>();

        //评论展示适配器
        commentAdapter = new CommentAdapter(CommentActivity.this, list, new CommentAdapter.callBackInterfaceForClick() {
            @Override
            public void click(int position, View v) {
                // Login state is read on each tap, so a user who logged in after this activity
                // opened is recognised without reopening it.
                username = (String) SharedPreferencesUtils.get(CommentActivity.this, "username", "");
                nickname = (String) SharedPreferencesUtils.get(CommentActivity.this, "nickname", "");
                // The tapped row's content, author and time are stored even when the user is about
                // to be sent to login, and the next row tap overwrites them.
                original_comment = (String) list.get(position).get("cmt_content");
                // The reply author is the row's nickname, or its username when the nickname is
                // empty. For example, a row with nickname "" and username "abc" gives
                // original_name "abc".
                if (list.get(position).get("nickname").equals("") || list.get(position).get("nickname") == null) {
                    original_name = (String) list.get(position).get("username");
                } else {
                    original_name = (String) list.get(position).get("nickname");
                }
                original_time = (String) list.get(position).get("cmt_time");
                // An empty stored username, which is the default passed to
                // SharedPreferencesUtils.get, counts as not logged in, so the login screen opens
                // and the editor stays hidden.
                if (username == null || username.equals("")) {
                    intent = new Intent(CommentActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    comment_relative.setVisibility(View.GONE);//评论
                    comment_edit.setVisibility(View.VISIBLE);//编辑评论
                    // Both editor buttons get new listeners on every tap, here and in the comment
                    // icon handler. Whichever of the two opened the editor last decides whether
                    // sending posts a reply or a plain comment.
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
                            // An empty field shows a toast and leaves the editor open.
                            // TextUtils.isEmpty only tests for zero length, so text made only of
                            // spaces is still sent.
                            if (TextUtils.isEmpty(edit_comment.getText().toString())) {
                                Toast.makeText(CommentActivity.this, "请填写您的评论！", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // The editor is hidden right after the thread starts, but its
                                    // text is kept until the handler sees code "200", because the
                                    // runnable reads edit_comment on its own thread.
                                    new Thread(CommentForReply).start();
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
        list_comment.setAdapter(commentAdapter);

        txt_notice = (TextView) findViewById(R.id.txt_notice);

        //获取传递来的文章ID
        intent = getIntent();
        // getStringExtra gives null for a missing extra. Every later use checks for null and empty
        // before choosing an endpoint, so with neither extra set no loader starts.
        newsid = intent.getStringExtra("newsid");
        csldid = intent.getStringExtra("csldid");

        comment_relative = (RelativeLayout) findViewById(R.id.comment_relative);//评论部署
        comment = (ImageView) findViewById(R.id.comment);//评论图片
        comment_edit = (RelativeLayout) findViewById(R.id.comment_edit);//发表评论部署
        comment_cancel = (TextView) findViewById(R.id.comment_cancel);//评论取消
        comment_well = (TextView) findViewById(R.id.comment_well);//发送评论
        edit_comment = (EditText) findViewById(R.id.edit_comment);//编辑评论

        //评论界面点击事件
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same login check as the row callback, but no reply fields are
                // captured. Sending from here starts the Comment runnable, whose body has no
                // "reply" object.
                username = (String) SharedPreferencesUtils.get(CommentActivity.this, "username", "");
                nickname = (String) SharedPreferencesUtils.get(CommentActivity.this, "nickname", "");
                if (username == null || username.equals("")) {
                    intent = new Intent(CommentActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    comment_relative.setVisibility(View.GONE);//评论
                    comment_edit.setVisibility(View.VISIBLE);//编辑评论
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
                            if (TextUtils.isEmpty(edit_comment.getText().toString())) {
                                Toast.makeText(CommentActivity.this, "请填写您的评论！", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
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


        //终结页面
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish hands back RESULT_OK with the launching intent only if a post succeeded
                // since this activity opened, because the handler calls setResult then. Otherwise
                // the caller gets the default canceled result.
                finish();
            }
        });

        //返回
        img_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list_comment.setXListViewListener(new XListView.IXListViewListener() {
            // A refresh empties the list and tells the adapter at once, then reloads page 1.
            // pageNum is reset before the thread starts so the loader reads 1 and sends no page
            // parameter.
            @Override
            public void onRefresh() {
                ProgressBarUtils.create(CommentActivity.this, "加载中……", true);
                list.clear();
                commentAdapter.notifyDataSetChanged();
                pageNum = 1;
                if (newsid != null && !newsid.equals("")) {
                    try {
                        new Thread(getCommentNews).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (csldid != null && !csldid.equals("")) {
                    try {
                        new Thread(getCommentCsld).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadMore() {
                ProgressBarUtils.create(CommentActivity.this, "加载中……", true);
                // The increment happens before the thread starts so the loader sees the new value.
                // From page 1, one pull requests "&page=2", and those rows are appended after the
                // rows already shown.
                pageNum = pageNum + 1;
                if (newsid != null && !newsid.equals("")) {
                    try {
                        new Thread(getCommentNews).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (csldid != null && !csldid.equals("")) {
                    try {
                        new Thread(getCommentCsld).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // This is the first load on opening. The progress dialog created here is cancelled either
        // by the handler or by a "400" response in the loader.
        ProgressBarUtils.create(this, "加载中……", true);
        pageNum = 1;
        if (newsid != null && !newsid.equals("")) {
            try {
                new Thread(getCommentNews).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (csldid != null && !csldid.equals("")) {
            try {
                new Thread(getCommentCsld).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //获取评论新闻信息
    Runnable getCommentNews = new Runnable() {
        @Override
        public void run() {
            // The URL is built from pageNum when the runnable runs: pageNum 1 gives the bare list
            // URL, and pageNum 3 appends "&page=3". The id check repeats the caller's guard, and
            // without an id the path stays empty.
            String path = "";
            if (pageNum > 1) {
                if (newsid != null && !newsid.equals("")) {
                    path = "http://www.autonews.example/?m=app&c=app_news_data&a=app_news_comment_list&page=" + pageNum;
                }
            } else {
                if (newsid != null && !newsid.equals("")) {
                    path = "http://www.autonews.example/?m=app&c=app_news_data&a=app_news_comment_list";
                }
            }
            JSONObject object = new JSONObject();
            try {
                // The request body is a JSON object holding only the news id.
                object.put("newsid", newsid);
                OkHttpUtils.getInstance().PostWithJson(path, object.toString(),
                        new OkHttpUtils.MyCallBack() {
                            @Override
                            public void onLoadingBefore(Request request) {

                            }

                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    String string = response.body().string();
                                    JSONObject object = new JSONObject(string);
                                    String code = object.getString("code");
                                    // A "400" code means no comments for this request. The dialog
                                    // and pull indicators stop, and then either the empty notice
                                    // shows (message 1, when nothing is loaded) or a "no more
                                    // data" toast appears (message 3, when earlier rows are still
                                    // shown).
                                    if ("400".equals(code)) {
                                        ProgressBarUtils.cancel();
                                        list_comment.stopRefresh();
                                        list_comment.stopLoadMore();
                                        if (list.size() == 0) {
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            handler.sendEmptyMessage(3);
                                        }
                                    } else if ("200".equals(code)) {
                                        // Each element becomes one row map of string values.
                                        // getString throws if any of these keys is missing; the
                                        // catch below logs it and no handler message is sent for
                                        // that response, so rows added before the failure wait in
                                        // the list for the next notify.
                                        JSONArray dataArray = object.getJSONArray("data");
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject objData = dataArray.getJSONObject(i);
                                            HashMap<String, Object> itemMap = new HashMap<String, Object>();//listview显示样例
                                            itemMap.put("cmt_time", objData.getString("cmt_time"));
                                            itemMap.put("nickname", objData.getString("nickname"));
                                            itemMap.put("image", objData.getString("image"));
                                            itemMap.put("zname", objData.getString("zname"));
                                            itemMap.put("username", objData.getString("username"));
                                            itemMap.put("datasources", objData.getString("datasources"));
                                            itemMap.put("lou", objData.getString("lou"));
                                            itemMap.put("cmt_content", objData.getString("cmt_content"));
                                            // "reply" is optional. When present, it is stored as
                                            // the JSONObject itself, so it is the only key in the
                                            // map whose value is not a string.
                                            if (objData.has("reply")) {
                                                itemMap.put("reply", objData.getJSONObject("reply"));
                                            }
                                            // Rows are appended to whatever is already in the
                                            // list, so page 2 follows page 1. Any clearing for a
                                            // refresh happens before the loader starts.
                                            list.add(itemMap);
                                        }
                                        // Message 1 has the handler refresh the adapter and switch
                                        // between the list and the empty notice on the handler's
                                        // thread.
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response response) {

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //获取讨论文章评论信息
    Runnable getCommentCsld = new Runnable() {
        @Override
        public void run() {
            String path = "";
            if (pageNum > 1) {
                if (csldid != null && !csldid.equals("")) {
                    path = "http://www.autonews.example/?m=app&c=app_discuss_data&a=dk_article_comment_list&page=" + pageNum;
                }
            } else {
                if (csldid != null && !csldid.equals("")) {
                    path = "http://www.autonews.example/?m=app&c=app_discuss_data&a=dk_article_comment_list";
                }
            }
            JSONObject object = new JSONObject();
            try {
                // The discussion id goes under the same "newsid" key the news loader uses; only
                // the URL differs.
                object.put("newsid", csldid);
                OkHttpUtils.getInstance().PostWithJson(path, object.toString(),
                        new OkHttpUtils.MyCallBack() {
                            @Override
                            public void onLoadingBefore(Request request) {

                            }

                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    String string = response.body().string();
                                    JSONObject object = new JSONObject(string);
                                    String code = object.getString("code");
                                    // Unlike the news loader, a "400" here sends message 1 whether
                                    // or not rows are shown. An empty page after load more
                                    // therefore redisplays the existing list with no toast.
                                    if ("400".equals(code)) {
                                        ProgressBarUtils.cancel();
                                        list_comment.stopRefresh();
                                        list_comment.stopLoadMore();
                                        handler.sendEmptyMessage(1);
                                    } else if ("200".equals(code)) {
                                        JSONArray dataArray = object.getJSONArray("data");
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject objData = dataArray.getJSONObject(i);
                                            HashMap<String, Object> itemMap = new HashMap<String, Object>();//listview显示样例
                                            itemMap.put("cmt_time", objData.getString("cmt_time"));
                                            itemMap.put("nickname", objData.getString("nickname"));
                                            itemMap.put("image", objData.getString("image"));
                                            itemMap.put("zname", objData.getString("zname"));
                                            itemMap.put("username", objData.getString("username"));
                                            itemMap.put("datasources", objData.getString("datasources"));
                                            itemMap.put("lou", objData.getString("lou"));
                                            itemMap.put("cmt_content", objData.getString("cmt_content"));
                                            if (objData.has("reply")) {
                                                itemMap.put("reply", objData.getJSONObject("reply"));
                                            }
                                            list.add(itemMap);
                                        }
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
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

    //评论
    Runnable Comment = new Runnable() {
        @Override
        public void run() {
            String url = "";
            // The URL is chosen in this order, so when both ids are set the discussion endpoint
            // wins. The "newsid" value below follows the same order.
            if (newsid != null && !newsid.equals("")) {
                url = "http://www.autonews.example/?m=app&c=app_news_data&a=app_news_comment";
            }
            if (csldid != null && !csldid.equals("")) {
                url = "http://www.autonews.example/?m=app&c=app_discuss_data&a=dk_article_comment";
            }
            // This runs on a worker thread, so the progress dialog is created through
            // runOnUiThread.
            runOnUiThread(() -> ProgressBarUtils.create(CommentActivity.this, "发送中……", true));

            JSONObject jsonObject = new JSONObject();
            try {
                if (newsid != null && !newsid.equals("")) {
                    jsonObject.put("newsid", newsid);
                }
                if (csldid != null && !csldid.equals("")) {
                    jsonObject.put("newsid", csldid);
                }
                // The author is sent as the stored nickname when there is one, otherwise as the
                // username. For example, nickname "" with username "abc" sends "abc".
                if (nickname != null && !nickname.equals("")) {
                    jsonObject.put("username", nickname);
                } else {
                    jsonObject.put("username", username);
                }

                // The text is read here on the worker thread, after the editor was hidden but
                // before the handler clears it.
                jsonObject.put("content", edit_comment.getText().toString());
                // The send time is formatted in the device's default time zone as year-month-day
                // followed by 24-hour time with seconds.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                java.util.Date date = new Date();
                String str = formatter.format(date);
                jsonObject.put("deliverTime", str);
                jsonObject.put("price", "0");
                jsonObject.put("from", "3");
                OkHttpUtils.getInstance().PostWithJson(url, jsonObject.toString(),
                        new OkHttpUtils.MyCallBack() {
                            @Override
                            public void onLoadingBefore(Request request) {

                            }

                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    String string = response.body().string();
                                    JSONObject object = new JSONObject(string);
                                    // The code is kept in the shared field rather than in the
                                    // message, so the handler reads whatever the latest post
                                    // callback wrote.
                                    code = object.getString("code");
                                    handler.sendEmptyMessage(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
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

    //回复评论
    Runnable CommentForReply = new Runnable() {
        @Override
        public void run() {
            String url = "";
            if (newsid != null && !newsid.equals("")) {
                url = "http://www.autonews.example/?m=app&c=app_news_data&a=app_news_comment";
            }
            if (csldid != null && !csldid.equals("")) {
                url = "http://www.autonews.example/?m=app&c=app_discuss_data&a=dk_article_comment";
            }
            runOnUiThread(() -> ProgressBarUtils.create(CommentActivity.this, "发送中……", true));

            JSONObject jsonObject = new JSONObject();
            try {
                if (newsid != null && !newsid.equals("")) {
                    jsonObject.put("newsid", newsid);
                }
                if (csldid != null && !csldid.equals("")) {
                    jsonObject.put("newsid", csldid);
                }
                if (nickname != null && !nickname.equals("")) {
                    jsonObject.put("username", nickname);
                } else {
                    jsonObject.put("username", username);
                }

                jsonObject.put("content", edit_comment.getText().toString());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                java.util.Date date = new Date();
                String str = formatter.format(date);
                jsonObject.put("deliverTime", str);
                jsonObject.put("price", "0");
                jsonObject.put("from", "3");
                // The body is the same as in Comment, plus a nested "reply" object holding the
                // content, author and time captured from the tapped row.
                JSONObject reply = new JSONObject();
                reply.put("original_comment", original_comment);
                reply.put("original_name", original_name);
                reply.put("original_time", original_time);
                jsonObject.put("reply", reply);
                OkHttpUtils.getInstance().PostWithJson(url, jsonObject.toString(),
                        new OkHttpUtils.MyCallBack() {
                            @Override
                            public void onLoadingBefore(Request request) {

                            }

                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    String string = response.body().string();
                                    JSONObject object = new JSONObject(string);
                                    code = object.getString("code");
                                    handler.sendEmptyMessage(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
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
     * A Handler built with the no-argument constructor uses the looper of the thread that creates
     * the activity, which is the main thread for an activity, so the view updates below run there.
     * Message 1 follows a load, 2 follows a post, and 3 means a further page returned "400".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProgressBarUtils.cancel();
                    // An empty list hides the list view, turns off pull-to-load-more and shows the
                    // empty notice in its place.
                    if (list.size() == 0) {
                        list_comment.setVisibility(View.GONE);
                        list_comment.setPullLoadEnable(false);
                        txt_notice.setVisibility(View.VISIBLE);
                        txt_notice.setText("暂无评论，快来抢沙发");
                    } else {
                        txt_notice.setVisibility(View.GONE);
                        list_comment.setVisibility(View.VISIBLE);
                        list_comment.setPullLoadEnable(true);
                        // TRANSCRIPT_MODE_DISABLED keeps the list from jumping to the bottom when
                        // rows are appended, so a load more leaves the scroll position alone.
                        list_comment.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        commentAdapter.notifyDataSetChanged();
                        list_comment.stopRefresh();
                        list_comment.stopLoadMore();
                    }
                    break;
                case 2:
                    ProgressBarUtils.cancel();
                    // A code other than "200" or "400" only cancels the progress dialog, with no
                    // toast and no reload.
                    if ("400".equals(code)) {
                        ProgressBarUtils.cancel();
                        Toast.makeText(CommentActivity.this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else if ("200".equals(code)) {
                        ProgressBarUtils.cancel();
                        Toast.makeText(CommentActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
                        // The text is cleared only on success, so a failed post keeps the draft
                        // for another try.
                        edit_comment.getText().clear();//清除写的东西
                        // The launching intent is passed back as result data with RESULT_OK, so
                        // the caller can tell a comment was posted once this activity finishes.
                        setResult(Activity.RESULT_OK, getIntent());//设置返回结果
                        //清空当前评论，重新加载
                        list.clear();
                        pageNum = 1;
                        if (newsid != null && !newsid.equals("")) {
                            try {
                                new Thread(getCommentNews).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (csldid != null && !csldid.equals("")) {
                            try {
                                new Thread(getCommentCsld).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                    break;
                // Only the news loader sends this, for a "400" response while rows are already
                // displayed.
                case 3:
                    Toast.makeText(CommentActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
