/*
 * Adapts a list of maps into rows with an image, a title, a date and a hidden view-count line.
 * getView inflates a row only when no recycled view is passed in, caching its views in a
 * ViewHolder tag, then binds the map at the position. Each map must hold thumb, title, date and
 * hits, since toString is called on each value.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HashMap<String, Object>> list = new ArrayList<>();

    private Context context;


    public AllAdapter(List<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Equals list.size() for any list; the ternary only maps a size of zero to zero.
        return (list.size() > 0) ? list.size() : 0;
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
        ViewHolder holder;

        // Screen width is read on every call; both the view's layout size and Glide's decode size
        // derive from it.
        int width= ScreenUtils.getWidth(context);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_all, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView
                    .findViewById(R.id.img_all);
            holder.title = (TextView) convertView
                    .findViewById(R.id.txt_all_title);
            holder.date = (TextView) convertView
                    .findViewById(R.id.txt_all_date);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.txt_all_comment);
            // The view-count line is made INVISIBLE, so it keeps its space; its text is still set
            // below.
            holder.comment.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams lp=holder.img.getLayoutParams();
            // For a 1080-pixel screen the image becomes 320 by 213: 1080/4+50, and 1280/6
            // truncated.
            lp.width=width / 4 + 50;
            lp.height=(width + 200) / 6;
            holder.img.setLayoutParams(lp);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Binding is skipped for an empty list, so a recycled row keeps showing its old contents.
        if(this.list != null && !this.list.isEmpty()){
        // 绑定数据
        
        HashMap<String, Object> h = this.list.get(position);
        
        
        // thumb is appended directly to the host, so it has to start with its own slash.
        Glide.with(context)
                .load("http://www.autoportal.example" + h.get("thumb").toString())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(width / 4 + 50, (width + 200) / 6)
                .placeholder(R.drawable.default_pic_32)
                .into(holder.img);


        holder.title.setText(h.get("title").toString());
        holder.date.setText(h.get("date").toString());
        holder.comment.setText("浏览量：" + h.get("hits").toString());
        }
        return convertView;
    }


    // 用于缓冲控件
    class ViewHolder {
        ImageView img;
        TextView title;
        TextView date;
        TextView comment;
    }

}
