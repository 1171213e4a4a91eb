/*
 * Checks the RNTMap view manager through the Host. Each test creates a map view, attaches it and
 * idles the main looper, then sets props as JS would. It then inspects the BaiduMap's overlays,
 * map status and the events sent to JS. The tests cover props passed straight through, the single
 * marker and the marker list, the track line with its start and end pins, taps and status changes,
 * and my-location fixes. The helpers read event types and params in arrival order from
 * host.events, and filter overlays by class without changing their order.
 */
package com.garvatec.mnhd.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Host with no events and
     * a fresh context.
     */
    private final Host host = new Host();
    private final ViewManager manager = host.managers.get("RNTMap");
    private View view;
    private BaiduMap map;

    @Before
    public void setUp() {
        // The TextureMapView is found below by the id 1000 that the view manager's view gives it.
        // Creating and attaching the view sends exactly one event, onMapLoaded.
        view = manager.createView(5, new ThemedReactContext(host.context, host.activity));
        map = ((TextureMapView) view.findViewById(1000)).getMap();
        host.activity.setContentView(view);
        ShadowLooper.idleMainLooper();
    }

    /** JS sets these props on the RNTMap. */
    private void set(Object... props) {
        Map<String, Object> values = new java.util.HashMap<>();
        // Props come as name, value pairs: set("zoom", 14, "mapType", 1) gives zoom = 14 and
        // mapType = 1. A name repeated in one call keeps its last value.
        for (int i = 0; i < props.length; i += 2) values.put((String) props[i], props[i + 1]);
        manager.updateProperties(view, values);
        // Idling runs the main-thread work the props caused before the asserts read the map.
        ShadowLooper.idleMainLooper();
    }

    private List<String> eventTypes() {
        List<String> types = new ArrayList<>();
        for (ReadableMap event : host.events) types.add(event.getString("type"));
        return types;
    }

    private ReadableMap params(int index) {
        // An event is read as a plain Map to reach the object nested under "params".
        return (ReadableMap) ((Map<?, ?>) host.events.get(index)).get("params");
    }

    private ReadableMap lastParams() {
        return params(host.events.size() - 1);
    }

    private static Map<String, Object> point(double lat, double lon) {
        return Map.of("lat", lat, "lon", lon);
    }

    private <T extends Overlay> List<T> overlays(Class<T> type) {
        List<T> found = new ArrayList<>();
        // The overlays keep the order of map.getOverlays, and the index-based asserts below depend
        // on that order.
        for (Overlay overlay : map.getOverlays()) if (type.isInstance(overlay)) found.add(type.cast(overlay));
        return found;
    }

    @Test
    public void thePropsReachTheMap() {
        assertEquals(List.of("onMapLoaded"), eventTypes());
        set("mapType", 2, "trafficEnabled", true, "baiduHeatMapEnabled", true, "mapPoi", false,
                "zoomControlsVisible", false, "zoom", 16, "center", point(22.5, 114.1));
        assertEquals(2, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.isBaiduHeatMapEnabled());
        assertFalse(map.isShowMapPoi());
        assertFalse(((TextureMapView) view.findViewById(1000)).isZoomControlsShown());
        assertEquals(16, map.getMapStatus().zoom, 0);
        assertEquals(22.5, map.getMapStatus().target.latitude, 0);
        assertEquals(114.1, map.getMapStatus().target.longitude, 0);
    }

    @Test
    public void markersAreAddedUpdatedAndRemoved() {
        set("marker", Map.of("lat", 22.5, "lon", 114.1, "title", "C1", "ueSn", "UE01", "address", "Main St 1"));
        set("marker", Map.of("lat", 22.6, "lon", 114.2, "title", "C1", "ueSn", "UE01", "address", "Main St 2"));
        // The second "marker" prop moves the first marker instead of adding one, so there is still
        // one marker and it sits at latitude 22.6.
        Marker single = overlays(Marker.class).get(0);
        assertEquals(1, overlays(Marker.class).size());
        assertEquals(22.6, single.getPosition().latitude, 0);

        set("markers", List.of(point(1, 1), point(2, 2)));
        // The list adds to the single marker: 1 + 2 = 3.
        assertEquals(3, overlays(Marker.class).size());
        set("markers", List.of(point(3, 3), point(4, 4)));
        // A list of the same length moves its markers in place, so there are still three and the
        // third is now at latitude 4.
        assertEquals(3, overlays(Marker.class).size());
        assertEquals(4, overlays(Marker.class).get(2).getPosition().latitude, 0);
        set("markers", List.of(point(5, 5)));
        // A shorter list removes the extra marker. The single marker and the first list marker
        // remain, and they are the same objects as before.
        assertEquals(List.of(single, overlays(Marker.class).get(1)), overlays(Marker.class));
        assertEquals(5, overlays(Marker.class).get(1).getPosition().latitude, 0);

        // A titled marker opens its info window; a tap on the window goes to JS.
        map.tapMarker(single);
        InfoWindow window = map.getShownInfoWindow();
        View paopao = window.getBitmapDescriptor().getView();
        assertEquals("UE01", ((TextView) paopao.findViewById(R.id.paopaoTitle)).getText().toString());
        assertEquals("Main St 2", ((TextView) paopao.findViewById(R.id.paopaoSubtitle)).getText().toString());
        window.tap();
        // Tapping the window sends onMarkerClick with that marker's position.
        assertEquals("onMarkerClick", eventTypes().get(eventTypes().size() - 1));
        assertEquals(22.6, lastParams().getDouble("lat"), 0);

        map.tapMarker(overlays(Marker.class).get(1));
        // This list marker has no "title", so MarkerUtil gives it an empty one and no window
        // opens.
        assertNull(map.getShownInfoWindow());
        set("markers", List.of());
        // An empty list removes every list marker but leaves the single one.
        assertEquals(List.of(single), overlays(Marker.class));

        // A second map keeps markers of its own.
        View other = manager.createView(6, new ThemedReactContext(host.context, host.activity));
        manager.updateProperties(other, Map.of("marker", point(3, 3), "markers", List.of(point(4, 4))));
        // The other view's map holds its own two markers, and this map's single marker has not
        // moved.
        assertEquals(2, ((TextureMapView) other.findViewById(1000)).getMap().getOverlays().size());
        assertEquals(22.6, single.getPosition().latitude, 0);
    }

    @Test
    public void trackPointsDrawTheConvertedLineWithItsPins() {
        set("trackPoints", List.of(point(39.9, 116.4), point(39.91, 116.41), point(39.92, 116.42)));
        Polyline line = overlays(Polyline.class).get(0);
        // The line has one point per track point and is drawn 10 wide in red.
        assertEquals(3, line.getPoints().size());
        assertEquals(10, line.getWidth());
        assertEquals(Color.RED, line.getColor());
        // GPS to BD-09 moves a Beijing point about 0.0074 north and 0.0126 east.
        assertEquals(39.9074, line.getPoints().get(0).latitude, 0.001);
        assertEquals(116.4126, line.getPoints().get(0).longitude, 0.001);
        List<Marker> pins = overlays(Marker.class);
        assertEquals("起始", pins.get(0).getTitle());
        assertEquals(R.mipmap.map_pin_start, pins.get(0).getIcon().getResourceId());
        // The start pin sits on the converted first point, and the end pin on the converted last
        // point.
        assertEquals(line.getPoints().get(0).latitude, pins.get(0).getPosition().latitude, 0);
        assertEquals("结束", pins.get(1).getTitle());
        assertEquals(R.mipmap.map_pin_end, pins.get(1).getIcon().getResourceId());
        assertEquals(line.getPoints().get(2).longitude, pins.get(1).getPosition().longitude, 0);
        // A track pin has a title but no extras: its tap opens no window.
        map.tapMarker(pins.get(0));
        assertNull(map.getShownInfoWindow());
        // A second map's track leaves this one's alone.
        View other = manager.createView(6, new ThemedReactContext(host.context, host.activity));
        manager.updateProperties(other, Map.of("trackPoints", List.of(point(30, 120), point(30.1, 120.1))));
        // This map still holds exactly its line and two pins.
        assertEquals(3, map.getOverlays().size());

        set("trackPoints", List.of(point(30, 120), point(30.1, 120.1)));
        // A new track replaces the old line and pins instead of adding to them.
        assertEquals(3, map.getOverlays().size());
        assertEquals(2, overlays(Polyline.class).get(0).getPoints().size());
        set("trackPoints", List.of(point(30, 120)));
        // A one-point track removes the line and pins and draws nothing, so the map has no
        // overlays.
        assertEquals(List.of(), map.getOverlays());
    }

    @Test
    public void tapsAndMovesGoToJs() {
        set("marker", point(1, 1));
        map.tap(new LatLng(10, 20));
        assertEquals(1, map.getOverlays().size());
        // Without canClickToAdd, a tap neither changes the overlays nor sends an event.
        assertEquals(List.of("onMapLoaded"), eventTypes());

        set("canClickToAdd", true);
        map.tap(new LatLng(10, 20));
        Marker pin = overlays(Marker.class).get(0);
        // With canClickToAdd, the tap removes the prop marker and drops one red pin at the tapped
        // point, so there is still exactly one overlay.
        assertEquals(1, map.getOverlays().size());
        assertEquals(R.drawable.pin_red, pin.getIcon().getResourceId());
        assertEquals(10, pin.getPosition().latitude, 0);
        assertEquals("onMapClick", eventTypes().get(1));
        assertEquals(20, lastParams().getDouble("lon"), 0);
        // The tap cleared the prop markers: the next props draw them again.
        set("marker", point(2, 2), "markers", List.of(point(3, 3), point(4, 4)));
        // 4 = the tap pin + the single marker + two list markers.
        assertEquals(4, overlays(Marker.class).size());

        // The event indexes so far are 0 onMapLoaded, 1 onMapClick, 2 the POI event and 3
        // onMapDoubleClick.
        map.tapPoi(new MapPoi("Park", "p1", new LatLng(11, 21)));
        assertEquals("Park", lastParams().getString("name"));
        assertEquals("p1", lastParams().getString("uid"));
        map.doubleTap(new LatLng(12, 22));
        assertEquals("onMapDoubleClick", eventTypes().get(3));
        assertEquals(12, lastParams().getDouble("lat"), 0);

        set("zoom", 14);
        // A zoom prop alone sends the start, change and finish events, at indexes 4 to 6.
        assertEquals(List.of("onMapStatusChangeStart", "onMapStatusChange", "onMapStatusChangeFinish"), eventTypes().subList(4, 7));
        MapStatus status = map.getMapStatus();
        assertTrue(status.bound.northeast.latitude > status.target.latitude);
        // "distance" is the span from the map's target to the northeast corner of its bounds, in
        // kilometres: DistanceUtil's metres divided by 1000.
        assertEquals(DistanceUtil.getDistance(status.target, status.bound.northeast) / 1000, lastParams().getDouble("distance"), 1e-9);
        assertEquals(14, lastParams().getDouble("zoom"), 0);
    }

    @Test
    public void myLocationCentresTheMapOnTheFirstFix() {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        set("myLocationEnabled", true);
        assertTrue(map.isMyLocationEnabled());
        // Enabling my location sends nothing until a fix arrives.
        assertEquals(List.of("onMapLoaded"), eventTypes());

        LocationManager locations = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(locations).simulateLocation(fix);
        // The main looper is advanced by a second so the simulated fix can be delivered.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("onLocationGet", eventTypes().get(1));
        double lat = params(1).getDouble("lat");
        // The fix is converted like the track points, so 39.9 becomes about 39.9074. The dot uses
        // the converted value, and the first fix zooms to 18 and centres the map on it.
        assertEquals(39.9074, lat, 0.001);
        assertEquals(lat, map.getLocationData().latitude, 0);
        assertEquals(18, map.getMapStatus().zoom, 0);
        assertEquals(lat, map.getMapStatus().target.latitude, 0);

        // Later fixes move the dot and leave the view where it is.
        set("zoom", 12);
        int count = host.events.size();
        set("myLocationEnabled", true);
        assertEquals("onLocationGet", eventTypes().get(count));
        assertEquals(count + 1, host.events.size());
        assertEquals(12, map.getMapStatus().zoom, 0);
    }
}
