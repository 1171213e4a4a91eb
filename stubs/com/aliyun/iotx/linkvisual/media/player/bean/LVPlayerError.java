package com.aliyun.iotx.linkvisual.media.player.bean;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): what went wrong. */
public class LVPlayerError extends Exception {
    public LVPlayerError(String message) {
        super(message);
    }
}
