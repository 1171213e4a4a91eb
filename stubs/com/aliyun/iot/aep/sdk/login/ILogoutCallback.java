package com.aliyun.iot.aep.sdk.login;

/** Stand-in for the IoT cloud's sign-in service (not rebuilt here): hears a sign-out. */
public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String msg);
}
