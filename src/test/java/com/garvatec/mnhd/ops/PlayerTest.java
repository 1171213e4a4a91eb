/*
 * Runs the camera flow end to end. PlayerModule.openPlayerOverview is called from the Host, and
 * the overview screen's sign-in, bind and unbind buttons run against the Aliyun IoT client,
 * followed by the recording and live player screens. A local HttpServer on a free port takes the
 * play records. Its handler queues each request's path, Authorization, firm header and body, and
 * answers with the status held in answer. Each test starts signed out and uses a device name
 * unique in the run. Clicks and dialogs are followed by Host.idle, so the cloud's answers land on
 * the main thread before the asserts.
 */
package com.garvatec.mnhd.ops;

import static com.garvatec.mnhd.ops.Host.confirmDialog;
import static com.garvatec.mnhd.ops.Host.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.facebook.react.bridge.JavaOnlyMap;
import com.garvatec.mnhd.ops.aliplayer.LivePlayerActivity;
import com.garvatec.mnhd.ops.aliplayer.PlayerOverviewActivity;
import com.garvatec.mnhd.ops.aliplayer.RKCPlayerModule;
import com.garvatec.mnhd.ops.aliplayer.SerializableMap;
import com.garvatec.mnhd.ops.aliplayer.VodPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Static, so each new instance bumps it and gets its own name: the first test uses Cam1, the
     * next Cam2.
     */
    private static int devices;
    private final Host host = new Host();
    /** The play-record server: each request's path, Authorization, firm and body. */
    private final BlockingQueue<List<String>> records = new ArrayBlockingQueue<>(4);
    private HttpServer server;
    /**
     * The status the server returns; a test sets it to 500 to make a report fail.
     */
    private int answer = 201;
    private final String dn = "Cam" + ++devices;

    @Before
    public void setUp() throws Exception {
        // Signing out first means every overview opens in the signed-out state that the tests
        // assert first.
        LoginBusiness.logout(new ILogoutCallback() {
            public void onLogoutSuccess() {
            }

            public void onLogoutFailed(int code, String msg) {
            }
        });
        // Port 0 takes a free port, which openOverview reads back into baseUrl. A backlog of 0
        // leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            records.add(List.of(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("firm"), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // A content length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) waits no time for exchanges still open.
        server.stop(0);
    }

    /** JS calls PlayerModule.openPlayerOverview for this test's device; the overview opens. */
    private ActivityController<PlayerOverviewActivity> openOverview() {
        ((RKCPlayerModule) host.modules.get("PlayerModule")).openPlayerOverview(new JavaOnlyMap(Map.of(
                "iotId", "cab=a1Pk0123=" + dn + "456", "id", 7, "ueSn", "UE01", "token", "Bearer t", "firm", "gv",
                "baseUrl", "http://127.0.0.1:" + server.getAddress().getPort())));
        // Host.launch builds the overview from the intent that host.activity just started, then
        // idles.
        return Host.launch(host.activity, PlayerOverviewActivity.class);
    }

    private static TextView text(ActivityController<?> screen, int id) {
        return screen.get().findViewById(id);
    }

    private static void click(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
        // Idling after each click lets the cloud answers and posts settle, and fails the test if
        // any of them crashed.
        Host.idle();
    }

    /**
     * Signing in, tapping bind and confirming the dialog give a screen whose device is bound.
     */
    private ActivityController<PlayerOverviewActivity> boundOverview() {
        ActivityController<PlayerOverviewActivity> overview = openOverview();
        click(overview, R.id.login_btn);
        click(overview, R.id.bind_btn);
        confirmDialog();
        return overview;
    }

    @Test
    public void openPlayerOverviewHandsTheWholeCabInfoOver() {
        ((RKCPlayerModule) host.modules.get("PlayerModule")).openPlayerOverview(new JavaOnlyMap(Map.of(
                "iotId", "cab=a1Pk0123=" + dn + "456", "site", Map.of("ids", List.of(1, 2)))));
        // peek leaves the intent in the queue, so the Host.launch below can still build the screen
        // from it.
        Intent intent = shadowOf(host.activity).peekNextStartedActivity();
        assertEquals(PlayerOverviewActivity.class.getName(), intent.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back checks that cab_info, including its
        // nested map and list, survives serialization.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Map<String, Object> cabInfo = ((SerializableMap) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("cab_info")).getMap();
        assertEquals("cab=a1Pk0123=" + dn + "456", cabInfo.get("iotId"));
        assertEquals(Map.of("ids", List.of(1, 2)), cabInfo.get("site"));

        // The device a1Pk0/dn is bound already: the overview finds it by the pk and dn of iotId.
        LoginBusiness.login(new ILoginCallback() {
            public void onLoginSuccess() {
            }

            public void onLoginFailed(int code, String msg) {
            }
        });
        // Binds the device straight through the cloud client, before any overview is open.
        new IoTAPIClientFactory().getClient().send(new IoTRequestBuilder().setPath("awss/time/window/user/bind")
                .setParams(Map.of("productKey", "a1Pk0", "deviceName", dn)).build(), new IoTCallback() {
                    public void onFailure(IoTRequest request, Exception e) {
                    }

                    public void onResponse(IoTRequest request, IoTResponse response) {
                    }
                });
        Host.idle();
        ActivityController<PlayerOverviewActivity> overview = Host.launch(host.activity, PlayerOverviewActivity.class);
        assertEquals("解绑设备", text(overview, R.id.bind_btn_title).getText().toString());
    }

    @Test
    public void signingInLooksTheBindingsUpAndSigningOutHidesThem() {
        ActivityController<PlayerOverviewActivity> overview = openOverview();
        View bindBtn = overview.get().findViewById(R.id.bind_btn);
        assertEquals("登录阿里云", text(overview, R.id.login_btn_title).getText().toString());
        // While signed out, the bind button is hidden.
        assertEquals(View.GONE, bindBtn.getVisibility());

        click(overview, R.id.login_btn);
        assertEquals("退出登录", text(overview, R.id.login_btn_title).getText().toString());
        assertEquals(View.VISIBLE, bindBtn.getVisibility());
        assertEquals("绑定设备", text(overview, R.id.bind_btn_title).getText().toString());
        // Once sign-in has finished, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(overview, R.id.login_btn);
        // Signing out waits for the confirm dialog.
        confirmDialog();
        assertEquals("登录阿里云", text(overview, R.id.login_btn_title).getText().toString());
        assertEquals(View.GONE, bindBtn.getVisibility());
        click(overview, R.id.live_player_btn);
        assertEquals("尚未登录阿里云账号", ShadowToast.getTextOfLatestToast());
        // While signed out, tapping a player button shows a toast and starts nothing.
        assertNull(shadowOf(overview.get()).getNextStartedActivity());
    }

    @Test
    public void bindingFindsTheDevicesIotIdAndUnbindingClearsIt() {
        ActivityController<PlayerOverviewActivity> overview = boundOverview();
        assertEquals("解绑设备", text(overview, R.id.bind_btn_title).getText().toString());
        click(overview, R.id.vod_player_btn);
        Intent vod = shadowOf(overview.get()).getNextStartedActivity();
        String iotId = vod.getStringExtra("iotId");
        // The player gets the iotId that binding found in the cloud, 32 characters long, not the
        // value passed in from JS.
        assertEquals(32, iotId.length());
        assertEquals(VodPlayerActivity.class.getName(), vod.getComponent().getClassName());
        // cab_info is passed on to the player unchanged.
        assertEquals(overview.get().getIntent().getSerializableExtra("cab_info"), vod.getSerializableExtra("cab_info"));

        ActivityController<PlayerOverviewActivity> again = openOverview();
        // A second overview for the same device sees it as bound at once.
        assertEquals("解绑设备", text(again, R.id.bind_btn_title).getText().toString());

        click(overview, R.id.bind_btn);
        confirmDialog();
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("绑定设备", text(overview, R.id.bind_btn_title).getText().toString());
        click(overview, R.id.live_player_btn);
        assertEquals("尚未绑定摄像头，请绑定", ShadowToast.getTextOfLatestToast());

        // The other screen still holds the old iotId: the cloud refuses to unbind it twice.
        click(again, R.id.bind_btn);
        confirmDialog();
        // The cloud's error message is what the toast shows.
        assertEquals("no such binding", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlayersOpenOnlyForABoundDevice() {
        ActivityController<PlayerOverviewActivity> overview = openOverview();
        click(overview, R.id.vod_player_btn);
        assertEquals("尚未登录阿里云账号", ShadowToast.getTextOfLatestToast());
        click(overview, R.id.login_btn);
        click(overview, R.id.vod_player_btn);
        assertEquals("尚未绑定摄像头，请绑定", ShadowToast.getTextOfLatestToast());
        // Neither refusal started a screen.
        assertNull(shadowOf(overview.get()).getNextStartedActivity());

        click(overview, R.id.bind_btn);
        confirmDialog();
        click(overview, R.id.live_player_btn);
        Intent live = shadowOf(overview.get()).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(overview.get().getIntent().getSerializableExtra("cab_info"), live.getSerializableExtra("cab_info"));

        Toolbar toolbar = overview.get().findViewById(R.id.overview_toolbar);
        // The toolbar's first child is the navigation button, and clicking it finishes the screen.
        toolbar.getChildAt(0).performClick();
        assertTrue(overview.get().isFinishing());
    }

    private static void assertPlayButtonPausesAndResumes(ActivityController<?> player, int button, int image) {
        // A player opens showing the pause icon; one click shows the play icon and a second click
        // shows pause again.
        assertEquals(R.mipmap.pause, imageOf(player.get().findViewById(image)));
        click(player, button);
        assertEquals(R.mipmap.playfill, imageOf(player.get().findViewById(image)));
        click(player, button);
        assertEquals(R.mipmap.pause, imageOf(player.get().findViewById(image)));
    }

    private void assertPlayRecord(String iotId) throws Exception {
        // The report is posted from a worker thread, so the poll waits up to 10 seconds. A null
        // record would fail at get(0).
        List<String> record = records.poll(10, TimeUnit.SECONDS);
        assertEquals("/api-ebike/v3.1/camera-play-records/play", record.get(0));
        assertEquals("Bearer t", record.get(1));
        assertEquals("gv", record.get(2));
        JSONObject body = new JSONObject(record.get(3));
        assertEquals(7, body.getInt("id"));
        assertEquals("UE01", body.getString("ueSn"));
        assertEquals(iotId, body.getString("iotId"));
    }

    @Test
    public void recordingsPlayTheChosenDayAndReportIt() throws Exception {
        ActivityController<PlayerOverviewActivity> overview = boundOverview();
        click(overview, R.id.vod_player_btn);
        ActivityController<VodPlayerActivity> vod = Host.launch(overview.get(), VodPlayerActivity.class);
        String iotId = vod.get().getIntent().getStringExtra("iotId");
        LVVodPlayer player = ReflectionHelpers.getField(vod.get(), "player");
        String today = text(vod, R.id.selected_date).getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Playback begins at local midnight of the shown day, in seconds, and ends 86399 seconds
        // later, at 23:59:59 of the same day.
        assertEquals(format.parse(today + " 00:00:00").getTime() / 1000, player.getBeginTime());
        assertEquals(86399, player.getEndTime() - player.getBeginTime());
        assertEquals(iotId, player.getIotId());
        assertEquals(LVPlayerState.STATE_READY, player.getPlayerState());

        assertPlayButtonPausesAndResumes(vod, R.id.vod_player_btn, R.id.vod_player_btn_image);

        click(vod, R.id.calendar_btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based: 1 is February, so the day is 2024-02-29.
        picker.updateDate(2024, 1, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2024-02-29", text(vod, R.id.selected_date).getText().toString());
        assertEquals(format.parse("2024-02-29 00:00:00").getTime() / 1000, player.getBeginTime());
        assertEquals(LVPlayerState.STATE_READY, player.getPlayerState());
        // The day's second start reports at once.
        assertPlayRecord(iotId);

        // With 500 as the answer, the report reaches the server but fails, and the toast follows.
        answer = 500;
        click(vod, R.id.calendar_btn);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertPlayRecord(iotId);
        awaitToast("流量上报失败");

        // A report that can't reach the server fails the same way.
        ShadowToast.reset();
        // With the server stopped, the request cannot connect, and the same toast shows.
        server.stop(0);
        click(vod, R.id.calendar_btn);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("流量上报失败");
        // Pausing before destroying follows the normal lifecycle order.
        vod.pause().destroy();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Waits up to 50 × 100 ms = 5 seconds, idling the main looper each time so a toast posted
        // from the report thread can show.
        for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLiveStreamPlaysAndIsReported() throws Exception {
        ActivityController<PlayerOverviewActivity> overview = boundOverview();
        click(overview, R.id.live_player_btn);
        ActivityController<LivePlayerActivity> live = Host.launch(overview.get(), LivePlayerActivity.class);
        String iotId = live.get().getIntent().getStringExtra("iotId");
        LVLivePlayer player = ReflectionHelpers.getField(live.get(), "player");
        assertEquals(iotId, player.getIotId());
        assertEquals(LVPlayerState.STATE_READY, player.getPlayerState());
        assertPlayButtonPausesAndResumes(live, R.id.live_player_btn, R.id.live_player_btn_image);

        // No report arrives before the first 15 seconds have passed.
        assertNull(records.poll());
        // Advancing the clock 15 seconds runs the delayed report; the poll then waits for the
        // worker thread's request.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertPlayRecord(iotId);

        live.pause();
        ShadowLooper.idleMainLooper();
        // Pausing stops the player, which goes idle and shows the play icon.
        assertEquals(LVPlayerState.STATE_IDLE, player.getPlayerState());
        assertEquals(R.mipmap.playfill, imageOf(live.get().findViewById(R.id.live_player_btn_image)));
        live.destroy();
    }
}
