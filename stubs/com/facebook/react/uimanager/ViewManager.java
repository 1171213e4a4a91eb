package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/** Stand-in for React Native (the host of this code, not rebuilt here): creates a native view for JS
 * and applies its props through the setters that @ReactProp names. */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** JS mounted the view: it is created and gets its tag as id, which its events carry. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /** JS set these props (numbers, booleans, strings, plain maps and lists). */
    public void updateProperties(T view, Map<String, ?> props) {
        for (Method setter : getClass().getMethods()) {
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            if (prop == null || !props.containsKey(prop.name())) continue;
            Object value = JavaOnlyMap.readable(props.get(prop.name()));
            Class<?> type = setter.getParameterTypes()[1];
            if (type == int.class) value = ((Number) value).intValue();
            if (type == float.class) value = ((Number) value).floatValue();
            try {
                setter.invoke(this, view, value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
