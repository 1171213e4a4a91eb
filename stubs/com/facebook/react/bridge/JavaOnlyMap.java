package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for React Native (the host of this code, not rebuilt here): a JS object as a plain
 * Java map (the real one is native). Nested plain maps and lists read as objects and arrays. */
public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    public JavaOnlyMap() {
    }

    public JavaOnlyMap(Map<String, ?> values) {
        super(values);
    }

    /** A plain map or list as the ReadableMap or ReadableArray that JS would hand over. */
    @SuppressWarnings("unchecked")
    public static Object readable(Object value) {
        if (value instanceof Map && !(value instanceof ReadableMap)) return new JavaOnlyMap((Map<String, ?>) value);
        if (value instanceof List && !(value instanceof ReadableArray)) return new JavaOnlyArray((List<?>) value);
        return value;
    }

    static Object plain(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(String.valueOf(key), plain(item)));
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(plain(item));
            return list;
        }
        return value;
    }

    @Override
    public boolean hasKey(String name) {
        return containsKey(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> toHashMap() {
        return (HashMap<String, Object>) plain(this);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        put(key, value);
    }
}
