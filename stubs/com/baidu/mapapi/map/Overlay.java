package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (a renderer, not served here): something drawn on a map. */
public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        map.overlays.remove(this);
    }
}
