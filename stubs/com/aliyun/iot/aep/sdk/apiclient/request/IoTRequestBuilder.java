package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

/** Stand-in for the IoT cloud's API client (its server can't be had here): builds a call; the scheme, API
 * version and auth type change nothing here. */
public class IoTRequestBuilder {
    private String path;
    private Map<String, Object> params;

    public IoTRequestBuilder setScheme(Scheme scheme) {
        return this;
    }

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        return this;
    }

    public IoTRequest build() {
        return new IoTRequest(path, params);
    }
}
