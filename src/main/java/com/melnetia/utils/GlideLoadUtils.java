/*
 * Loads an image URL into an ImageView through Glide with a placeholder, and skips the request
 * when the context is an Activity that is finishing or destroyed, since Glide.with rejects
 * destroyed activities.
 */
package com.melnetia.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 页面已关闭时不再加载图片
 */
public class GlideLoadUtils {

    public void glideLoad(Context context, String url, ImageView imageView, int placeholder) {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }
}
