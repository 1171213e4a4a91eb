package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Stand-in for the Baidu map SDK (a renderer, not served here): where the map looks. A status
 * that a Builder makes leaves unset what it was not given. */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float overlook, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
        this.bound = bound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, Float.NaN, null);
        }
    }
}
