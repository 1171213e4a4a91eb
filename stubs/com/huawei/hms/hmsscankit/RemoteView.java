package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/** Stand-in for the Huawei scan kit (not served here): the camera view. It shows no
 * preview; a frame handed to it is searched for codes while it is resumed and not paused. */
public class RemoteView extends FrameLayout {
    private final HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().create();
    private OnResultCallback callback;
    private boolean resumed;
    private boolean paused;
    private boolean lightOn;

    private RemoteView(Activity context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    /** The device's input: a camera frame. */
    public void onCameraFrame(Bitmap frame) {
        if (resumed && !paused && callback != null) {
            callback.onResult(ScanUtil.decodeWithBitmap(getContext(), frame, options));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        callback = null;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    /** The torch: on, then off. */
    public void switchLight() {
        lightOn = !lightOn;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
