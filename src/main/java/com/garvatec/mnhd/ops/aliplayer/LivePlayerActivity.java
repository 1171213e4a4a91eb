/*
 * Shows a device's live video with a play/pause button and reports the viewing once playback is
 * ready. onCreate binds the LVLivePlayer to the texture view, installs a listener whose state
 * changes drive the button icon, isResume and the report timer, then sets the data source from the
 * "iotId" extra and starts playback. The report is postTask on a main-thread handler; when it runs
 * it starts a worker thread that calls VodPlayerActivity.postStream. onPause cancels a pending
 * report and stops the player, and onDestroy releases it.
 */
package com.garvatec.mnhd.ops.aliplayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.garvatec.mnhd.ops.R;

/**
 * Plays the live stream of the device named by the "iotId" extra and, once playback is ready,
 * posts the same play record as VodPlayerActivity from a worker thread.
 */
public class LivePlayerActivity extends Activity {

    private LVLivePlayer player;

    private ImageView playerBtnImage;

    /**
     * True while the pause icon is shown. Set from player state changes and toggled by the play
     * button.
     */
    private boolean isResume;

    /**
     * As in VodPlayerActivity, only the first READY state waits 15 seconds before posting.
     */
    private boolean firstIn = true;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Going through the main handler lets a report that has not yet run be cancelled with
     * removeCallbacks; once it runs, the worker thread it starts can no longer be cancelled that
     * way.
     */
    private final Runnable postTask = () -> new Thread(() -> VodPlayerActivity.postStream(this)).start();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        Toolbar toolbar = findViewById(R.id.live_toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(view -> finish());

        playerBtnImage = findViewById(R.id.live_player_btn_image);
        ZoomableTextureView textureView = findViewById(R.id.live_player_textureview);
        player = new LVLivePlayer(getApplicationContext());
        player.setTextureView(textureView);
        player.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onPlayerStateChange(LVPlayerState state) {
                // Idle or ended shows the play icon and drops a report still waiting, so a stream
                // that stops within its first 15 seconds reports nothing.
                if (state == LVPlayerState.STATE_IDLE || state == LVPlayerState.STATE_ENDED) {
                    playerBtnImage.setImageResource(R.mipmap.playfill);
                    isResume = false;
                    handler.removeCallbacks(postTask);
                } else {
                    if (state == LVPlayerState.STATE_READY) {
                        // The first READY schedules the report 15000 ms later; firstIn is then
                        // cleared, so any later READY posts it with no delay.
                        handler.postDelayed(postTask, firstIn ? 15000L : 0L);
                        firstIn = false;
                    }
                    playerBtnImage.setImageResource(R.mipmap.pause);
                    isResume = true;
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onRenderedFirstFrame(int cost) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {
            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {
            }

            @Override
            public void onError(LVPlayerError error) {
                Toast.makeText(LivePlayerActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Stream type 0 is the device's main stream.
        player.setLiveDataSource(getIntent().getStringExtra("iotId"), 0);
        player.start();

        findViewById(R.id.live_player_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LVPlayerState state = player.getPlayerState();
                // As for recordings, the button does nothing unless the player is buffering or
                // ready.
                if (state == LVPlayerState.STATE_BUFFERING || state == LVPlayerState.STATE_READY) {
                    // isResume flips first and its new value picks the action: false pauses and
                    // shows the play icon, true resumes and shows the pause icon.
                    isResume = !isResume;
                    if (!isResume) {
                        player.pause();
                        playerBtnImage.setImageResource(R.mipmap.playfill);
                    } else {
                        player.resume();
                        playerBtnImage.setImageResource(R.mipmap.pause);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The report is cancelled before the player stops, so leaving the screen within the first
        // 15 seconds posts nothing.
        handler.removeCallbacks(postTask);
        player.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // By now onPause has already stopped the player, so only the release is left.
        player.release();
        super.onDestroy();
    }
}
