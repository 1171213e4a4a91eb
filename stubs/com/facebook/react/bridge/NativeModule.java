package com.facebook.react.bridge;

/** Stand-in for React Native (the host of this code, not rebuilt here): a module that JavaScript reaches by its name. */
public interface NativeModule {
    String getName();
}
