package com.facebook.react.bridge;

/** Stand-in for React Native (the host of this code, not rebuilt here): a JS array as native code reads it. */
public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
