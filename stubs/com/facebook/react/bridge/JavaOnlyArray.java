package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native (the host of this code, not rebuilt here): a JS array as a plain Java list. */
public class JavaOnlyArray extends ArrayList<Object> implements ReadableArray {
    public JavaOnlyArray(List<?> values) {
        super(values);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) JavaOnlyMap.readable(get(index));
    }
}
