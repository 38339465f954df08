/* Stand-in for the LiteAV player's SuperPlayerModel (see SuperPlayerView): what to play. */
package com.tencent.liteav.demo.play;

public class SuperPlayerModel {
    public int appId;
    public SuperPlayerVideoId videoId;
}
