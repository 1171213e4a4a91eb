package com.baidu.location;

/** Stand-in for the Baidu location SDK (a device, not served here): a fix; a failed one has
 * Double.MIN_VALUE for its latitude and longitude. */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** No address is asked for, so there is no city. */
    public String getCity() {
        return null;
    }
}
