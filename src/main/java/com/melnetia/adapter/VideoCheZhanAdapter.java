/*
 * Feeds a list widget with video rows, one map of strings to objects per row. getView inflates a
 * row layout only when no recycled row is offered, sizes its thumbnail once to the screen width at
 * a 3:2 ratio, and keeps the looked-up child views in a ViewHolder stored as the row's tag, so
 * reused rows skip the lookups. Each call then loads the "thumb" image through Glide and copies
 * the type, title, duration, time and nickname entries into the text views. The list given to the
 * constructor is kept by reference, so changes to it appear once the owning list is told the data
 * changed.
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

public class VideoCheZhanAdapter extends BaseAdapter{

    /**
     * Replaced in the constructor by the caller's list. Each map shown must hold non-null "thumb",
     * "type_name", "title", "time_long", "time" and "nickname" values, because getView calls
     * toString on each of them.
     */
    private List<HashMap<String, Object>> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public VideoCheZhanAdapter(Context context, List<HashMap<String, Object>> arrayList) {
        this.context = context;
        this.list = arrayList;
        inflater =LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if(list.size()>0){
            return list.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so a row's id shifts when rows are inserted or removed before
        // it.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int deviceWidth =ScreenUtils.getWidth(context);
        if(view==null){
            view=inflater.inflate(R.layout.listitem_videochezhan, null);
            holder=new ViewHolder();
            holder.img=(ImageView)view.findViewById(R.id.img_video);
            holder.txt_type=(TextView)view.findViewById(R.id.txt_type);
            holder.txt_title=(TextView)view.findViewById(R.id.txt_title);
            holder.txt_duration=(TextView)view.findViewById(R.id.txt_duration);
            holder.txt_date=(TextView)view.findViewById(R.id.txt_time);
            holder.txt_host=(TextView)view.findViewById(R.id.txt_host);
            // Runs only on first inflate; a recycled row keeps these params, so the 3:2 box
            // survives reuse. For example, a width of 1080 gives 1080*2/3 = 720 high.
            ViewGroup.LayoutParams layoutParams=holder.img.getLayoutParams();
            layoutParams.width=deviceWidth;
            layoutParams.height=deviceWidth*2/3;
            holder.img.setLayoutParams(layoutParams);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }

        if(list!=null && !list.isEmpty()){

            Glide.with(context)
                    .load(list.get(position).get("thumb").toString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_pic)
                    .into(holder.img);

            holder.txt_type.setText(list.get(position).get("type_name").toString());
            holder.txt_title.setText(list.get(position).get("title").toString());
            holder.txt_duration.setText(list.get(position).get("time_long").toString());
            holder.txt_date.setText(list.get(position).get("time").toString());
            holder.txt_host.setText("示例传媒"+ list.get(position).get("nickname").toString());
        }
        return view;
    }

    class ViewHolder{
        private ImageView img;
        private TextView txt_type;
        private TextView txt_title;
        private TextView txt_duration;
        private TextView txt_date;
        private TextView txt_host;
    }
}
