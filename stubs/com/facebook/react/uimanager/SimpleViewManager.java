package com.facebook.react.uimanager;

import android.view.View;

/** Stand-in for React Native (the host of this code, not rebuilt here): a view manager with no children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
