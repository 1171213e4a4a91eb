package com.aliyun.iotx.linkvisual.media.player.listener;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): hears a recording's end. */
public interface ILVVodPlayerCompletionListener {
    void onCompletion();
}
