package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;

/** Stand-in for the LinkVisual player (a video device, not rebuilt here): keeps its source and state
 * and reports each change of state to its listener on the main thread; it shows no video. */
public abstract class LVBasePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILVPlayerListener listener;
    private LVPlayerState state = LVPlayerState.STATE_IDLE;
    protected String iotId;

    LVBasePlayer(Context context) {
    }

    public void setTextureView(ZoomableTextureView textureView) {
    }

    public void setPlayerListener(ILVPlayerListener listener) {
        this.listener = listener;
    }

    /** The device whose video the source plays. */
    public String getIotId() {
        return iotId;
    }

    public void start() {
        if (iotId == null || iotId.isEmpty()) {
            handler.post(() -> listener.onError(new LVPlayerError("no device id in the data source")));
            return;
        }
        moveTo(LVPlayerState.STATE_BUFFERING);
        moveTo(LVPlayerState.STATE_READY);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
        moveTo(LVPlayerState.STATE_IDLE);
    }

    public void reset() {
        iotId = null;
        moveTo(LVPlayerState.STATE_IDLE);
    }

    public void release() {
        listener = null;
    }

    public LVPlayerState getPlayerState() {
        return state;
    }

    private void moveTo(LVPlayerState next) {
        handler.post(() -> {
            if (state == next || listener == null) return;
            state = next;
            listener.onPlayerStateChange(next);
        });
    }
}
