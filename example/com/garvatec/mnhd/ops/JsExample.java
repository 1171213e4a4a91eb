/*
 * Drives the app's native side the way its JavaScript would, inside Robolectric, and prints what
 * comes back. A Host supplies the resumed activity, the React context and the packages' modules
 * and view managers. PlayerModule.openPlayerOverview is called first and the started intent's
 * cab_info is printed. Then ScannerManager.scanQR is called, the scanner screen is built from the
 * started intent, its camera view gets a generated QR bitmap, and the screen's result is forwarded
 * so the callback prints. Last, an RNTMap view is created, attached and given props, and the
 * events it sent to JS are printed.
 */
package com.garvatec.mnhd.ops;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.garvatec.mnhd.ops.aliplayer.RKCPlayerModule;
import com.garvatec.mnhd.ops.aliplayer.SerializableMap;
import com.garvatec.mnhd.ops.hmsscan.NormalScannerActivity;
import com.garvatec.mnhd.ops.hmsscan.RKScannerModule;
import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/**
 * The start: plays the JavaScript side of the app and prints what the native modules and the map
 * view send back. Host loads RKCPlayerPackage, RKScannerPackage and BaiduMapPackage as React
 * Native would. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class JsExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.println("native modules: " + host.modules.keySet() + ", view managers: " + host.managers.keySet());

        // NativeModules.PlayerModule.openPlayerOverview({...})
        ((RKCPlayerModule) host.modules.get("PlayerModule")).openPlayerOverview(new JavaOnlyMap(Map.of(
                "iotId", "cab=a1Pk0123=Cam0001456", "id", 7, "ueSn", "UE0001",
                "token", "Bearer t0k3n", "firm", "garvatec", "baseUrl", "http://127.0.0.1:8080")));
        // getNextStartedActivity takes the intent off the shadow activity's queue, so it returns
        // the overview that the call just above started.
        Intent overview = shadowOf(host.activity).getNextStartedActivity();
        System.out.println("PlayerModule started " + overview.getComponent().getShortClassName()
                + " with cab_info " + ((SerializableMap) overview.getSerializableExtra("cab_info")).getMap());

        // NativeModules.ScannerManager.scanQR(result => ...); the camera sees a code.
        ((RKScannerModule) host.modules.get("ScannerManager")).scanQR(
                args -> System.out.println("ScannerManager.scanQR callback: " + args[0]));
        // The request code kept here goes back to the modules through forwardResult, together with
        // the scanner's result.
        ShadowActivity.IntentForResult scan = shadowOf(host.activity).getNextStartedActivityForResult();
        System.out.println("ScannerManager started " + scan.intent.getComponent().getShortClassName());
        // setup runs create, start and resume, so the layout holding the rim frame exists before
        // its first child is read.
        NormalScannerActivity scanner = Robolectric.buildActivity(NormalScannerActivity.class, scan.intent).setup().get();
        FrameLayout rim = scanner.findViewById(R.id.rim);
        ((RemoteView) rim.getChildAt(0)).onCameraFrame(Host.qrCode("C123456789"));
        // The scanner screen was built apart from the host activity, so its result code and intent
        // reach the React context only through this call.
        host.forwardResult(scan.requestCode, scanner);

        // <RNTMap mapType={1} zoom={15} center={{lat, lon}} trackPoints={[...]} />
        ViewManager map = host.managers.get("RNTMap");
        View mapView = map.createView(3, new ThemedReactContext(host.context, host.activity));
        // The view is attached and the main looper idled before any props are set, as MapTest's
        // setUp does.
        host.activity.setContentView(mapView);
        ShadowLooper.idleMainLooper();
        map.updateProperties(mapView, Map.of("mapType", 1, "zoom", 15, "center", Map.of("lat", 22.54, "lon", 114.05),
                "trackPoints", List.of(Map.of("lat", 22.54, "lon", 114.05), Map.of("lat", 22.55, "lon", 114.06))));
        // host.events holds every event the map sent through RCTEventEmitter, in the order sent.
        host.events.forEach(event -> System.out.println("RNTMap event: " + event));
    }
}
