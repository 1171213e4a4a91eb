/*
 * Serves only three paths, from the bindings list, unlike the real client, which sends each call
 * to the cloud. Listing pages by pageNo and pageSize, binding skips an exact match, and unbinding
 * gives 404 when none matches. Every call gives 401 while LoginBusiness reports no sign-in.
 */
package com.aliyun.iot.aep.sdk.apiclient;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the IoT cloud's API client (its server can't be had here): a small working replacement of
 * the cloud that keeps the account's bindings in memory and answers the binding calls on a worker
 * thread of its own, as the callers' runOnUiThread expects, after send returns. */
public class IoTAPIClient {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<JSONObject> bindings = new ArrayList<>();

    IoTAPIClient() {
    }

    public void send(IoTRequest request, IoTCallback callback) {
        worker.execute(() -> {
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
                if (find(params) == null) {
                    bindings.add(new JSONObject().put("productKey", params.get("productKey"))
                            .put("deviceName", params.get("deviceName"))
                            .put("iotId", UUID.randomUUID().toString().replace("-", "")));
                }
                return new IoTResponse(200, null, null);
            }
            case "uc/unbindAccountAndDev": {
                JSONObject binding = find(params);
                if (binding == null) return new IoTResponse(404, null, "no such binding");
                bindings.remove(binding);
                return new IoTResponse(200, null, null);
            }
            default:
                return new IoTResponse(404, null, "no such API: " + path);
        }
    }

    /** The binding that holds every one of these values. */
    private JSONObject find(Map<String, Object> values) {
        for (JSONObject binding : bindings) {
            boolean same = true;
            for (Map.Entry<String, Object> value : values.entrySet()) same &= value.getValue().equals(binding.opt(value.getKey()));
            if (same) return binding;
        }
        return null;
    }
}
