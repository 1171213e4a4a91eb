package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK (a renderer, not served here): a labelled place on the map. */
public final class MapPoi {
    private final String name;
    private final String uid;
    private final LatLng position;

    public MapPoi(String name, String uid, LatLng position) {
        this.name = name;
        this.uid = uid;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public LatLng getPosition() {
        return position;
    }
}
