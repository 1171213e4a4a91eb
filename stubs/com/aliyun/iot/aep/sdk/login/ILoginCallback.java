package com.aliyun.iot.aep.sdk.login;

/** Stand-in for the IoT cloud's sign-in service (not rebuilt here): hears a sign-in. */
public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String msg);
}
