package com.aliyun.iotx.linkvisual.media.player.bean;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): how video is decoded. */
public enum LVDecoderStrategy {
    LV_DECODER_STRATEGY_HARDWARE_FIRST
}
