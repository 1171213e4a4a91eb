/*
 * Gives React Native one view manager, a new BaiduMapViewManager on each createViewManagers call,
 * and an empty list of native modules. JS therefore gets the RNTMap component from this package
 * but no NativeModules entry.
 */
package com.garvatec.mnhd.ops;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the RNTMap view manager with React Native. It exposes no native modules.
 */
public class BaiduMapPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new BaiduMapViewManager());
    }
}
