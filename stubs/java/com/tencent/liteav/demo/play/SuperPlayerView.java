/*
 * Stand-in for the video player view of the Tencent LiteAV SDK (com.tencent.liteav.demo.play),
 * which cannot be had: only the members the app calls. It plays nothing; it shows the id of the
 * video, or the address of the live, it was told to play.
 */
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SuperPlayerView extends TextView {
    private OnSuperPlayerViewCallback callback;

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void playWithModel(SuperPlayerModel model) {
        setText(model.videoId != null ? "播放视频 " + model.videoId.fileId : "播放直播 " + model.url);
    }

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }
}
