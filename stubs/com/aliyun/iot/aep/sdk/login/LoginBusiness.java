package com.aliyun.iot.aep.sdk.login;

/** Stand-in for the IoT cloud's sign-in service (not rebuilt here): signing in always succeeds. */
public class LoginBusiness {
    private static boolean login;

    public static boolean isLogin() {
        return login;
    }

    public static void login(ILoginCallback callback) {
        login = true;
        callback.onLoginSuccess();
    }

    public static void logout(ILogoutCallback callback) {
        login = false;
        callback.onLogoutSuccess();
    }
}
