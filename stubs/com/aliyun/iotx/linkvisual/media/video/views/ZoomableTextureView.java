package com.aliyun.iotx.linkvisual.media.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): the view video is shown in. */
public class ZoomableTextureView extends TextureView {
    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
