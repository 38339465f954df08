/*
 * Binds user comments, held as key-value maps, to rows that show an avatar, a display name, a
 * floor number, the text, the time, an optional quoted original comment and a reply button. Reply
 * clicks are passed to the callBackInterfaceForClick given to the constructor, with the row
 * position and the clicked view. Avatars are loaded through GlideCircleTransform, an inner
 * BitmapTransformation that cuts the decoded bitmap to a centred circle. Because rows are reused
 * through a ViewHolder tag, each view that one branch changes (avatar, name, quote visibility) is
 * also set by the opposite branch.
 */
package com.melnetia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.melnetia.R;
import com.melnetia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评论的Adapter
 * 
 * @FileName CommentAdapter.java
 * 
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	/**
	 * Receives each reply-button click as the row position plus the clicked view.
	 */
	private callBackInterfaceForClick caBackInterface; // 自定义接口

	public CommentAdapter(Context context,
			List<HashMap<String, Object>> data, callBackInterfaceForClick cb) {
		super();
		this.context = context;
		this.list = data;
		this.caBackInterface = cb;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size() <= 0 ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int width = ScreenUtils.getWidth(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_comment, null);
			holder = new ViewHolder();
			holder.img_comment = (ImageView) convertView
					.findViewById(R.id.img_comment);
			holder.txt_comment_name = (TextView) convertView
					.findViewById(R.id.txt_comment_name);
			holder.txt_comment_lou = (TextView) convertView
					.findViewById(R.id.txt_comment_lou);
			holder.txt_comment_origin = (TextView) convertView
					.findViewById(R.id.txt_comment_origin);
			holder.txt_comment_origin_content = (TextView) convertView
					.findViewById(R.id.txt_comment_origin_content);
			holder.txt_comment = (TextView) convertView
					.findViewById(R.id.txt_comment);
			holder.txt_comment_date = (TextView) convertView
					.findViewById(R.id.txt_comment_date);
			holder.txt_comment_huifu = (TextView) convertView
					.findViewById(R.id.txt_comment_huifu);
			// Box size follows the screen width, e.g. 270 by 180 on a 1080-pixel screen; it is set
			// only when the row is first inflated.
			ViewGroup.LayoutParams lp = holder.img_comment.getLayoutParams();
			lp.width = width / 4;
			lp.height = width / 6;
			holder.img_comment.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && !list.isEmpty()) {
			HashMap<String, Object> obj = list.get(position);
			// An empty "image" value skips the network load and sets the default icon directly,
			// which also replaces any avatar left from the reused row.
			if (obj.get("image").toString() != null && !obj.get("image").toString().equals("")) {
				Glide.with(context)
					.load("http://www.carsite.example" + obj.get("image").toString())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.transform(new GlideCircleTransform(context))
					.placeholder(R.drawable.smallicon)
					.into(holder.img_comment);
			} else {
				holder.img_comment.setImageResource(R.drawable.smallicon);
			}
			// The display name falls back from "nickname" to "username" to a fixed anonymous
			// label; besides the empty string, the literal text "null" counts as missing.
			if (obj.get("nickname").toString()!=null 
					&& !obj.get("nickname").toString().equals("")
					&&!obj.get("nickname").toString().equals("null")) {
				holder.txt_comment_name.setText(obj.get("nickname").toString());
			} else if(obj.get("username").toString()!=null 
					&& !obj.get("username").toString().equals("")
					&&!obj.get("username").toString().equals("null")){
				holder.txt_comment_name.setText(obj.get("username").toString());
			}else{
				holder.txt_comment_name.setText("匿名用户");
			}
			// The "lou" value is shown with a floor suffix.
			holder.txt_comment_lou.setText(obj.get("lou").toString() + "楼");
			holder.txt_comment.setText(obj.get("cmt_content").toString());
			// A "reply" entry must hold an org.json JSONObject or the cast fails; its fields are
			// read with get, which throws JSONException for a missing key, caught and printed,
			// leaving the quote partly filled.
			if (obj.containsKey("reply")) {
				JSONObject jobj = (JSONObject) obj.get("reply");
				holder.txt_comment_origin.setVisibility(View.VISIBLE);
				holder.txt_comment_origin_content.setVisibility(View.VISIBLE);
				try {
					// An empty nickname makes the quote use the username instead.
					if (jobj.get("nickname").toString().equals("") || jobj.get("nickname").toString() == null) {
						holder.txt_comment_origin.setText("|原评论:"
								+ jobj.get("username").toString());
					} else {
						holder.txt_comment_origin.setText("|原评论:"
								+ jobj.get("nickname").toString());
					}
					holder.txt_comment_origin_content.setText(jobj.get(
							"cmt_content").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Hidden rather than left alone, so a reused row that showed a quote does not keep
				// it; GONE also removes the space it took.
				holder.txt_comment_origin.setVisibility(View.GONE);
				holder.txt_comment_origin_content.setVisibility(View.GONE);
			}

			holder.txt_comment_date.setText(obj.get("cmt_time").toString());
			holder.txt_comment_huifu.setText("回复");
			// A new listener replaces the previous one on each bind, so the position it captures
			// is always this row's.
			holder.txt_comment_huifu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					caBackInterface.click(position, v);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_comment;
		TextView txt_comment_name;
		TextView txt_comment_lou;
		TextView txt_comment_origin; // 原评论
		TextView txt_comment_origin_content; // 原评论内容
		TextView txt_comment; // 评论
		TextView txt_comment_date;
		TextView txt_comment_huifu;
	}

	/**
	 * Implemented by the caller to react to the reply button of a row.
	 */
	public interface callBackInterfaceForClick {
		public void click(int position, View v);
	}

	public class GlideCircleTransform extends BitmapTransformation {
		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return circleCrop(pool, toTransform);
		}

		private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
			if (source == null)
				return null;

			// The square side is the shorter edge and its origin centres it: a 200 by 120 source
			// gives size 120, x = 40, y = 0.
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

			// A bitmap of the right size is taken from Glide's pool when one is available,
			// otherwise a new one is allocated.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// With the shader, the squared bitmap's pixels are drawn at their own coordinates, so
			// the circle of radius size/2 centred at (r, r) paints only the inscribed disc; size
			// 120 gives r = 60.
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			return result;
		}

		@Override
		public String getId() {
			return GlideCircleTransform.class.getName();
		}
	}
}
