package com.facebook.react.bridge;

/** Stand-in for React Native (the host of this code, not rebuilt here): a JS-side module that native code calls. */
public interface JavaScriptModule {
}
