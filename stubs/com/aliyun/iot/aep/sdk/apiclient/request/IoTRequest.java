package com.aliyun.iot.aep.sdk.apiclient.request;

import java.util.Map;

/** Stand-in for the IoT cloud's API client (its server can't be had here): an API call: its path and params. */
public class IoTRequest {
    private final String path;
    private final Map<String, Object> params;

    IoTRequest(String path, Map<String, Object> params) {
        this.path = path;
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
