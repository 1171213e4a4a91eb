package com.facebook.react.bridge;

/** Stand-in for React Native (the host of this code, not rebuilt here): a JavaScript function handed to a module. */
public interface Callback {
    void invoke(Object... args);
}
