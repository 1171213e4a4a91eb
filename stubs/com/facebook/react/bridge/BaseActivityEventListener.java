package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for React Native (the host of this code, not rebuilt here): a listener that ignores what it does not override. */
public class BaseActivityEventListener implements ActivityEventListener {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
