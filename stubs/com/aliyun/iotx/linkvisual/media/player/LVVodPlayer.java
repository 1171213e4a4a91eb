/*
 * Keeps only the device and the two times given to setDataSourceByLocalRecordTime. Seek point,
 * timeout, completion listener, decoder and scaling calls are ignored here, unlike the real
 * player, which uses them.
 */
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): plays a device's recordings
 * between two times in epoch seconds. */
public class LVVodPlayer extends LVBasePlayer {
    private int beginTime;
    private int endTime;

    public LVVodPlayer(Context context) {
        super(context);
    }

    public void setVodCompletionListener(ILVVodPlayerCompletionListener listener) {
    }

    public void setDecoderStrategy(LVDecoderStrategy strategy) {
    }

    public void setVideoScalingMode(LVVideoScalingMode mode) {
    }

    public void setDataSourceByLocalRecordTime(String iotId, int beginTime, int endTime, int seekTo, int timeout) {
        this.iotId = iotId;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
