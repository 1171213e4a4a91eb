package com.huawei.hms.ml.scan;

/** Stand-in for the Huawei scan kit (not served here): a code that was found. */
public class HmsScan {
    public static final int ALL_SCAN_TYPE = 0;

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
