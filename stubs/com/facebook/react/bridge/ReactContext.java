package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for React Native (the host of this code, not rebuilt here): the context that the
 * host keeps its current activity, its activity listeners and the JS side's receivers in. */
public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(jsModules.get(moduleInterface));
    }

    /** The JS side registers what receives the calls made through getJSModule. */
    public <T extends JavaScriptModule> void registerJSModule(Class<T> moduleInterface, T receiver) {
        jsModules.put(moduleInterface, receiver);
    }

    /** The host's activity resumed: it becomes the current activity. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    /** The host's activity got a result: every registered listener hears it. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
