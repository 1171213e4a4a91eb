package com.aliyun.iot.aep.sdk.apiclient;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in for the IoT cloud's API client (its server can't be had here): a small working replacement of
 * the cloud that keeps the account's bindings in memory and answers the binding calls on the main
 * thread, after send returns. */
public class IoTAPIClient {
    private final List<JSONObject> bindings = new ArrayList<>();

    IoTAPIClient() {
    }

    public void send(IoTRequest request, IoTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.onResponse(request, answer(request.getPath(), request.getParams()));
            } catch (JSONException e) {
                callback.onFailure(request, e);
            }
        });
    }

    private IoTResponse answer(String path, Map<String, Object> params) throws JSONException {
        if (!LoginBusiness.isLogin()) return new IoTResponse(401, null, "not signed in");
        switch (path) {
            case "uc/listBindingByAccount": {
                int pageSize = (Integer) params.get("pageSize");
                int from = Math.min(((Integer) params.get("pageNo") - 1) * pageSize, bindings.size());
                JSONArray page = new JSONArray(bindings.subList(from, Math.min(from + pageSize, bindings.size())));
                return new IoTResponse(200, new JSONObject().put("total", bindings.size()).put("data", page), null);
            }
            case "awss/time/window/user/bind": {
                if (find("productKey", params.get("productKey"), "deviceName", params.get("deviceName")) == null) {
                    bindings.add(new JSONObject().put("productKey", params.get("productKey"))
                            .put("deviceName", params.get("deviceName"))
                            .put("iotId", UUID.randomUUID().toString().replace("-", "")));
                }
                return new IoTResponse(200, null, null);
            }
            case "uc/unbindAccountAndDev": {
                JSONObject binding = find("iotId", params.get("iotId"), "iotId", params.get("iotId"));
                if (binding == null) return new IoTResponse(404, null, "no such binding");
                bindings.remove(binding);
                return new IoTResponse(200, null, null);
            }
            default:
                return new IoTResponse(404, null, "no such API: " + path);
        }
    }

    private JSONObject find(String key1, Object value1, String key2, Object value2) {
        for (JSONObject binding : bindings) {
            if (binding.opt(key1).equals(value1) && binding.opt(key2).equals(value2)) return binding;
        }
        return null;
    }
}
