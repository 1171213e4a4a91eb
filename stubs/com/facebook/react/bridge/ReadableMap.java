package com.facebook.react.bridge;

import java.util.HashMap;

/** Stand-in for React Native (the host of this code, not rebuilt here): a JS object as native code reads it. */
public interface ReadableMap {
    boolean hasKey(String name);

    double getDouble(String name);

    String getString(String name);

    /** The object with nested objects and arrays as HashMaps and ArrayLists. */
    HashMap<String, Object> toHashMap();
}
