/* Stand-in for the LiteAV player's SuperPlayerVideoId (see SuperPlayerView): the video's file id. */
package com.tencent.liteav.demo.play;

public class SuperPlayerVideoId {
    public String fileId;
}
