package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/** Stand-in for the Baidu location SDK (a device, not served here): while started, it reads
 * Android's GPS fix every scanSpan ms on the main looper and hands it to the listener, in BD-09
 * when the option asks for bd09ll. */
public class LocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private BDAbstractLocationListener listener;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        if (option.scanSpan > 0) handler.postDelayed(tick, option.scanSpan);
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            listener.onReceiveLocation(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0));
            return;
        }
        LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
        if ("bd09ll".equals(option.coorType)) {
            point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        }
        listener.onReceiveLocation(new BDLocation(point.latitude, point.longitude, fix.getAccuracy()));
    }
}
