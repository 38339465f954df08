/* Stand-in for the LiteAV player's SuperPlayerModel (see SuperPlayerView): what to play, a video by its id or a live by its address. */
package com.tencent.liteav.demo.play;

public class SuperPlayerModel {
    public int appId;
    public SuperPlayerVideoId videoId;
    public String url;
}
