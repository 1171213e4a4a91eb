package com.aliyun.iotx.linkvisual.media.player.bean;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): a player's state. */
public enum LVPlayerState {
    STATE_IDLE, STATE_BUFFERING, STATE_READY, STATE_ENDED
}
