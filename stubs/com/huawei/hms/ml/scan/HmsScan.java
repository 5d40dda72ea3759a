// Stand-in for Huawei's HMS Scan Kit (served only by Huawei's own repository): one decoded code.
package com.huawei.hms.ml.scan;

public class HmsScan {
    /** Every format the decoder reads. */
    public static final int ALL_SCAN_TYPE = 0;

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
