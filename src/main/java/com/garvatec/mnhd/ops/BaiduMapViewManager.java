/*
 * Exposes a Baidu map to React Native as the "RNTMap" view: each instance is a RelativeLayout
 * wrapping one TextureMapView, and the @ReactProp setters find that map by its fixed id to change
 * settings, markers, a drawn track and device location tracking. Map SDK callbacks registered in
 * setListeners, along with location fixes, are forwarded to JavaScript through sendEvent as
 * "topChange" events whose "type" field holds the event name. Overlays added by props are kept in
 * maps keyed by prefix plus the layout's id, so later prop updates can edit or remove them. A map
 * click in add mode clears every overlay and drops that layout's marker entries.
 */
package com.garvatec.mnhd.ops;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One manager instance serves every RNTMap view, so the location state below is shared across all
 * of them. The track and marker maps are keyed by each view's id.
 */
public class BaiduMapViewManager extends SimpleViewManager<RelativeLayout> {
    /**
     * Name the JavaScript side uses to create this view; getName returns it.
     */
    private static final String REACT_CLASS = "RNTMap";

    /**
     * Every prop setter looks the map up inside its layout by this id, so it must not clash with
     * another child's id.
     */
    private static final int ID_MAP_VIEW = 1000;

    /**
     * Overlays drawn by setTrackPoints under the key "track_" plus layout id, held so the next
     * call can remove them before drawing the new track.
     */
    private HashMap<String, ArrayList<Polyline>> mTrackPolylinesMap = new HashMap<>();
    private HashMap<String, ArrayList<Marker>> mTrackMarkersMap = new HashMap<>();

    /**
     * Marker from the marker prop under "marker_" plus layout id; keeping it lets a changed prop
     * update it rather than add a second one.
     */
    private HashMap<String, Marker> mMarkerMap = new HashMap<>();
    /**
     * Markers from the markers prop under "markers_" plus layout id, in the same order as the prop
     * array, so entry i is updated from option i.
     */
    private HashMap<String, List<Marker>> mMarkersMap = new HashMap<>();

    // 定位
    private LocationClient mLocClient;
    private LatLng myCenter;
    /**
     * Only ever cleared here, never set back, so the camera animates just for the first accepted
     * fix this manager handles, whichever view it came from.
     */
    private boolean isFirstLoc = true; // 是否首次定位

    private static final String TAG = "BaiduMapViewManager";

    /**
     * Written by the canClickToAdd prop and read by every map click listener this manager creates,
     * so the last value set applies to all views.
     */
    private boolean canClick = false;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * The map is given its id and listeners before being added full size to the layout; the layout
     * is what React Native sizes and what events are addressed to.
     */
    @Override
        public RelativeLayout createViewInstance(ThemedReactContext context) {
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextureMapView mapView = new TextureMapView(context);
        mapView.setId(ID_MAP_VIEW);

        setListeners(layout, mapView);

        mapView.setLayoutParams(layoutParams);
        layout.addView(mapView);

        return layout;
    }

    @ReactProp(name = "myLocationEnabled")
    public void setMyLocationEnabled(final RelativeLayout layout, boolean flag) throws Exception {
        final TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        mapView.getMap().setMyLocationEnabled(flag);

        // Stopping any earlier client first keeps a single client polling; the final local copy
        // lets the listener stop the client it was registered on even after a later call replaces
        // mLocClient.
        if(flag) {
            if(mLocClient != null) mLocClient.stop();
            mLocClient = new LocationClient(mapView.getContext().getApplicationContext());
            final LocationClient locClient = mLocClient;
            mLocClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location == null) return;
                    // A latitude of Double.MIN_VALUE marks a failed fix. It returns before
                    // stop(), so the client keeps polling.
                    if(location.getLatitude() == Double.MIN_VALUE) {
                        Log.d(TAG, "定位失败，请开启定位权限");
                        return;
                    }

                    String city = location.getCity();

                    // JavaScript receives the city name plus the fix's latitude and longitude as
                    // "lat" and "lon".
                    WritableMap params = Arguments.createMap();
                    params.putString("city", city);
                    params.putDouble("lat", location.getLatitude());
                    params.putDouble("lon", location.getLongitude());
                    sendEvent(layout, "onLocationGet", params);

                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius()).direction(0).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mapView.getMap().setMyLocationData(locData);
                    myCenter = new LatLng(location.getLatitude(), location.getLongitude());

                    // Zoom 18 centred on the fix is applied once, so a user who has since panned
                    // is not pulled back by later fixes.
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(latLng).zoom(18.0f);
                        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }

                    // This listener's client is stopped after any accepted fix, so the 1000 ms scan
                    // span only repeats while fixes are null or failing.
                    locClient.stop();
                }
            });

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//是否打开GPS
            // Fixes come back in bd09ll, so they go straight into MyLocationData and LatLng here,
            // unlike track points, which are converted from GPS first.
            option.setCoorType("bd09ll"); //设置返回值的坐标类型 bd09ll
            option.setScanSpan(1000);//设置定位请求间隔,单位毫秒
            mLocClient.setLocOption(option);
            mLocClient.start();
        } else {
            // Disabling stops polling but keeps the client object, which the next enable stops
            // again before replacing.
            if(mLocClient != null) mLocClient.stop();
        }
    }

    @ReactProp(name = "canClickToAdd")
    public void setCanClickToAdd(final RelativeLayout layout, boolean flag) {
        canClick = flag;
    }

    @ReactProp(name = "zoomControlsVisible")
    public void setZoomControlsVisible(final RelativeLayout layout, boolean visible) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        mapView.showZoomControls(visible);
    }

    @ReactProp(name = "trafficEnabled")
    public void setTrafficEnabled(final RelativeLayout layout, boolean flag) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        mapView.getMap().setTrafficEnabled(flag);
    }

    @ReactProp(name = "baiduHeatMapEnabled")
    public void setBaiduHeatMapEnabled(final RelativeLayout layout, boolean flag) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        mapView.getMap().setBaiduHeatMapEnabled(flag);
    }

    @ReactProp(name = "mapType")
    public void setMapType(final RelativeLayout layout, int type) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        mapView.getMap().setMapType(type);
    }

    @ReactProp(name = "zoom")
    public void setZoom(final RelativeLayout layout, float zoom) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        // The MapStatus is built with only a zoom set, and the change is animated.
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build());
        mapView.getMap().animateMapStatus(msu);
    }

    @ReactProp(name = "mapPoi")
    public void setMapPoi(final RelativeLayout layout, boolean flag) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        mapView.getMap().showMapPoi(flag);
    }

    @ReactProp(name = "center")
    public void setCenter(final RelativeLayout layout, ReadableMap position) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        // A null center leaves the map where it is.
        if(position != null) {
            MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(MarkerUtil.getLatLngFromOption(position)).build());
            mapView.getMap().animateMapStatus(msu);
        }
    }

    @ReactProp(name = "marker")
    public void setMarker(final RelativeLayout layout, ReadableMap option) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        if(option != null) {
            // The key holds the layout's id, so each layout keeps at most one single-marker entry.
            String markerKey = "marker_" + layout.getId();
            Marker marker = mMarkerMap.get(markerKey);
            if(marker != null) {
                MarkerUtil.updateMarker(((ReactContext)layout.getContext()).getCurrentActivity(), marker, option);
            } else {
                marker = MarkerUtil.addMarker(((ReactContext)layout.getContext()).getCurrentActivity(), mapView, option);
                mMarkerMap.put(markerKey, marker);
            }
        }
    }

    @ReactProp(name = "markers")
    public void setMarkers(final RelativeLayout layout, ReadableArray options) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        String markerKeys = "markers_" + layout.getId();
        List<Marker> markerList = mMarkersMap.get(markerKeys);
        // First call for this layout starts from an empty list; it is stored at the end of the
        // method.
        if(markerList == null) markerList = new ArrayList<>();

        // Markers already at index i are updated in place; missing ones are added at i, so the
        // list stays aligned with the option order.
        for (int i = 0; i < options.size(); i++) {
            ReadableMap option = options.getMap(i);
            if(markerList.size() > i && markerList.get(i) != null) {
                MarkerUtil.updateMarker(((ReactContext)layout.getContext()).getCurrentActivity(), markerList.get(i), option);
            } else {
                markerList.add(i, MarkerUtil.addMarker(((ReactContext)layout.getContext()).getCurrentActivity(), mapView, option));
            }
        }

        // Surplus markers are removed from the map and the list from the end backwards; for
        // example 5 stored markers and 3 options removes indices 4 then 3.
        if(options.size() < markerList.size()) {
            for (int i = markerList.size() - 1; i >= options.size(); i--) {
                markerList.get(i).remove();
                markerList.remove(i);
            }
        }

        mMarkersMap.put(markerKeys, markerList);
    }

    @ReactProp(name = "trackPoints")
    public void setTrackPoints(final RelativeLayout layout, ReadableArray option) {
        TextureMapView mapView = layout.findViewById(ID_MAP_VIEW);
        String trackKey = "track_" + layout.getId();
        // computeIfAbsent gives each layout its own lists on first use, so the removal below
        // always has lists to work on.
        ArrayList<Polyline> trackPolylines = mTrackPolylinesMap.computeIfAbsent(trackKey, key -> new ArrayList<>());
        ArrayList<Marker> trackMarkers = mTrackMarkersMap.computeIfAbsent(trackKey, key -> new ArrayList<>());

        // Only one polyline is ever stored per track, so removing entry 0 clears the old line
        // before the new one is drawn.
        if (trackPolylines.size() > 0) {
            trackPolylines.get(0).remove();
            trackPolylines.clear();
        }
        if (trackMarkers.size() > 0) {
            for (int i = 0; i < trackMarkers.size(); i++) {
                trackMarkers.get(i).remove();
            }
            trackMarkers.clear();
        }

        // Each point is converted from GPS coordinates into the map's own coordinates before being
        // drawn.
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < option.size(); i++) {
            ReadableMap map = option.getMap(i);
            double lat = map.getDouble("lat");
            double lon = map.getDouble("lon");

            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(lat, lon));
            LatLng desLatLng = converter.convert();

            latLngList.add(desLatLng);
        }

        // 起点、终点和轨迹线
        if(option.size() >= 2) {
            ReadableMap mapStart = option.getMap(0);
            CoordinateConverter converterStart  = new CoordinateConverter();
            converterStart.from(CoordinateConverter.CoordType.GPS);
            converterStart.coord(new LatLng(mapStart.getDouble("lat"), mapStart.getDouble("lon")));
            LatLng startLatLng = converterStart.convert();
            BitmapDescriptor bitmapStart = BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_start);
            MarkerOptions oStart = new MarkerOptions().position(startLatLng).title("起始").icon(bitmapStart);
            Marker markerStart = (Marker) mapView.getMap().addOverlay(oStart);
            trackMarkers.add(markerStart);

            ReadableMap mapEnd = option.getMap(option.size() - 1);
            CoordinateConverter converterEnd  = new CoordinateConverter();
            converterEnd.from(CoordinateConverter.CoordType.GPS);
            converterEnd.coord(new LatLng(mapEnd.getDouble("lat"), mapEnd.getDouble("lon")));
            LatLng endLatLng = converterEnd.convert();
            BitmapDescriptor bitmapEnd = BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_end);
            MarkerOptions oEnd = new MarkerOptions().position(endLatLng).title("结束").icon(bitmapEnd);
            Marker markerEnd = (Marker) mapView.getMap().addOverlay(oEnd);
            trackMarkers.add(markerEnd);

            // 轨迹线
            OverlayOptions oPolyline = new PolylineOptions().width(10).color(Color.RED).points(latLngList);
            Polyline polyline = (Polyline) mapView.getMap().addOverlay(oPolyline);
            trackPolylines.add(polyline);
        }
    }

    private void setListeners(final RelativeLayout layout, final TextureMapView mapView) {
        final BaiduMap baiduMap = mapView.getMap();

        // Inflated once per map and reused for every marker's info window; each click rewrites its
        // two text views.
        final View paopaoView = LayoutInflater.from(layout.getContext()).inflate(R.layout.paopao_view, null);
        final TextView paopaoTitle = paopaoView.findViewById(R.id.paopaoTitle);
        final TextView paopaoSubtitle =  paopaoView.findViewById(R.id.paopaoSubtitle);

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // "distance" is DistanceUtil's metre distance from the map centre to the visible
            // area's north-east corner, divided by 1000; 2500 m is sent as 2.5.
            private WritableMap getEventParams(MapStatus status) {
                WritableMap params = Arguments.createMap();
                WritableMap target = Arguments.createMap();
                target.putDouble("lat", status.target.latitude);
                target.putDouble("lon", status.target.longitude);
                params.putMap("target", target);
                params.putDouble("zoom", status.zoom);
                params.putDouble("overlook", status.overlook);
                params.putDouble("distance", DistanceUtil.getDistance(status.target, status.bound.northeast) / 1000);
                return params;
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                sendEvent(layout, "onMapStatusChangeStart", getEventParams(status));
            }

            // Both start overloads send the same event, so the reason code is not passed on.
            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
                sendEvent(layout, "onMapStatusChangeStart", getEventParams(status));
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                sendEvent(layout, "onMapStatusChange", getEventParams(status));
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                sendEvent(layout, "onMapStatusChangeFinish", getEventParams(status));
            }
        });

        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // This event carries null params, so its "params" field is null.
                sendEvent(layout, "onMapLoaded", null);
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng position) {
                // Any tap hides an open info window, even when adding is off.
                mapView.getMap().hideInfoWindow();
                if(canClick) {
                    // clear() removes every overlay, including markers and track lines added
                    // through props, leaving only the tapped pin. The next marker props add
                    // their markers anew.
                    baiduMap.clear();
                    mMarkerMap.remove("marker_" + layout.getId());
                    mMarkersMap.remove("markers_" + layout.getId());

                    // The tapped pin is not kept in any map, so only a later click's clear()
                    // removes it.
                    BitmapDescriptor bitmapRed = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
                    MarkerOptions oClick = new MarkerOptions().position(position).icon(bitmapRed);
                    baiduMap.addOverlay(oClick);

                    WritableMap params = Arguments.createMap();
                    params.putDouble("lat", position.latitude);
                    params.putDouble("lon", position.longitude);
                    sendEvent(layout, "onMapClick", params);
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                WritableMap params = Arguments.createMap();
                params.putString("name", mapPoi.getName());
                params.putString("uid", mapPoi.getUid());
                params.putDouble("lat", mapPoi.getPosition().latitude);
                params.putDouble("lon", mapPoi.getPosition().longitude);
                sendEvent(layout, "onMapPoiClick", params);
            }
        });

        baiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng position) {
                WritableMap params = Arguments.createMap();
                params.putDouble("lat", position.latitude);
                params.putDouble("lon", position.longitude);
                sendEvent(layout, "onMapDoubleClick", params);
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Only markers with a non-empty title and extras open the info window. Its text
                // comes from the "ueSn" and "address" extras.
                if(!TextUtils.isEmpty(marker.getTitle()) && marker.getExtraInfo() != null) {
                    paopaoTitle.setText(marker.getExtraInfo().getString("ueSn"));
                    paopaoSubtitle.setText(marker.getExtraInfo().getString("address"));

                    // fromView captures the view's current text, which is why the titles are set
                    // before this call.
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(paopaoView);
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                        public void onInfoWindowClick() {
                            WritableMap params = Arguments.createMap();
                            params.putDouble("lat", marker.getPosition().latitude);
                            params.putDouble("lon", marker.getPosition().longitude);
                            sendEvent(layout, "onMarkerClick", params);
                        }
                    };
                    // The window sits at the marker's position with a vertical offset of -80, and
                    // tapping it sends onMarkerClick with the marker's coordinates.
                    InfoWindow infoWindow = new InfoWindow(bitmapDescriptor, new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), -80, listener);
                    mapView.getMap().showInfoWindow(infoWindow);
                } else {
                    mapView.getMap().hideInfoWindow();
                }

                // Returning true for every marker, titled or not, marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Params go under "params" and the name under "type", all sent as one "topChange" event to the
     * layout's id, so the JavaScript side tells events apart by "type".
     */
    private void sendEvent(RelativeLayout layout, String eventName, WritableMap params) {
        WritableMap event = Arguments.createMap();
        event.putMap("params", params);
        event.putString("type", eventName);

        ((ReactContext)layout.getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(layout.getId(), "topChange", event);
    }

}
