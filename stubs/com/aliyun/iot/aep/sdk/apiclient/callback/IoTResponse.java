package com.aliyun.iot.aep.sdk.apiclient.callback;

/** Stand-in for the IoT cloud's API client (its server can't be had here): an answer: its code, its data and
 * its message. */
public class IoTResponse {
    private final int code;
    private final Object data;
    private final String localizedMsg;

    public IoTResponse(int code, Object data, String localizedMsg) {
        this.code = code;
        this.data = data;
        this.localizedMsg = localizedMsg;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }
}
