package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (a renderer, not served here): a change to the map's status. */
public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
