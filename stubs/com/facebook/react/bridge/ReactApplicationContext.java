package com.facebook.react.bridge;

import android.content.Context;

/** Stand-in for React Native (the host of this code, not rebuilt here): the application's React context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
