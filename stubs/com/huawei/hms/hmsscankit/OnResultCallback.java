package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/** Stand-in for the Huawei scan kit (not served here): hears what a camera frame held. */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
