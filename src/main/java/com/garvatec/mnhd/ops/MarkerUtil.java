package com.garvatec.mnhd.ops;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.ReadableMap;

/**
 * Makes and refreshes the map's markers from the JS marker options: "lat" and "lon", an optional
 * "title" (the info window opens only for a non-empty one), and "ueSn" and "address", which the
 * info window shows.
 */
public class MarkerUtil {

    public static LatLng getLatLngFromOption(ReadableMap option) {
        return new LatLng(option.getDouble("lat"), option.getDouble("lon"));
    }

    public static Marker addMarker(Activity activity, TextureMapView mapView, ReadableMap option) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(getLatLngFromOption(option))
                .title(getTitle(option))
                .extraInfo(getExtraInfo(option))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red));
        return (Marker) mapView.getMap().addOverlay(markerOptions);
    }

    public static void updateMarker(Activity activity, Marker marker, ReadableMap option) {
        marker.setPosition(getLatLngFromOption(option));
        marker.setTitle(getTitle(option));
        marker.setExtraInfo(getExtraInfo(option));
    }

    private static String getTitle(ReadableMap option) {
        return option.hasKey("title") ? option.getString("title") : "";
    }

    private static Bundle getExtraInfo(ReadableMap option) {
        Bundle extraInfo = new Bundle();
        extraInfo.putString("ueSn", option.getString("ueSn"));
        extraInfo.putString("address", option.getString("address"));
        return extraInfo;
    }
}
