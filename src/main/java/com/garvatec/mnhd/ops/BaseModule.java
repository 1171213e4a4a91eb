/*
 * Abstract base for native modules that adds sendEvent, which emits a named event with its params
 * to JavaScript through the device event emitter of the module's React context.
 */
package com.garvatec.mnhd.ops;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public abstract class BaseModule extends ReactContextBaseJavaModule {
    public BaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    protected void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
