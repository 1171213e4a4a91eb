/*
 * The setters only store values here; the real SDK also redraws the pin when one is set.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK (a renderer, not served here): a pin on the map. */
public final class Marker extends Overlay {
    private LatLng position;
    private String title;
    private Bundle extraInfo;
    private BitmapDescriptor icon;

    Marker(LatLng position, String title, Bundle extraInfo, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.extraInfo = extraInfo;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
