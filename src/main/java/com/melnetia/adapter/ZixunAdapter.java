/*
 * Binds a list of string-keyed maps to list rows, each showing a thumbnail, a title, a date and a
 * view count. Rows are inflated once and then reused through a ViewHolder kept in the view's tag.
 * The image size is derived from the screen width and is used both for the ImageView's layout
 * params and for Glide's decode size, so the two always match.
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

public class ZixunAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list and keeps that reference, so
     * changes the caller makes to it appear on the next refresh.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private Context context;
    private LayoutInflater inflater;

    public ZixunAdapter(List<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size()>0?list.size():0;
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

        ViewHolder holder = null;
        // Worked example for a 1080px-wide screen: width is 1080/4+50 = 320, and height is
        // (1080+200)/6 = 213 after integer division.
        int w = ScreenUtils.getWidth(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_zixun,null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_zixun);
            holder.title = (TextView) convertView.findViewById(R.id.txt_zixun_title);
            holder.date = (TextView) convertView.findViewById(R.id.txt_zixun_date);
            holder.comment = (TextView) convertView.findViewById(R.id.txt_zixun_comment);
            // Visibility is set only when the row is first inflated, and nothing resets it, so
            // recycled rows keep the view count hidden too.
            holder.comment.setVisibility(View.INVISIBLE);

            // Sizing happens only on inflation; a recycled row already carries these layout
            // params.
            ViewGroup.LayoutParams para = holder.img.getLayoutParams();
            para.width = w/4+50;
            para.height = (w+200)/6;
            holder.img.setLayoutParams(para);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(null != list && !list.isEmpty()){
            HashMap<String, Object> map = list.get(position);
            // Each map must hold non-null "thumb", "title", "date" and "hits" values, because a
            // missing key returns null and toString then throws. The thumb value is appended to a
            // fixed host, so it is expected to start with a path.
            String szImgUrl = "http://www.carsite.example" + map.get("thumb").toString();
            // The override uses the same size as the layout params, and SOURCE caches the
            // originally downloaded data rather than the resized result.
            Glide.with(context)
                    .load(szImgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(w/4+50, (w+200)/6)
                    .placeholder(R.drawable.default_pic_32)
                    .into(holder.img);
            holder.title.setText(map.get("title").toString());
            holder.date.setText(map.get("date").toString());
            holder.comment.setText("浏览量："+map.get("hits").toString());
        }

        return convertView;
    }

    /**
     * Caches the four child views so that getView skips findViewById on recycled rows.
     */
    class ViewHolder{
        ImageView img;
        TextView title;
        TextView date;
        TextView comment;
    }
}
