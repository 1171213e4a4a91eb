package com.garvatec.mnhd.ops.aliplayer;

import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

public class MapUtil {
    /**
     * The JS object as a map whose nested objects and arrays are HashMaps and ArrayLists, so the
     * whole map stays Serializable.
     */
    public static Map<String, Object> toMap(ReadableMap readableMap) {
        return readableMap.toHashMap();
    }
}
