package com.baidu.location;

/** Stand-in for the Baidu location SDK (a device, not served here): what a client is asked for. */
public class LocationClientOption {
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
