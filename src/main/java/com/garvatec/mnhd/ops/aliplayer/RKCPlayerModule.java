/*
 * Exposes to React Native JavaScript a module named "PlayerModule" whose openPlayerOverview starts
 * PlayerOverviewActivity. It converts the JS map with MapUtil.toMap, wraps it in a SerializableMap
 * and passes it as the "cab_info" extra that the activity parses.
 */
package com.garvatec.mnhd.ops.aliplayer;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Objects;

public class RKCPlayerModule extends ReactContextBaseJavaModule {
    public static final String NAME = "PlayerModule";

    public RKCPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void openPlayerOverview(ReadableMap cabInfo) {
        Intent intent = new Intent(getCurrentActivity(), PlayerOverviewActivity.class);
        SerializableMap tmpMap=new SerializableMap();
        tmpMap.setMap(MapUtil.toMap(cabInfo));
        intent.putExtra("cab_info",tmpMap);
        // requireNonNull throws when no activity is current, so nothing is started without a
        // foreground screen.
        Objects.requireNonNull(getCurrentActivity()).startActivity(intent);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
