/*
 * Exposes the scanner to JavaScript as the React Native module "ScannerManager". Each exposed
 * method starts NormalScannerActivity with a DECODE_MODE and a request code, then stores the
 * JavaScript callback in mCallback. The listener registered in the constructor later matches the
 * request code, copies the returned extras into a map and invokes that callback.
 */
package com.garvatec.mnhd.ops.hmsscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Objects;

public class RKScannerModule extends ReactContextBaseJavaModule {
    /**
     * Mode values travel to the activity as DECODE_MODE, while the REQ_ values are request codes
     * the listener uses to route the reply.
     */
    public static final int NORMAL_QR_CODE = 0x1002;
    public static final int SPECIFIC_QR_CODE = 0x1004;
    public static final int REQ_NORMAL_QR_CODE = 11002;
    public static final int REQ_GIVE_BACK_SPECIFIC_QR_CODE = 11004;
    /**
     * Only the most recent callback is kept, so a second scan started before the first returns
     * replaces the earlier callback.
     */
    private Callback mCallback;

    public RKScannerModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // The listener receives results for activities started from the React host. Request codes
        // other than the two REQ_ values are ignored, and result codes other than OK and CANCELED
        // send nothing back.
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                WritableMap cabRetMap = Arguments.createMap();
                if(requestCode == REQ_NORMAL_QR_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        String res = Objects.requireNonNull(data.getExtras()).getString("result");
                        cabRetMap.putString("result", res);
                        mCallback.invoke(cabRetMap);
                    }else if(resultCode == Activity.RESULT_CANCELED){
                        // The cancel branches never read data, so they also work when the activity
                        // finished without a result intent.
                        cabRetMap.putString("cancel","cancel");
                        mCallback.invoke(cabRetMap);
                    }
                }
                if(requestCode == REQ_GIVE_BACK_SPECIFIC_QR_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        String cabDisRes = Objects.requireNonNull(bundle).getString("cabResult");
                        String batDisRes = Objects.requireNonNull(bundle).getString("batResult");
                        cabRetMap.putString("cabResult",cabDisRes);
                        cabRetMap.putString("batResult",batDisRes);
                        mCallback.invoke(cabRetMap);
                    }else if(resultCode == Activity.RESULT_CANCELED){
                        cabRetMap.putString("cancel","cancel");
                        mCallback.invoke(cabRetMap);
                    }
                }
            }
        });
    }

    @Override
    public String getName() {
        return "ScannerManager";
    }

    @ReactMethod
    public void scanQR(Callback callback) {
        Intent intent= new Intent(getCurrentActivity(),NormalScannerActivity.class);
        intent.putExtra("DECODE_MODE", NORMAL_QR_CODE);
        // requireNonNull throws when no activity is current, before mCallback is replaced.
        Objects.requireNonNull(this.getCurrentActivity()).startActivityForResult(intent, REQ_NORMAL_QR_CODE);
        mCallback = callback;
    }

    @ReactMethod
    public void scanQR2GiveBackBat(Callback callback) {
        Intent intent= new Intent(getCurrentActivity(),NormalScannerActivity.class);
        intent.putExtra("DECODE_MODE", SPECIFIC_QR_CODE);
        Objects.requireNonNull(this.getCurrentActivity()).startActivityForResult(intent, REQ_GIVE_BACK_SPECIFIC_QR_CODE);
        mCallback = callback;
    }
}
