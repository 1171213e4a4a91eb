/*
 * Plays a device's recorded video for one calendar day through an LVVodPlayer drawn on a zoomable
 * texture view, and reports playback to a backend. onCreate builds the player, gives it today's
 * 00:00:00 to 23:59:59 range as epoch seconds and starts it. The date picker and the play button
 * then drive that same player. The player listener keeps the button icon and isResume in step with
 * each state change, and on READY it fires timerTask, which runs postStream on a new thread.
 * onPause stops playback and cancels the task, and onDestroy cancels the timer and releases the
 * player.
 */
package com.garvatec.mnhd.ops.aliplayer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.garvatec.mnhd.ops.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VodPlayerActivity extends Activity {

    private LVVodPlayer player;

    private TextView dateText;

    /**
     * Device id from the "iotId" intent extra; passed to every data source call and read again
     * from the intent by postStream.
     */
    private String iotId;

    private ImageView playerBtnImage;

    /**
     * Start and end of the selected day as "yyyy-MM-dd HH:mm:ss" text; both are always rewritten
     * together and turned into epoch seconds by stringToDate before they reach the player.
     */
    private String startTime;

    private String endTime;

    /**
     * True while the button shows the pause icon; the play button flips it to choose between
     * pause() and resume(), and the state listener sets it again on each state change.
     */
    private boolean isResume;

    /**
     * Holds the single report task; cancelled and cleared in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * True until the first READY state, so only that one schedules the report with a 15-second
     * delay; every later READY runs it at once.
     */
    private boolean firstIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstIn = true;
        Calendar calendar = Calendar.getInstance();
        timer = new Timer();
        // One task object serves the whole activity; its run() starts a fresh thread for
        // postStream each time, so calling it directly from the listener does not block the
        // caller.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // 任务的执行逻辑
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        postStream(VodPlayerActivity.this);
                    }
                };

                //定义一个子线程，运行runnable任务
                new Thread(runnable).start();
            }
        };
        iotId = getIntent().getStringExtra("iotId");
        // set layout and toolbar
        setContentView(R.layout.activity_vod_player);
        Toolbar toolbar = findViewById(R.id.vod_toolbar);
        initToolbar(toolbar);

        dateText = findViewById(R.id.selected_date);
        // Calendar.MONTH is zero-based, hence the +1; formatDate pads month and day, so month 3
        // and day 7 become "03-07" after the year.
        String initDate = formatDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
        dateText.setText(initDate);
        startTime = initDate + " 00:00:00";
        endTime = initDate + " 23:59:59";
        LinearLayout calendarBtn = findViewById(R.id.calendar_btn);
        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null listener means nothing is delivered on date set; the picker opens on
                // the date captured in onCreate, and the chosen date is read from the dialog in
                // the positive button handler below.
                DatePickerDialog datePickerDialog = new DatePickerDialog(VodPlayerActivity.this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                // getButton only returns the button once show() has built the dialog, so this must
                // follow show(); the new click listener replaces the default one, which is why the
                // handler below dismisses the dialog itself.
                Button button = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener((it)->{
                    // Current playback stops first, and reset below clears the player before it
                    // gets the new day's range.
                    player.stop();
                    int year = datePickerDialog.getDatePicker().getYear();
                    int month = datePickerDialog.getDatePicker().getMonth() + 1;
                    int day = datePickerDialog.getDatePicker().getDayOfMonth();
                    dateText.setText(formatDate(year,month,day));
                    startTime = formatDate(year,month,day) + " 00:00:00";
                    endTime = formatDate(year,month,day) + " 23:59:59";
                    datePickerDialog.dismiss();
                    try {
                        player.reset();
                        player.setDataSourceByLocalRecordTime(iotId,(int)stringToDate(startTime),(int)stringToDate(endTime),4000,99);
                        player.start();
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        });


        LinearLayout playerBtn = findViewById(R.id.vod_player_btn);
        playerBtnImage = findViewById(R.id.vod_player_btn_image);
        // get ZoomableTextureView
        ZoomableTextureView textureView = findViewById(R.id.vod_player_textureview);
        // initiate LVVodPlayer
        player = new LVVodPlayer(getApplicationContext());
        // set a texture view to show vod image
        player.setTextureView(textureView);
        // set LVPlayer listener
        player.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onPlayerStateChange(LVPlayerState state) {
                // IDLE and ENDED both mean nothing is playing: show the play icon and cancel the
                // pending report so it does not fire for a stopped player.
                if(state == LVPlayerState.STATE_IDLE || state == LVPlayerState.STATE_ENDED){
                    playerBtnImage.setImageResource(R.mipmap.playfill);
                    isResume = false;
                    timerTask.cancel();
                }else if(state == LVPlayerState.STATE_READY){
                    if(firstIn){
                        // First READY only: the report runs after 15000 ms (15 s) on the timer's
                        // thread.
                        timer.schedule(timerTask,15000L);
                    }else{
                        // Later READY states, such as after a new date is picked and the player
                        // restarts, call run() directly, which starts the report thread straight
                        // away without the timer.
                        timerTask.run();
                    }
                    playerBtnImage.setImageResource(R.mipmap.pause);
                    isResume = true;
                    firstIn = false;
                }else{
                    // Any other state, such as buffering, counts as active playback.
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
                // Errors are only shown as a long toast; the icon and isResume are left to the
                // state callback.
                Toast.makeText(VodPlayerActivity.this,error.getLocalizedMessage(),Toast.LENGTH_LONG).show();
            }
        });
        // set LVPlayer completion listener
        player.setVodCompletionListener(new ILVVodPlayerCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion only swaps the icon; isResume is not changed here.
                playerBtnImage.setImageResource(R.mipmap.playfill);
            }

        });
        // Set decoder strategy.
        player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);

        // Set scale mode for a video.
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);

        // Set vod data source by local record time for LVVodPlayer.
        try {
            // The source must be set before start(); the times are epoch seconds for the first and
            // last second of today.
            player.setDataSourceByLocalRecordTime(iotId, (int)stringToDate(startTime), (int)stringToDate(endTime), 5000,99);
            // Start vod player
            player.start();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        playerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LVPlayerState state = player.getPlayerState();
                // Pause and resume are only offered while buffering or ready; in IDLE or ENDED a
                // tap does nothing.
                if(state == LVPlayerState.STATE_BUFFERING || state == LVPlayerState.STATE_READY){
                    isResume = !isResume;
                    if(!isResume){
                        player.pause();
                        playerBtnImage.setImageResource(R.mipmap.playfill);
                    }else{
                        player.resume();
                        playerBtnImage.setImageResource(R.mipmap.pause);
                    }
                }
            }
        });
    }

    /**
     * The back icon closes the activity; a null toolbar is ignored.
     */
    protected void initToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VodPlayerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer also drops any task still scheduled on it; clearing the field keeps
        // a second pass from cancelling it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen cancels the pending report and stops playback; onResume is not
        // overridden, so coming back does not restart the player.
        timerTask.cancel();
        player.stop();
        super.onPause();
    }

    /**
     * Year as is, then month and day zero-padded to two digits, which matches the date part of the
     * pattern stringToDate parses.
     */
    private String formatDate(int year,int month,int day){
        return year +"-"+String.format(Locale.getDefault(),"%02d-%02d",month,day);
    }

    /**
     * Blocking call. Run it only off the main thread. Request fields and headers come from the
     * "cab_info" extra's map of the given player's intent; LivePlayerActivity reports through it too.
     */
    static void postStream(Activity activity){
        SerializableMap serializableMap = (SerializableMap)activity.getIntent().getSerializableExtra("cab_info");
        MediaType mediaType = MediaType.get("application/json");

        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            // id goes in as stored in the map, while ueSn is turned into text with String.valueOf;
            // iotId comes from the given activity's own intent.
            json.put("id",serializableMap.getMap().get("id"));
            json.put("ueSn",String.valueOf(serializableMap.getMap().get("ueSn")));
            json.put("iotId",activity.getIntent().getStringExtra("iotId"));
            // playTime 15 and resolution "480p" are the same for every report.
            json.put("playTime",15);
            json.put("resolutionRatio","480p");
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still sent with whatever fields were put
            // before it.
            e.printStackTrace();
        }
        // String.valueOf(json) gives the object's JSON text, which becomes the body.
        RequestBody requestBody = RequestBody.create(String.valueOf(json),mediaType);
        // The endpoint is the map's baseUrl with a fixed path appended; the map's token is sent as
        // the Authorization header.
        Request request = new Request.Builder()
                .url(serializableMap.getMap().get("baseUrl")+"/api-ebike/v3.1/camera-play-records/play")
                .addHeader("Authorization",String.valueOf(serializableMap.getMap().get("token")))
                .addHeader("firm",String.valueOf(serializableMap.getMap().get("firm")))
                .addHeader("Content-Type","application/json")
                .addHeader("Accept","application/json")
                .post(requestBody)
                .build();
        // try-with-resources closes the response. Only 200 and 201 count as success. Any other
        // code, or no answer at all, shows a toast on the UI thread.
        try (Response response = client.newCall(request).execute()) {
            if(response.code() != 200 && response.code() != 201){
                // called from a worker thread, so the toast must be shown on the UI thread
                activity.runOnUiThread(() -> Toast.makeText(activity,"流量上报失败",Toast.LENGTH_LONG).show());
            }
        } catch (IOException e) {
            activity.runOnUiThread(() -> Toast.makeText(activity,"流量上报失败",Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Parses in the device's default time zone and returns epoch seconds; a null parse result
     * gives 0.
     */
    private long stringToDate(String dateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = sdf.parse(dateString);
        if(date == null){
            return 0;
        }
        // Dividing milliseconds by 1000 drops the sub-second part, so on a day without a clock
        // change 00:00:00 and 23:59:59 are 86399 seconds apart.
        return date.getTime() / 1000;
    }
}
