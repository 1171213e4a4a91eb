package com.aliyun.iotx.linkvisual.media.player.bean;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): how video fills its view. */
public enum LVVideoScalingMode {
    LV_VIDEO_SCALING_MODE_FILL
}
