package com.baidu.mapapi.map;

import android.view.View;

/** Stand-in for the Baidu map SDK (a renderer, not served here): what an icon or window shows:
 * an image resource or a view. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    public int getResourceId() {
        return resourceId;
    }

    public View getView() {
        return view;
    }
}
