/*
 * Holds the map's state in plain fields and draws nothing; status changes take effect at once, and
 * the loaded callback fires on the view's first size change, whereas the real SDK renders tiles
 * and reports loading itself.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK (a renderer, not served here): keeps what is set on the map,
 * its overlays and its status, and hands the device's touches to the registered listeners. */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng position);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Overlay> overlays = new ArrayList<>();
    private final View view;
    private MapStatus status;
    private boolean loaded;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean baiduHeatMapEnabled;
    private boolean showMapPoi = true;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapClickListener clickListener;
    private OnMapDoubleClickListener doubleClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(View view) {
        this.view = view;
        status = statusOf(new LatLng(39.915, 116.404), 12, 0);
    }

    /** The status at this target, zoom and overlook, with the bounds that the view's size shows. */
    private MapStatus statusOf(LatLng target, float zoom, float overlook) {
        // The bounds are estimated from the view's pixel size, taking one 256-pixel tile per zoom
        // level, instead of coming from a renderer; a view of zero size gives bounds that equal
        // the target.
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        double halfLon = view.getWidth() / 2.0 * degreesPerPixel;
        double halfLat = view.getHeight() / 2.0 * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
        LatLngBounds bound = new LatLngBounds(new LatLng(target.latitude + halfLat, target.longitude + halfLon),
                new LatLng(target.latitude - halfLat, target.longitude - halfLon));
        return new MapStatus(target, zoom, overlook, bound);
    }

    void onSizeChanged() {
        status = statusOf(status.target, status.zoom, status.overlook);
        if (!loaded && loadedCallback != null) {
            loaded = true;
            loadedCallback.onMapLoaded();
        }
    }

    /**
     * The change takes effect at once, and the listeners hear start, change and finish in a single
     * call; the start overload with a reason is never called, and the update's overlook is
     * ignored, while the real SDK animates over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus from = status;
        MapStatus to = update.status;
        status = statusOf(to.target != null ? to.target : from.target, Float.isNaN(to.zoom) ? from.zoom : to.zoom, from.overlook);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(from);
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public InfoWindow getShownInfoWindow() {
        return infoWindow;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setBaiduHeatMapEnabled(boolean enabled) {
        baiduHeatMapEnabled = enabled;
    }

    public boolean isBaiduHeatMapEnabled() {
        return baiduHeatMapEnabled;
    }

    public void showMapPoi(boolean show) {
        showMapPoi = show;
    }

    public boolean isShowMapPoi() {
        return showMapPoi;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The device's input: a tap on the map at this point. */
    public void tap(LatLng position) {
        clickListener.onMapClick(position);
    }

    /** The device's input: a tap on a labelled place. */
    public void tapPoi(MapPoi poi) {
        clickListener.onMapPoiClick(poi);
    }

    /** The device's input: a double tap at this point. */
    public void doubleTap(LatLng position) {
        doubleClickListener.onMapDoubleClick(position);
    }

    /** The device's input: a tap on one of the map's markers. */
    public void tapMarker(Marker marker) {
        markerClickListener.onMarkerClick(marker);
    }
}
