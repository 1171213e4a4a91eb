package com.aliyun.iot.aep.sdk.apiclient;

/** Stand-in for the IoT cloud's API client (its server can't be had here): every client it gives shares one
 * account's bindings. */
public class IoTAPIClientFactory {
    private static final IoTAPIClient CLIENT = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return CLIENT;
    }
}
