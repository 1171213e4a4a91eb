package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (a renderer, not served here): makes status changes. */
public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
