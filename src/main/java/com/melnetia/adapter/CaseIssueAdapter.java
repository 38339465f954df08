/*
 * Binds topic-article maps to listitem_case rows. Each row shows an image from a fixed host plus
 * "wz_image", a title of the form "#topic# title", and an info text. The info text has the summary
 * on one line and the update time, view, like and comment counts on the next. There is no holder,
 * so each bind looks its views up again.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.R;

import java.util.HashMap;
import java.util.List;

/**
 * 大咖说车话题文章：图片、标题、话题、摘要、时间、浏览/点赞/评论数
 */
public class CaseIssueAdapter extends BaseAdapter {
    private List<HashMap<String, Object>> list;
    private Context context;

    public CaseIssueAdapter(List<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_case, null);
        }
        HashMap<String, Object> map = list.get(position);
        // Values are joined into strings, so missing keys show as "null" instead of throwing; for
        // example, a missing "wz_like_num" shows "赞 null". With topic "SUV" and title "Test", the
        // title reads "#SUV# Test".
        Glide.with(context).load("http://www.app-host.example/" + map.get("wz_image"))
                .placeholder(R.drawable.default_pic_32).into((ImageView) convertView.findViewById(R.id.img_case));
        ((TextView) convertView.findViewById(R.id.txt_case_title)).setText(
                "#" + map.get("topic_name") + "# " + map.get("wz_title"));
        ((TextView) convertView.findViewById(R.id.txt_case_info)).setText(map.get("wz_short") + "\n"
                + map.get("wz_updtime") + "  浏览 " + map.get("wz_look_num") + "  赞 " + map.get("wz_like_num")
                + "  评论 " + map.get("wz_comment_num"));
        return convertView;
    }
}
