/*
 * Supplies a list widget with video rows from a list of maps, one map per row. When no recycled
 * view is passed, getView inflates the row layout and fixes the thumbnail to the screen width with
 * a height of two thirds of it. It then caches the child views in a ViewHolder set as the row's
 * tag, and later calls read that tag back instead of searching again. Every call binds the row at
 * the given position: Glide fetches the "thumb" image with a placeholder, and five text entries
 * fill the labels. The caller's list is held directly, not copied.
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

public class VideoFangtanAdapter extends BaseAdapter{

    /**
     * Overwritten by the constructor argument. Rows rely on the keys "thumb", "type_name",
     * "title", "time_long", "time" and "nickname" being present and non-null, since each value is
     * turned into text with toString.
     */
    private List<HashMap<String, Object>> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public VideoFangtanAdapter(Context context, List<HashMap<String, Object>> arrayList) {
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
        // Returns the position itself, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int deviceWidth =ScreenUtils.getWidth(context);
        if(view==null){
            view=inflater.inflate(R.layout.listitem_videofangtan, null);
            holder=new ViewHolder();
            holder.img=(ImageView)view.findViewById(R.id.img_video);
            holder.txt_type=(TextView)view.findViewById(R.id.txt_type);
            holder.txt_title=(TextView)view.findViewById(R.id.txt_title);
            holder.txt_duration=(TextView)view.findViewById(R.id.txt_duration);
            holder.txt_date=(TextView)view.findViewById(R.id.txt_time);
            holder.txt_host=(TextView)view.findViewById(R.id.txt_host);
            // Sizing is applied once per inflated row and kept when the row is reused. Integer
            // math: with a width of 720, the height is 720*2/3 = 480.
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
