package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** Stand-in for React Native (the host of this code, not rebuilt here): holds the JS side's global event emitter. */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
