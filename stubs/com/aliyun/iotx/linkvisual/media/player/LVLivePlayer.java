package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): plays a device's live stream. */
public class LVLivePlayer extends LVBasePlayer {
    public LVLivePlayer(Context context) {
        super(context);
    }

    public void setLiveDataSource(String iotId, int streamType) {
        this.iotId = iotId;
    }
}
