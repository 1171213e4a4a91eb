/*
 * Plays React Native's host for the tests. It resumes a bare activity, builds a
 * ReactApplicationContext on its application, registers an RCTEventEmitter that appends every
 * event to events, and indexes the three packages' modules and view managers by name. Static
 * helpers launch the screen an activity started, drain the IoT client's worker and the main looper
 * in turns, confirm the latest dialog, read an image's resource id and draw QR bitmaps. Exceptions
 * that no thread caught go to a static list, and idle turns the first of them into a test failure.
 */
package com.garvatec.mnhd.ops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.garvatec.mnhd.ops.aliplayer.RKCPlayerPackage;
import com.garvatec.mnhd.ops.hmsscan.RKScannerPackage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/** React Native's part in the tests: a resumed host activity, the packages' modules and view
 * managers, and the map events that reach the JS side. */
class Host {
    /**
     * buildActivity(...).setup() leaves the activity resumed before the context below is built on
     * its application.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
    final List<WritableMap> events = new ArrayList<>();
    final Map<String, NativeModule> modules = new HashMap<>();
    final Map<String, ViewManager> managers = new HashMap<>();
    /** What no thread caught: on a device, each would crash the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    Host() {
        crashes.clear();
        // With this handler in place, an exception on a worker thread is kept and reported by the
        // next idle, not only printed on its own thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        context.registerJSModule(RCTEventEmitter.class, (tag, name, event) -> events.add(event));
        // onHostResume makes this activity the context's current activity, so modules have a
        // current activity to start their screens from.
        context.onHostResume(activity);
        for (ReactPackage reactPackage : List.of(new RKCPlayerPackage(), new RKScannerPackage(), new BaiduMapPackage())) {
            // Keys come from getName, for example "PlayerModule", "ScannerManager" and "RNTMap". A
            // later package's module with the same name would replace the earlier one.
            reactPackage.createNativeModules(context).forEach(module -> modules.put(module.getName(), module));
            reactPackage.createViewManagers(context).forEach(manager -> managers.put(manager.getName(), manager));
        }
    }

    /** Launches the screen that the last start of `from` asked for. */
    static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
        // This pops the intent that from most recently queued. The activity is then built from it
        // and run through setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Idling right after setup lets any cloud calls the screen made while starting return
        // their answers before the test reads its views.
        idle();
        return screen;
    }

    /** Lets the cloud's worker answer and the main thread run what it posts, a few rounds. */
    static void idle() {
        // The client's worker pool is read through reflection. Submitting an empty task and
        // waiting on it blocks until the pool reaches that task.
        ExecutorService cloud = ReflectionHelpers.getStaticField(IoTAPIClient.class, "worker");
        // Three rounds cover a main-thread step that sends a request whose answer posts back to
        // the main thread. The final idle runs what the last round posted.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            try {
                cloud.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        // Only the first crash is attached as the cause; the others stay in the list.
        if (!crashes.isEmpty()) throw new AssertionError("crashed", crashes.get(0));
    }

    /** The host hands a finished screen's result to the modules. */
    void forwardResult(int requestCode, Activity finished) {
        // The result code and intent are the ones the finished screen gave to setResult, as its
        // shadow records them.
        context.onActivityResult(activity, requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static int imageOf(ImageView view) {
        // Returns the resource id the drawable was created from, so tests compare icons by their R
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static Bitmap qrCode(String text) throws Exception {
        // The matrix is 200 by 200. Index i maps to column i % 200 and row i / 200, so i = 401
        // reads x = 1, y = 2. Set cells become opaque black and the rest opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }
}
