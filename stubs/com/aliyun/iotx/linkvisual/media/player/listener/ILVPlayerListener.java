package com.aliyun.iotx.linkvisual.media.player.listener;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): hears a player. */
public interface ILVPlayerListener {
    void onPlayerStateChange(LVPlayerState state);

    void onVideoSizeChanged(int width, int height);

    void onRenderedFirstFrame(int cost);

    void onVideoJitterBufferEmpty();

    void onSeiInfoUpdate(byte[] bytes, int length, long timestamp);

    void onError(LVPlayerError error);
}
