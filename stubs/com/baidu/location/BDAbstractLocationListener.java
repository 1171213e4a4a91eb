package com.baidu.location;

/** Stand-in for the Baidu location SDK (a device, not served here): hears each fix. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
