package com.facebook.react.bridge;

/** Stand-in for React Native (the host of this code, not rebuilt here): a JS object that native code fills. */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putDouble(String key, double value);

    void putMap(String key, ReadableMap value);
}
