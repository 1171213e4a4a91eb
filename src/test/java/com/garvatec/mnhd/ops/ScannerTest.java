/*
 * Drives the scanner flow end to end under Robolectric. A ScannerManager call on the Host starts
 * NormalScannerActivity for a result. The test then feeds it a camera frame, a gallery photo or
 * typed input, and hands the finished scanner back to the Host so the module's callback fires. The
 * helpers share the request, scanner and callbacks fields, so scan must run first and callback
 * last. Plain mode returns a result or cancel map. Give-back mode needs a cabinet code before a
 * battery code and returns both.
 */
package com.garvatec.mnhd.ops;

import static com.garvatec.mnhd.ops.Host.confirmDialog;
import static com.garvatec.mnhd.ops.Host.imageOf;
import static com.garvatec.mnhd.ops.Host.qrCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garvatec.mnhd.ops.hmsscan.InputActivity;
import com.garvatec.mnhd.ops.hmsscan.NormalScannerActivity;
import com.garvatec.mnhd.ops.hmsscan.RKScannerModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerTest.GalleryImages.class)
public class ScannerTest {
    /** Robolectric's MediaStore hands back a blank bitmap; this one reads the picked file. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reads the picked URI through the resolver, so the PNG file that pickPhoto writes is
            // decoded from disk.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh Host, with its
     * modules map and starting activity.
     */
    private final Host host = new Host();
    /**
     * Collects args[0] of every module callback. callback() expects exactly one entry, so a test
     * that scans twice clears this list between scans.
     */
    private final List<Object> callbacks = new ArrayList<>();
    /**
     * The launch that scan captured; its requestCode ties the scanner's result back to the module
     * in callback().
     */
    private ShadowActivity.IntentForResult request;
    /**
     * The scanner built from that launch's intent and taken through setup(), so its views and
     * camera view exist before frames arrive.
     */
    private ActivityController<NormalScannerActivity> scanner;

    /** JS calls ScannerManager.scanQR, or scanQR2GiveBackBat for the cabinet and battery codes. */
    private void scan(boolean giveBack) {
        RKScannerModule module = (RKScannerModule) host.modules.get("ScannerManager");
        // Each call registers a callback that stores its first argument; the module must start the
        // scanner for a result right away, or the next step finds no launch.
        if (giveBack) module.scanQR2GiveBackBat(args -> callbacks.add(args[0]));
        else module.scanQR(args -> callbacks.add(args[0]));
        // Reading the next started activity consumes it, so a second scan in the same test picks
        // up its own launch, not the first one.
        request = shadowOf(host.activity).getNextStartedActivityForResult();
        // Built from the exact intent the module sent, so extras such as DECODE_MODE reach the
        // scanner as they would in the app.
        scanner = org.robolectric.Robolectric.buildActivity(NormalScannerActivity.class, request.intent).setup();
    }

    private void frame(String code) throws Exception {
        // The camera view is the rim layout's first child; the frame is handed straight to it as
        // if the camera had seen the code.
        FrameLayout rim = scanner.get().findViewById(R.id.rim);
        ((RemoteView) rim.getChildAt(0)).onCameraFrame(qrCode(code));
        // Runs the work posted to the main thread, so dialogs, view changes and finish() caused by
        // the frame have happened before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        scanner.get().findViewById(id).performClick();
    }

    /** The scanner has finished: the host hands its result to the module. */
    private Object callback() {
        // The scanner must already have called finish(). forwardResult passes its result with the
        // captured requestCode, and that must reach the module's callback exactly once.
        assertTrue(scanner.get().isFinishing());
        host.forwardResult(request.requestCode, scanner.get());
        assertEquals(1, callbacks.size());
        return callbacks.get(0);
    }

    @Test
    public void scanQRGivesTheCodeOrCancel() throws Exception {
        scan(false);
        // The mode extra is read with 0 as its default, so a missing extra fails unless
        // NORMAL_QR_CODE is 0.
        assertEquals(RKScannerModule.NORMAL_QR_CODE, request.intent.getIntExtra("DECODE_MODE", 0));
        frame("any text");
        assertEquals(Map.of("result", "any text"), callback());

        callbacks.clear();
        scan(false);
        click(R.id.back_img);
        // A press on the back image ends the scan without a code and reports the cancel map
        // instead.
        assertEquals(Map.of("cancel", "cancel"), callback());
    }

    @Test
    public void giveBackTakesACabinetCodeThenABatteryCode() throws Exception {
        scan(true);
        TextView cabText = scanner.get().findViewById(R.id.cab_text);
        // An X-prefixed code is refused as a cabinet code and opens a retry dialog.
        frame("X123456789");
        assertEquals("扫描了错误的电柜号，是否重新扫描?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // While that dialog is open, a valid frame is not taken: the scanner stays open and the
        // cabinet marker stays normal until the dialog is confirmed.
        frame("C123456789");
        assertFalse(scanner.get().isFinishing());
        assertEquals(R.drawable.bots_normal, imageOf(scanner.get().findViewById(R.id.cab_bot)));
        confirmDialog();

        frame("C123456789");
        // Once accepted, the cabinet marker shows its highlight, cab_text turns #FDA051, and a
        // dialog offers to go on to the battery.
        assertEquals(R.drawable.bots_highlight, imageOf(scanner.get().findViewById(R.id.cab_bot)));
        assertEquals(Color.parseColor("#FDA051"), cabText.getCurrentTextColor());
        assertEquals("已扫描电柜号，是否继续扫描电池?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirmDialog();

        // The cabinet code seen again is no battery code.
        frame("C123456789");
        assertFalse(scanner.get().isFinishing());
        confirmDialog();
        // "??" is refused at the battery step with its own retry dialog.
        frame("??");
        assertEquals("扫描了错误的电池号，是否重新扫描?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirmDialog();
        // Only a valid battery code finishes the scanner, which returns both codes in one map.
        frame("B0000000001");
        assertEquals(Map.of("cabResult", "C123456789", "batResult", "B0000000001"), callback());
    }

    private void pickPhoto(String code) throws Exception {
        // Paints the 200x200 QR matrix pixel by pixel in row-major order, set modules black and
        // the rest white; for example, i = 201 gives x = 1, y = 1.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 200 * 200; i++) image.setRGB(i % 200, i / 200, matrix.get(i % 200, i / 200) ? 0 : 0xFFFFFF);
        // Writes a temp PNG so that GalleryImages can decode it through the file URI.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        // The image button must start an ACTION_PICK activity for a result; the test answers it as
        // a gallery would, with RESULT_OK and the file URI as data.
        click(R.id.img_btn);
        Intent gallery = shadowOf(scanner.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(scanner.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPhotoFromTheGalleryIsDecodedInBothModes() throws Exception {
        scan(false);
        pickPhoto("from a photo");
        assertEquals(Map.of("result", "from a photo"), callback());

        callbacks.clear();
        // In give-back mode the photo fills only the cabinet step, so the battery code still comes
        // from a frame after the continue dialog is confirmed.
        scan(true);
        pickPhoto("G123456789");
        assertEquals(R.drawable.bots_highlight, imageOf(scanner.get().findViewById(R.id.cab_bot)));
        confirmDialog();
        frame("P123456789");
        assertEquals(Map.of("cabResult", "G123456789", "batResult", "P123456789"), callback());
    }

    private ActivityController<InputActivity> typeIn(boolean giveBack) {
        scan(giveBack);
        click(R.id.input_btn);
        // Host.launch gives the test a controller for the InputActivity that the input button
        // started from the scanner.
        return Host.launch(scanner.get(), InputActivity.class);
    }

    private static void confirm(ActivityController<InputActivity> input, String toast, String... fields) {
        // One value means plain mode and fills machineCode; two values mean give-back and fill
        // cabCode, then batCode.
        int[] ids = fields.length == 1 ? new int[]{R.id.machineCode} : new int[]{R.id.cabCode, R.id.batCode};
        for (int i = 0; i < ids.length; i++) ((EditText) input.get().findViewById(ids[i])).setText(fields[i]);
        input.get().findViewById(R.id.confirmBtn).performClick();
        // A null toast means the input must be accepted and the activity must finish. Any other
        // text must match the latest toast, and the activity must stay open.
        assertEquals(toast, toast == null ? null : ShadowToast.getTextOfLatestToast());
        assertEquals(toast == null, input.get().isFinishing());
    }

    private Object returnThroughScanner(ActivityController<InputActivity> input) {
        // Gives InputActivity's result code and intent back to the scanner as the answer to its
        // input launch, then expects the scanner to finish and forward the result.
        shadowOf(scanner.get()).receiveResult(shadowOf(scanner.get()).getNextStartedActivityForResult().intent,
                shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        return callback();
    }

    @Test
    public void aTypedDeviceCodeIsCheckedAndReturned() {
        ActivityController<InputActivity> input = typeIn(false);
        // Empty input is refused first. "AB-12" fails because of its hyphen, while "AB12cd", made
        // of mixed-case letters and digits, passes.
        confirm(input, "请输入设备号", "");
        confirm(input, "设备号输入不正确，请重新输入！", "AB-12");
        confirm(input, null, "AB12cd");
        assertEquals(Map.of("result", "AB12cd"), returnThroughScanner(input));
    }

    @Test
    public void typedCabinetAndBatteryCodesFollowTheirRule() {
        ActivityController<InputActivity> input = typeIn(true);
        confirm(input, "请输入电柜号", "", "");
        // The cabinet code is checked before the battery code. "C12345678", with nine characters,
        // fails, and "X123456789" fails on its X. "z123456789" passes, so the empty battery field
        // is reported next.
        confirm(input, "电柜号输入不正确，请重新输入！", "C12345678", "");
        confirm(input, "电柜号输入不正确，请重新输入！", "X123456789", "");
        confirm(input, "请输入电池号", "z123456789", "");
        // A battery code of 29 characters is refused, while 28 characters for both codes pass.
        confirm(input, "电池号输入不正确，请重新输入！", "z123456789", "D" + "1".repeat(28));
        confirm(input, null, "0" + "a".repeat(27), "D" + "1".repeat(27));
        assertEquals(Map.of("cabResult", "0" + "a".repeat(27), "batResult", "D" + "1".repeat(27)), returnThroughScanner(input));
    }

    @Test
    public void theInputBackArrowReturnsCancel() {
        ActivityController<InputActivity> input = typeIn(true);
        Toolbar toolbar = input.get().findViewById(R.id.toolbar);
        // Takes the toolbar's first child as its navigation button; the click must finish with
        // RESULT_CANCELED and a "cancel" extra.
        toolbar.getChildAt(0).performClick();
        assertTrue(input.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input.get()).getResultCode());
        assertEquals("cancel", shadowOf(input.get()).getResultIntent().getStringExtra("cancel"));
    }

    @Test
    public void theTorchButtonSwitchesTheLight() {
        scan(false);
        RemoteView camera = (RemoteView) ((FrameLayout) scanner.get().findViewById(R.id.rim)).getChildAt(0);
        // Starting from off, each press of the torch button flips the camera view's light status.
        click(R.id.torch_btn);
        assertTrue(camera.getLightStatus());
        click(R.id.torch_btn);
        assertFalse(camera.getLightStatus());
    }
}
