package com.aliyun.iot.aep.sdk.apiclient.emuns;

/** Stand-in for the IoT cloud's API client (its server can't be had here): a request's scheme. */
public enum Scheme {
    HTTP, HTTPS
}
