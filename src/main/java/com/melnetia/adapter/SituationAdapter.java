/*
 * Binds a list of string-keyed maps to list rows, each showing a thumbnail loaded with Glide, a
 * title, a date and a hit count. getView inflates a row only when no recycled view is given,
 * caches its four child views in a ViewHolder kept as the row's tag, and sizes the image from the
 * screen width. It then rebinds that row from the map at the given position on every call. The
 * image host is fixed per instance through the protected constructor and is put before each row's
 * "thumb" path.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 降价/优惠资讯列表（新闻搜索结果也用它），每行的数据含 "thumb"、"title"、"date"、"hits"
 */
public class SituationAdapter extends BaseAdapter {
    private List<HashMap<String, Object>> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Prefix joined to each row's thumb value to form the image address; the public constructor
     * supplies a fixed default.
     */
    private String imgHost;// 图片地址

    public SituationAdapter(Context context, List<HashMap<String, Object>> list) {
        this(context, list, "http://www.autodeals.example");
    }

    /**
     * Lets subclasses such as the search adapter reuse the same row binding with another image
     * host.
     */
    protected SituationAdapter(Context context, List<HashMap<String, Object>> list, String imgHost) {
        this.context = context;
        this.list = list;
        this.imgHost = imgHost;
        inflater = LayoutInflater.from(context);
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
        // The id equals the position, so a click handler can use it directly as an index into the
        // backing list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int w = ScreenUtils.getWidth(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_situation, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_situation);
            holder.title = (TextView) convertView.findViewById(R.id.txt_situation_title);
            holder.date = (TextView) convertView.findViewById(R.id.txt_situation_date);
            holder.hits = (TextView) convertView.findViewById(R.id.txt_situation_hits);
            // The size is applied only when a row is first inflated; recycled rows keep these
            // params. Example: on a 1080-pixel-wide screen the image is 1080/4+50 = 320 wide and
            // (1080+200)/6 = 213 high, using integer division.
            ViewGroup.LayoutParams para = holder.img.getLayoutParams();
            para.width = w / 4 + 50;
            para.height = (w + 200) / 6;
            holder.img.setLayoutParams(para);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each map must hold non-null thumb, title, date and hits values, since toString is called
        // on each. Glide's override below uses the same width and height, so the decoded bitmap
        // matches the view.
        HashMap<String, Object> map = list.get(position);
        Glide.with(context)
                .load(imgHost + map.get("thumb").toString())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(w / 4 + 50, (w + 200) / 6)
                .placeholder(R.drawable.default_pic_32)
                .into(holder.img);
        holder.title.setText(map.get("title").toString());
        holder.date.setText(map.get("date").toString());
        holder.hits.setText("浏览量：" + map.get("hits").toString());
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView date;
        TextView hits;
    }
}
